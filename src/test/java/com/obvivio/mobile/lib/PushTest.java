/*
 * Tests how the app reacts to FCM data messages. Each test logs anna in through SplashActivity and
 * MainActivity and sends that screen to the background. Other players then act on the server
 * through the same script URLs a device would call, and a data message is handed straight to
 * MyFirebaseMessagingService. Assertions read the local game and user lists, the posted
 * notifications, the preference counters and the server. push, sendReply and dismiss idle the main
 * looper after acting, and Device.waitFor covers work that finishes later. setUp must reset static
 * state that Robolectric carries between tests before this test's app reacts to anything.
 */
package com.obvivio.mobile.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.obvivio.mobile.server.Account;
import com.obvivio.mobile.server.Match;
import com.obvivio.mobile.server.State;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * FCM pushes as the FCM service hands them to the app (MyFirebaseMessagingService), for anna on
 * a device where no screen of the app is started; the other players move on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PushTest {

    private State server;
    /**
     * The application of this run; pushes change its game list, user list and preferences.
     */
    private MyDataApplication app;
    /**
     * Created in setUp and never started by an intent; push and onNewToken call its methods
     * directly.
     */
    private MyFirebaseMessagingService service;
    private NotificationManager manager;
    /**
     * The Robolectric shadow of manager, used to read posted notifications as a list or by id.
     */
    private ShadowNotificationManager notifications;
    private Account anna, bertil, cecilia;
    /**
     * Kept from annaOpenedAndLeftTheApp so annaReturns restarts the same stopped MainActivity.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        server = Device.server();
        app = (MyDataApplication) RuntimeEnvironment.getApplication();
        // Each test is a new process with a new application, but Robolectric keeps static state:
        // MyActivity's count of started screens (earlier tests leave screens started) and
        // LocalBroadcastManager's instance with the receivers of the earlier tests' applications.
        ReflectionHelpers.setStaticField(MyActivity.class, "mActivityCounter", 0);
        // Every receiver on the shared instance is removed except this application's FCM receiver,
        // so an earlier test's application cannot also react to this test's broadcasts. The key
        // set is copied first, because unregistering changes the map during the loop.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        Object receiver = ReflectionHelpers.getField(app, "mFcmBroadcastReceiver");
        Map<BroadcastReceiver, ?> receivers = ReflectionHelpers.getField(broadcasts, "mReceivers");
        for (BroadcastReceiver other : new ArrayList<>(receivers.keySet())) {
            if (other != receiver) broadcasts.unregisterReceiver(other);
        }
        anna = server.account("anna");
        bertil = server.account("bertil");
        cecilia = server.account("cecilia");
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        // Only create() is run; the service's callbacks are then invoked by hand.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * anna opens the app (logged in, privacy policy accepted at an earlier start): the splash
     * goes on to MainActivity, which loads her games; she allows notifications when it asks. Then
     * she goes to the home screen, so no screen of the app is started.
     */
    private void annaOpenedAndLeftTheApp() throws Exception {
        // With anna's login saved before the splash starts, the splash goes straight to
        // MainActivity instead of the login screen.
        Device.savedLogin(anna);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash is taken through to destroy so that MainActivity is the only screen left.
        splash.pause().stop().destroy();
        // MainActivity is built from the splash's own intent, so it receives whatever that intent
        // carries.
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        GameListFragment list = (GameListFragment) main.get().getSupportFragmentManager().findFragmentByTag("list");
        // Leaving only after both private flags are true means the local game list already holds
        // the server's games when the first push arrives.
        Device.waitFor(() -> ReflectionHelpers.<Boolean>getField(list, "mListLoaded")
                && ReflectionHelpers.<Boolean>getField(list, "mRendererLoaded"));
        // Paused and stopped but not destroyed, so annaReturns can bring the same activity back.
        main.pause().stop();
    }

    /** anna comes back to the app. */
    private void annaReturns() {
        // Restart then resume brings the stopped MainActivity back; idling runs what it posts on
        // return, such as dialogs and clearing notifications, before the caller asserts.
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- helpers ----

    /** A data message as FCM delivers it to the service: key, value, key, value ... */
    private void push(Object... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("123456789012@fcm.googleapis.com");
        // Arguments must come in key, value pairs. Each value goes through String.valueOf, so 2
        // arrives as "2" and false as "false".
        for (int i = 0; i < data.length; i += 2) {
            message.addData((String) data[i], String.valueOf(data[i + 1]));
        }
        // The message is delivered on the calling thread, then the looper is idled so anything the
        // service posted runs too.
        service.onMessageReceived(message.build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A script call on the server as a player sends it from his own device. */
    private void call(Account who, String script, String... params) throws Exception {
        // The URL carries the server base from resources, the script, proto_ver=3, and the
        // caller's id and key, followed by each pair with its value URL-encoded. For example,
        // "word", "K,6,8" appends "&word=K%2C6%2C8".
        StringBuilder url = new StringBuilder(app.getString(R.string.server)).append(script)
                .append("?proto_ver=3&userid=").append(who.id).append("&authkey=").append(who.authKey);
        for (int i = 0; i < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // The body is read to its end, so the call has been fully answered before the test goes
        // on.
        try (InputStream in = new URL(url.toString()).openStream()) {
            in.readAllBytes();
        }
    }

    private String title(Notification n) {
        // String.valueOf turns a missing title into "null" instead of throwing, so assertEquals
        // reports the mismatch.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The posted notifications other than the summary, oldest first. */
    private List<Notification> shown() {
        // Sorting by id gives posting order, so get(0) is the oldest notification. Summaries are
        // skipped by their FLAG_GROUP_SUMMARY bit.
        List<StatusBarNotification> active = new ArrayList<>(Arrays.asList(manager.getActiveNotifications()));
        active.sort((a, b) -> Integer.compare(a.getId(), b.getId()));
        List<Notification> list = new ArrayList<>();
        for (StatusBarNotification sbn : active) {
            if ((sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) == 0) list.add(sbn.getNotification());
        }
        return list;
    }

    /** What the system does when the user swipes a notification away. */
    private void dismiss(Notification n) throws PendingIntent.CanceledException {
        // The notification is matched by identity and cancelled by its id, then its delete intent
        // is fired, as the system does on a swipe. The tests then see the app's counters drop.
        for (StatusBarNotification sbn : manager.getActiveNotifications()) {
            if (sbn.getNotification() == n) manager.cancel(sbn.getId());
        }
        n.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the system does with the Reply action when the user has typed text. */
    private void sendReply(Notification.Action reply, String text) throws PendingIntent.CanceledException {
        Intent answer = new Intent();
        Bundle typed = new Bundle();
        // The typed text goes under the result key of the action's first RemoteInput.
        // addResultsToIntent puts it into the fill-in intent that is sent with the action's
        // PendingIntent.
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), text);
        android.app.RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, typed);
        reply.actionIntent.send(app, 0, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification summary() {
        // Returns null when no summary is posted; the move test expects none after one
        // notification and one after two.
        for (Notification n : notifications.getAllNotifications()) {
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) != 0) return n;
        }
        return null;
    }

    private Notification shownWithTitle(String title) {
        for (Notification n : shown()) {
            if (title.equals(title(n))) return n;
        }
        return null;
    }

    private void waitForShown(int count) throws InterruptedException {
        // Waits until exactly count non-summary notifications are active.
        Device.waitFor(() -> shown().size() == count);
    }

    private MyPreferences preferences() {
        return app.getMyPreferences();
    }

    // ---- jobs ----

    @Test
    public void newTokenIsRegisteredWithServer() throws Exception {
        annaOpenedAndLeftTheApp();
        // The wait ends once the server has stored this token as anna's deviceId.
        service.onNewToken("fcm-token-anna");
        shadowOf(Looper.getMainLooper()).idle();
        Device.waitFor(() -> "fcm-token-anna".equals(server.account("anna").deviceId));
    }

    @Test
    public void tokenBeforeLoginDoesNotEndLoginScreen() throws Exception {
        // First start: the login screen is open when FCM hands the app its first token.
        ActivityController<AuthenticatorActivity> screen = Robolectric.buildActivity(AuthenticatorActivity.class).setup();
        AuthenticatorActivity login = screen.get();
        // The token arrives while nobody is logged in yet.
        service.onNewToken("fcm-token-new-install");
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) login.findViewById(R.id.input_handle)).setText("anna");
        ((EditText) login.findViewById(R.id.input_password)).setText("anna123");
        login.findViewById(R.id.btn_login).performClick();
        Device.waitFor(login::isFinishing);
        // The login finishes without any toast, so the early token neither raised an error nor
        // ended the screen too soon.
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(preferences().isAuthenticated());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", server.account("anna").deviceId);
        screen.pause().stop().destroy();
    }

    @Test
    public void movePushUpdatesGameAndPostsNotificationThenSummary() throws Exception {
        annaOpenedAndLeftTheApp();
        // cecilia lays K under the S of SOL in game 2.
        Match two = server.game(2);
        // The app's turn before the move. The assertion after the call proves the server moved
        // exactly one turn ahead, so the push carries a turn newer than the app's.
        int localTurn = app.getGameList().getFromId(2).getTurn();
        call(cecilia, "play.php", "type", "word", "gameid", "2", "turn", String.valueOf(two.turn), "word", "K,6,8");
        assertEquals(localTurn + 1, two.turn);

        // The push fields copy the server's game after the move; its newer turn is what makes the
        // app fetch game 2.
        push("code", "word", "userid", anna.id, "gameid", 2, "turn", two.turn, "handle", "cecilia",
                "avatar_filename", "", "gender", 2, "words", two.words);
        Device.waitFor(() -> app.getGameList().getFromId(2).getTurn() == two.turn);
        waitForShown(1);
        Notification word = shown().get(0);
        assertEquals(String.format(app.getString(R.string.notification_word_title), "cecilia"), title(word));
        assertEquals(two.words, text(word));
        // A single notification is posted without a group summary.
        assertNull(summary());

        // anna passes on another device, then cecilia swaps two tiles.
        call(anna, "play.php", "type", "pass", "gameid", "2", "turn", String.valueOf(two.turn));
        // The first two characters of hands[0] are swapped, so swap_count is 2, as the multi-swap
        // text below expects.
        call(cecilia, "play.php", "type", "swap", "gameid", "2", "turn", String.valueOf(two.turn),
                "tiles", two.hands[0].substring(0, 2));
        push("code", "swap", "userid", anna.id, "gameid", 2, "turn", two.turn, "handle", "cecilia",
                "avatar_filename", "", "gender", 2, "swap_count", two.swapCount);
        Device.waitFor(() -> app.getGameList().getFromId(2).getTurn() == two.turn);
        waitForShown(2);
        Notification swap = shown().get(1);
        assertEquals(String.format(app.getString(R.string.notification_swap_title), "cecilia"), title(swap));
        assertEquals(String.format(app.getString(R.string.notification_swap_multi_text), 2), text(swap));
        assertNotNull(summary());
        // Once there are two event notifications, the summary appears, its text formatted with
        // that count of 2.
        assertEquals(String.format(app.getString(R.string.notification_event_game_many), 2), text(summary()));
    }

    @Test
    public void startPushFetchesNewGame() throws Exception {
        annaOpenedAndLeftTheApp();
        // The game exists only on the server; the wait on getFromId shows the push made the app
        // fetch it.
        Match three = server.createGame(bertil.id, anna.id, 1, 1, null, null);
        push("code", "start", "userid", anna.id, "gameid", three.id, "turn", three.turn, "handle", "bertil",
                "avatar_filename", "", "gender", 1, "start", false);
        Device.waitFor(() -> app.getGameList().getFromId(three.id) != null);
        assertEquals(bertil.id, app.getGameList().getFromId(three.id).getOpponentUserId());
        waitForShown(1);
        Notification start = shown().get(0);
        assertEquals(String.format(app.getString(R.string.notification_start_heading), "bertil"), title(start));
        // The push's start value is false, and the text asserted is the opponent's-turn text.
        assertEquals(app.getString(R.string.notification_start_opponent_turn_text), text(start));
    }

    @Test
    public void requestPushShowsChallengeOnNextScreen() throws Exception {
        annaOpenedAndLeftTheApp();
        // The challenge is only on the server. The notification is posted at once, but the dialog
        // shows only when anna returns.
        State.VsRequest request = server.addVsRequest(bertil.id, anna.id, 1, 1);
        push("code", "request", "userid", anna.id, "gameid", request.gameId(), "handle", "bertil",
                "avatar_filename", "", "gender", 1, "location_text", Account.locationText(bertil.location),
                "rating", bertil.rating, "wordlist", 1, "board_type", 1);
        waitForShown(1);
        assertEquals(String.format(app.getString(R.string.notification_challenge_title), "bertil"), title(shown().get(0)));

        annaReturns();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("bertil", ((TextView) dialog.findViewById(R.id.dialog_vs_request_name_text_view)).getText().toString());
        // Accepting puts the game both in the local list and on the server under the request's
        // gameId.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> app.getGameList().getFromId(request.gameId()) != null);
        assertNotNull(server.game(request.gameId()));
    }

    @Test
    public void expireAndAlertPushesPostNotifications() throws Exception {
        annaOpenedAndLeftTheApp();
        push("code", "expire", "userid", anna.id, "gameid", 1, "handle", "bertil", "avatar_filename", "",
                "gender", 1, "hour", 12);
        waitForShown(1);
        Notification expire = shown().get(0);
        assertEquals(app.getString(R.string.notification_expire_title, "bertil"), title(expire));
        assertEquals(String.format(app.getString(R.string.notification_expire_text), 12), text(expire));

        server.setAlert("Maintenance tonight", "The game is closed from 22:00 to 23:00.");
        push("title", "Maintenance tonight", "alert", "The game is closed from 22:00 to 23:00.");
        // The alert push has no code field; its notification is read by its id 1, not through
        // shown().
        Notification alert = notifications.getNotification(1);
        assertNotNull(alert);
        assertEquals("Maintenance tonight", title(alert));
        assertEquals("The game is closed from 22:00 to 23:00.", text(alert));
        // The alert counts as shown only once the app has displayed it, not when its notification
        // is posted.
        assertFalse(preferences().hasAlertShown());

        // The push also asked alert.php; back in the app, anna sees the server's alert.
        annaReturns();
        Device.waitFor(() -> preferences().hasAlertShown() && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The game is closed from 22:00 to 23:00.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void chatPushFetchesChatAndNotificationRepliesAndLikes() throws Exception {
        annaOpenedAndLeftTheApp();
        // bertil posts through chat.php, and the push then carries the server's own created
        // timestamp for that message.
        call(bertil, "chat.php", "type", "set", "gameid", "1", "msg", "Your move!");
        Match.Chat chat = server.lastChat(1);
        push("code", "chat", "userid", anna.id, "gameid", 1, "timestamp", chat.created(), "handle", "bertil",
                "avatar_filename", "", "gender", 1, "message", "Your move!");
        // A loaded chat with a positive last timestamp shows that the push made the app fetch the
        // chat.
        Device.waitFor(() -> app.getGameList().getFromId(1).isChatLoaded()
                && app.getGameList().getFromId(1).getChatList().getLastTimeStamp() > 0);
        waitForShown(1);
        Notification n = shown().get(0);
        assertEquals("bertil", title(n));
        assertEquals("Your move!", text(n));
        // actions[0] is Reply and actions[1] is Like, as the steps below use them.
        assertEquals(2, n.actions.length);

        // Reply from the notification.
        sendReply(n.actions[0], "Thinking...");
        Device.waitFor(() -> "Thinking...".equals(server.lastChat(1).msg()));
        assertEquals(anna.id, server.lastChat(1).userId());
        // Sending the reply also takes the notification away.
        assertEquals(0, shown().size());

        // A second message; Like from its notification.
        call(bertil, "chat.php", "type", "set", "gameid", "1", "msg", "Hello?");
        push("code", "chat", "userid", anna.id, "gameid", 1, "timestamp", server.lastChat(1).created(),
                "handle", "bertil", "avatar_filename", "", "gender", 1, "message", "Hello?");
        waitForShown(1);
        shown().get(0).actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The like is compared with the emoji escaped as JSON, which is the form lastChat(1).msg()
        // returns.
        String like = StringEscapeUtils.escapeJson(app.getString(R.string.notification_event_chat_like_emoji));
        Device.waitFor(() -> like.equals(server.lastChat(1).msg()));
        assertEquals(0, shown().size());
    }

    // ---- rules and branches ----

    @Test
    public void olderOrForeignMovePushFetchesNothing() throws Exception {
        annaOpenedAndLeftTheApp();
        Match two = server.game(2);
        int localTurn = app.getGameList().getFromId(2).getTurn();
        call(cecilia, "play.php", "type", "word", "gameid", "2", "turn", String.valueOf(two.turn), "word", "K,6,8");

        // Addressed to another player, and a turn the app already has.
        push("code", "word", "userid", cecilia.id, "gameid", 2, "turn", two.turn, "handle", "anna",
                "avatar_filename", "", "gender", 2, "words", two.words);
        // This turn equals localTurn, so it is no newer than what the app already holds.
        push("code", "word", "userid", anna.id, "gameid", 2, "turn", localTurn, "handle", "cecilia",
                "avatar_filename", "", "gender", 2, "words", two.words);
        // Then a chat push for game 1: had either push above fetched game 2, that answer would
        // have come by the time this later fetch is answered.
        push("code", "chat", "userid", anna.id, "gameid", 1, "timestamp", 0, "handle", "bertil",
                "avatar_filename", "", "gender", 1, "message", "x");
        Device.waitFor(() -> app.getGameList().getFromId(1).isChatLoaded());
        // Once the later chat fetch has been answered, game 2 still has localTurn, so neither push
        // fetched it, even though the server's game moved on.
        assertEquals(localTurn, app.getGameList().getFromId(2).getTurn());
    }

    @Test
    public void passAndEndOfGameTexts() throws Exception {
        annaOpenedAndLeftTheApp();
        // game 2: anna passed last; cecilia passes too (2 passes in a row).
        Match two = server.game(2);
        call(cecilia, "play.php", "type", "pass", "gameid", "2", "turn", String.valueOf(two.turn));
        // The fails value is the count the server holds after this second pass in a row.
        push("code", "pass", "userid", anna.id, "gameid", 2, "turn", two.turn, "handle", "cecilia",
                "avatar_filename", "", "gender", 2, "fails", two.fails);
        waitForShown(1);
        assertEquals(String.format(app.getString(R.string.notification_pass_title), "cecilia"), title(shown().get(0)));
        assertEquals(app.getString(R.string.notification_pass_fails_left_1), text(shown().get(0)));

        // cecilia gives up game 2 on anna's turn: anna wins.
        call(cecilia, "play.php", "type", "quit", "gameid", "2", "turn", String.valueOf(two.turn));
        // Rating and dr are read after the quit, so the push carries the server's final values;
        // the wait checks that the user list takes the rating from the push.
        int annaRating = server.account("anna").rating;
        int annaDr = two.dr[1];
        push("code", "quit", "userid", anna.id, "gameid", 2, "turn", two.turn, "handle", "cecilia",
                "avatar_filename", "", "gender", 2, "end", true, "end_res", 0, "dr", annaDr, "rating", annaRating);
        Device.waitFor(() -> app.getGameList().getFromId(2).hasEnded()
                && app.getUserList().getFromId(anna.id).getRating() == annaRating);
        waitForShown(2);
        Notification quit = shownWithTitle(String.format(app.getString(R.string.notification_quit_title), "cecilia"));
        assertNotNull(quit);
        // A win shows the rating, then a plus sign and the change in brackets. For example, a
        // rating of 1510 with a dr of 12 gives "1510 (+12)".
        assertEquals(String.format(app.getString(R.string.notification_you_won), annaRating + " (+" + annaDr + ")"), text(quit));

        // anna's time ran out in game 1 (the server ends it for her): she loses rating.
        call(anna, "play.php", "type", "quit", "gameid", "1", "turn", String.valueOf(server.game(1).turn));
        Match one = server.game(1);
        int rating = server.account("anna").rating;
        push("code", "autoguit", "userid", anna.id, "gameid", 1, "turn", one.turn, "handle", "bertil",
                "avatar_filename", "", "gender", 1, "end", true, "expired_userid", anna.id, "end_res", 2,
                "dr", one.dr[0], "rating", rating);
        Device.waitFor(() -> app.getGameList().getFromId(1).hasEnded());
        // Three non-summary notifications are now shown: the pass, the quit, and this one.
        waitForShown(3);
        Notification out = shownWithTitle(app.getString(R.string.notification_autoquit_you_title));
        assertNotNull(out);
        // A loss writes dr in brackets with no plus sign added, so a dr of -10 with a rating of
        // 1490 reads "1490 (-10)".
        assertEquals(String.format(app.getString(R.string.notification_you_lost), rating + " (" + one.dr[0] + ")"), text(out));
    }

    @Test
    public void replyGoesToItsOwnGameAndTooLongReplyIsRefused() throws Exception {
        annaOpenedAndLeftTheApp();
        call(bertil, "chat.php", "type", "set", "gameid", "1", "msg", "One");
        push("code", "chat", "userid", anna.id, "gameid", 1, "timestamp", 0, "handle", "bertil",
                "avatar_filename", "", "gender", 1, "message", "One");
        waitForShown(1);
        call(cecilia, "chat.php", "type", "set", "gameid", "2", "msg", "Two");
        push("code", "chat", "userid", anna.id, "gameid", 2, "timestamp", 0, "handle", "cecilia",
                "avatar_filename", "", "gender", 2, "message", "Two");
        waitForShown(2);
        // shown() is sorted by id, so get(0) is game 1's "One".
        Notification older = shown().get(0);
        assertEquals("One", text(older));

        // 201 characters: refused with a toast, nothing sent, the notification stays.
        Notification.Action reply = older.actions[0];
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 201; i++) tooLong.append('a');
        // sendReply idles the looper, so the toast is there as soon as it returns.
        sendReply(reply, tooLong.toString());
        assertEquals(app.getString(R.string.notification_event_chat_reply_max_length), ShadowToast.getTextOfLatestToast().toString());
        assertEquals(2, shown().size());

        // A reply from the older notification goes to game 1 and takes that notification away.
        sendReply(reply, "Back to you");
        Device.waitFor(() -> "Back to you".equals(server.lastChat(1).msg()));
        // Game 2's last message is still "Two", so the reply followed the notification's own game
        // and not the newest chat.
        assertEquals("Two", server.lastChat(2).msg());
        assertEquals(1, shown().size());
        assertEquals("Two", text(shown().get(0)));

        // A newer message in game 1; a like from the older notification goes to game 2.
        call(bertil, "chat.php", "type", "set", "gameid", "1", "msg", "Three");
        push("code", "chat", "userid", anna.id, "gameid", 1, "timestamp", 0, "handle", "bertil",
                "avatar_filename", "", "gender", 1, "message", "Three");
        waitForShown(2);
        // get(0) is now game 2's notification, since game 1's new message was posted with a higher
        // id; after the like, only "Three" is left.
        shown().get(0).actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        String like = StringEscapeUtils.escapeJson(app.getString(R.string.notification_event_chat_like_emoji));
        Device.waitFor(() -> like.equals(server.lastChat(2).msg()));
        assertEquals("Three", server.lastChat(1).msg());
        assertEquals(1, shown().size());
        assertEquals("Three", text(shown().get(0)));
    }

    @Test
    public void dismissingLowersCountersAndOpeningScreenClearsThem() throws Exception {
        annaOpenedAndLeftTheApp();
        push("code", "expire", "userid", anna.id, "gameid", 1, "handle", "bertil", "avatar_filename", "",
                "gender", 1, "hour", 12);
        push("code", "expire", "userid", anna.id, "gameid", 2, "handle", "cecilia", "avatar_filename", "",
                "gender", 2, "hour", 6);
        push("code", "chat", "userid", anna.id, "gameid", 1, "timestamp", 0, "handle", "bertil",
                "avatar_filename", "", "gender", 1, "message", "Hi");
        waitForShown(3);
        // The two expire pushes count as events and the chat push counts as chat.
        assertEquals(2, preferences().getPushNotifyEventCounter());
        assertEquals(1, preferences().getPushNotifyChatCounter());

        // Swiping one event notification away.
        dismiss(shown().get(0));
        assertEquals(1, preferences().getPushNotifyEventCounter());
        assertEquals(1, preferences().getPushNotifyChatCounter());

        // Swiping the summary away.
        dismiss(summary());
        assertEquals(0, preferences().getPushNotifyEventCounter());
        assertEquals(0, preferences().getPushNotifyChatCounter());

        push("code", "expire", "userid", anna.id, "gameid", 1, "handle", "bertil", "avatar_filename", "",
                "gender", 1, "hour", 1);
        // Dismissing the summary left the other two notifications shown; with the new one there
        // are three again.
        waitForShown(3);
        annaReturns();
        // Returning to the app clears every notification, the summary included, and both counters
        // stay at zero.
        assertEquals(0, notifications.getAllNotifications().size());
        assertEquals(0, preferences().getPushNotifyEventCounter());
        assertEquals(0, preferences().getPushNotifyChatCounter());
    }
}
