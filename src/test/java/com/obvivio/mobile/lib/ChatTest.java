/*
 * Drives a game's chat screen against the local game server. Each test boots the device, resets
 * the server to its seed and opens MainActivity for the logged-in player. It then reaches
 * ChatActivity either through a game row's chat icon or through the board's chat button, by way of
 * openFromBoard. Server replies arrive on other threads, so every check that depends on them goes
 * through Device.waitFor, which pumps the main looper until the condition holds. Reads of match
 * state lock the server's monitor, so they see a consistent view while its threads update it.
 */
package com.obvivio.mobile.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

/**
 * A game's chat (ChatActivity) against the stand-in server: opened from a game row's chat icon and
 * from the board's chat button, sending, the kept draft, and an opponent's line arriving by push.
 * Seed: game 1 anna vs bertil with "Hej Bertil!" (anna) and "Lycka till!" (bertil), unread for anna.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ChatTest {

    /**
     * Server state after Device.server has reset it. It is shared with the server's own threads,
     * so unread and chats lock on it before reading.
     */
    private State server;
    /**
     * The two seeded players of game 1, looked up by handle. Their ids are compared with what the
     * server stores.
     */
    private Account anna, bertil;
    /**
     * Set by start. Every test calls start first, so the helpers assume it is set.
     */
    private MainActivity main;

    /**
     * The providers must be registered before any activity is built. The reset gives every test
     * the same seed, whatever earlier tests sent.
     */
    @Before
    public void setUp() throws Exception {
        Device.boot();
        server = Device.server();
        anna = server.account("anna");
        bertil = server.account("bertil");
    }

    @Test
    public void chatIconOnAGameRowShowsTheChatAndMarksItRead() throws Exception {
        start();
        RecyclerView games = main.findViewById(R.id.game_recycler_view);
        // A detached RecyclerView has no size and binds no children. Measuring it and laying it
        // out at 1080 by 1920 pixels binds row 1, so its view holder can be found.
        games.measure(0, 0);
        games.layout(0, 0, 1080, 1920);
        // Adapter position 1 is game 1's row, because position 0 is the profile row.
        View chatIcon = games.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.game_list_row_chat_image_view);
        assertEquals(View.VISIBLE, chatIcon.getVisibility());

        chatIcon.performClick();
        // The intent may be queued only after more looper work, so the test polls for it before
        // taking it.
        Device.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ChatActivity chat = open(shadowOf(main).getNextStartedActivity()).get();

        assertEquals("bertil", chat.getSupportActionBar().getTitle());
        RecyclerView rows = chat.findViewById(R.id.chat_recycler_view);
        // Only the two seeded lines are bound, in the order they were written.
        assertEquals(2, rows.getChildCount());
        assertRow(rows.getChildAt(0), "Hej Bertil!", true);
        assertRow(rows.getChildAt(1), "Lycka till!", false);
        // The server clears the flag on its own thread, so the check polls. Afterwards the app's
        // local copy of the game must also report no unread chat.
        Device.waitFor(() -> !unread(1, anna));
        assertFalse(game(1).hasChat());
    }

    @Test
    public void chatButtonOnTheBoardShowsTheChatOfTheShownGame() throws Exception {
        start();
        main.showGame(1);
        idle();
        main.findViewById(R.id.board_chat_button).performClick();
        ActivityController<ChatActivity> controller = open(shadowOf(main).getNextStartedActivity());

        RecyclerView rows = controller.get().findViewById(R.id.chat_recycler_view);
        // the board asked for the chat when it loaded the game (id 52); it may arrive after the chat opened
        Device.waitFor(() -> rows.getChildCount() == 2);
        assertRow(rows.getChildAt(1), "Lycka till!", false);
        Device.waitFor(() -> !unread(1, anna));
    }

    @Test
    public void sentMessageJoinsTheListAndAnUnsentDraftIsKeptForItsGame() throws Exception {
        start();
        ActivityController<ChatActivity> controller = openFromBoard(1);
        ChatActivity chat = controller.get();
        EditText field = chat.findViewById(R.id.chat_send_text_view);
        View send = chat.findViewById(R.id.chat_send_button);
        RecyclerView rows = chat.findViewById(R.id.chat_recycler_view);
        // Waiting for the seeded history ensures that the sent line lands at position 2.
        Device.waitFor(() -> rows.getChildCount() == 2);

        // quotes, a line break and non-ASCII letters survive escaping on the way to the server and back
        String message = "Tack \"Bertil\"!\nSes p\u00E5 fredag \\o/";
        field.setText(message);
        assertTrue(send.isClickable());
        send.performClick();
        // The field stays disabled while the request is in flight, and that is the state the
        // second tap meets.
        assertFalse(field.isEnabled());
        send.performClick(); // a second tap while the first is on its way sends nothing more
        // Exactly one row is added. A duplicate send would leave four lines on the server, which
        // the count below rules out.
        Device.waitFor(() -> rows.getChildCount() == 3);
        assertRow(rows.getChildAt(2), message, true);
        // The field is cleared only after the server accepted the line.
        assertEquals("", field.getText().toString());
        assertEquals(3, chats(1));
        // The server stores the sender's id with each line.
        assertEquals(anna.id, server.lastChat(1).userId());
        // what bertil's client will read back
        assertEquals(message, StringEscapeUtils.unescapeJson(server.lastChat(1).msg()));

        // an empty field: the button is not clickable, and a tap sends nothing
        assertFalse(send.isClickable());
        // The idle drains queued work, so a send started by this tap would show in the count.
        send.performClick();
        idle();
        assertEquals(3, chats(1));

        // left unsent and back again: the draft is there for game 1 only
        field.setText("Halvf\u00E4rdig");
        // The activity is torn down completely, so the restored text cannot come from this
        // instance's views.
        controller.pause().stop().destroy();
        main.findViewById(R.id.board_chat_button).performClick();
        ChatActivity back = open(shadowOf(main).getNextStartedActivity()).get();
        assertEquals("Halvf\u00E4rdig", ((EditText) back.findViewById(R.id.chat_send_text_view)).getText().toString());
        // A restored non-empty draft makes the button clickable, just as typed text does.
        assertTrue(back.findViewById(R.id.chat_send_button).isClickable());
        // Game 2 opens with an empty field, so drafts are kept per game and not shared.
        assertEquals("", ((EditText) openFromBoard(2).get().findViewById(R.id.chat_send_text_view)).getText().toString());
        // Neither reopening the chat nor the kept draft sent anything.
        assertEquals(3, chats(1));
    }

    @Test
    public void blankMessageRefusedByTheServerKeepsTheTextAndShowsAnError() throws Exception {
        start();
        ChatActivity chat = openFromBoard(1).get();
        EditText field = chat.findViewById(R.id.chat_send_text_view);
        View send = chat.findViewById(R.id.chat_send_button);

        // only an empty field is held back; blanks go out, and the server answers empty_message
        field.setText("   ");
        send.performClick();
        // The null checks cover the time before any dialog exists. The condition holds only once
        // the latest dialog is showing the net_error text.
        Device.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            TextView text = latest == null ? null : latest.findViewById(android.R.id.message);
            return text != null && latest.isShowing() && chat.getString(R.string.net_error).equals(text.getText().toString());
        });
        // After the refusal the text is kept, input and button are enabled again and the progress
        // bar is hidden, so the user can edit and retry.
        assertEquals("   ", field.getText().toString());
        assertTrue(field.isEnabled());
        assertTrue(send.isEnabled());
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.chat_send_progress_bar).getVisibility());
        // The server stored nothing, and only the two seeded lines remain.
        assertEquals(2, chats(1));
    }

    @Test
    public void opponentsMessageArrivingByPushShowsUpInTheOpenChat() throws Exception {
        start();
        ChatActivity chat = openFromBoard(1).get();
        RecyclerView rows = chat.findViewById(R.id.chat_recycler_view);
        // The flag must be cleared before bertil writes; otherwise the later unread check would
        // pass on the seed alone.
        Device.waitFor(() -> rows.getChildCount() == 2 && !unread(1, anna));

        // bertil writes; the server's push reaches the app's messaging service
        Match.Chat line = server.addChat(1, bertil.id, "Din tur!");
        assertTrue(unread(1, anna)); // the server flags it for anna
        // All push fields are string data: the game, the recipient's id, the line's time, the
        // writer's handle and the text.
        RemoteMessage push = new RemoteMessage.Builder("server@fcm.googleapis.com")
                .addData("code", "chat")
                .addData("gameid", "1")
                .addData("userid", String.valueOf(anna.id))
                .addData("timestamp", String.valueOf(line.created()))
                .addData("handle", "bertil")
                .addData("message", "Din tur!")
                .build();
        // The service is built through Robolectric and its handler called directly, as the
        // messaging library would call it on delivery.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(push);

        Device.waitFor(() -> rows.getChildCount() == 3);
        // The pushed line is appended at the end, on the opponent's side.
        assertRow(rows.getChildAt(2), "Din tur!", false);
        Device.waitFor(() -> !unread(1, anna));
        // Because the line was seen in the open chat, it is marked read both on the server and in
        // the app's game list.
        assertFalse(game(1).hasChat());
    }

    /** A chat row: the message, a time within the last hour, the avatar on the writer's side. */
    private static void assertRow(View row, String message, boolean mine) {
        TextView text = row.findViewById(R.id.chat_row_message_text_view);
        View avatar = row.findViewById(R.id.chat_row_profile_image_view);
        assertEquals(message, text.getText().toString());
        String time = ((TextView) row.findViewById(R.id.chat_row_time_text_view)).getText().toString();
        // Every row was written during the test, so its relative time must read in seconds or
        // minutes. On failure the time string is the message.
        assertTrue(time, time.matches("\\d+ (sec|min)\\. ago"));
        // The side is judged by layout: for the player's own lines the avatar sits to the right of
        // the message's container, for the opponent's lines to its left.
        assertEquals(mine, avatar.getLeft() > ((View) text.getParent()).getLeft());
    }

    private Game game(int id) {
        // Reads the app's local game list, not the server.
        return ((MyDataApplication) RuntimeEnvironment.getApplication()).getGameList().getFromId(id);
    }

    private boolean unread(int gameId, Account account) {
        synchronized (server) {
            Match m = server.game(gameId);
            // unreadChat is indexed by the player's seat in the match, which index finds from the
            // account id.
            return m.unreadChat[m.index(account.id)];
        }
    }

    private int chats(int gameId) {
        synchronized (server) {
            // Counts every line the server holds for the game, seeded ones included, so the seed
            // alone gives 2.
            return server.game(gameId).chats.size();
        }
    }

    /** The board shows the game (as a tapped row does), then its chat button is tapped. */
    private ActivityController<ChatActivity> openFromBoard(int gameId) {
        // The idle lets the board switch games before its chat button is tapped.
        main.showGame(gameId);
        idle();
        main.findViewById(R.id.board_chat_button).performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** The started ChatActivity, shown. */
    private static ActivityController<ChatActivity> open(Intent intent) {
        // Fails early if the tap started anything other than the chat.
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start, resume and visible. The idle then runs
        // the work it posted.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        idle();
        return chat;
    }

    /** MainActivity for anna, whose login is saved, once its game list and board have loaded. */
    private void start() throws Exception {
        // openMain also drops the queued permission request, so the next started activity a test
        // reads is its own.
        main = Device.openMain(anna).get();
    }

    private static void idle() {
        // Runs only main-looper tasks that are already due. It does not wait for other threads,
        // which is why server checks use Device.waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
