/*
 * Robolectric tests that drive the whole challenge flow against the server State taken from
 * Device.server, checking both what the screens show and what that State holds afterwards. Each
 * test logs in as a seeded player, builds the activity under test with Robolectric and waits with
 * Device.waitFor until the asynchronous server replies reach the views. Toast counts add up over a
 * whole test, so each wait compares against the count left by the earlier steps. Request screens
 * are opened either from the intent CreateVsActivity started or from a User parsed from the
 * server's own account JSON.
 */
package com.obvivio.mobile.lib;

import static com.obvivio.mobile.lib.CreateGameTest.awaitDialog;
import static com.obvivio.mobile.lib.CreateGameTest.choose;
import static com.obvivio.mobile.lib.CreateGameTest.click;
import static com.obvivio.mobile.lib.CreateGameTest.idle;
import static com.obvivio.mobile.lib.CreateGameTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.obvivio.mobile.server.Account;
import com.obvivio.mobile.server.Match;
import com.obvivio.mobile.server.State;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * Challenging a chosen player: CreateVsActivity lists the friends, finds players by handle, adds
 * and removes friends; CreateVsRequestActivity sends the challenge; the challenged player answers
 * it in DialogVsRequest over the game list (MainActivity). Seed: anna's friend is bertil, cecilia
 * has none, bertil has challenged cecilia.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ChallengeTest {

    /**
     * The server state is read directly to check what the app's calls changed; setUp assigns it
     * again before every test.
     */
    private State server;
    private MyDataApplication app;

    @Before
    public void setUp() throws Exception {
        // Device.boot runs before the state is fetched, so every test reads the State that belongs
        // to its own boot.
        Device.boot();
        server = Device.server();
        // Cast to MyDataApplication so the acceptance test can reach getGameList; getString
        // supplies the expected texts.
        app = (MyDataApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void friendListShowsTheFriendsOrTheEmptyText() throws Exception {
        login("anna");
        CreateVsActivity anna = Robolectric.buildActivity(CreateVsActivity.class).setup().get();
        RecyclerView friends = anna.findViewById(R.id.create_vs_friend_recycler_view);
        // The rows arrive after an asynchronous server reply, so the test waits; one row matches
        // the seed, where anna's only friend is bertil.
        Device.waitFor(() -> friends.getChildCount() == 1);
        assertEquals("bertil from Uppsala", text(friends.getChildAt(0), R.id.friend_row_name_text_view));
        assertEquals("Rating 1480", text(friends.getChildAt(0), R.id.friend_row_rating_text_view));
        assertEquals(View.GONE, anna.findViewById(R.id.create_vs_friend_empty_linear_layout).getVisibility());

        // A second login in the same test; cecilia gets her own CreateVsActivity, and with no
        // friends it must show the empty message instead of rows.
        login("cecilia");
        CreateVsActivity cecilia = Robolectric.buildActivity(CreateVsActivity.class).setup().get();
        TextView empty = cecilia.findViewById(R.id.create_vs_friend_empty_text_view);
        Device.waitFor(() -> empty.getText().toString().equals(app.getString(R.string.friend_list_empty)));
        assertTrue(empty.isShown());
        // A view that is gone is laid out with zero width, so this shows the progress bar no
        // longer takes space once loading has finished.
        assertEquals(0, cecilia.findViewById(R.id.create_vs_friend_empty_progress_bar).getWidth());
    }

    @Test
    public void friendFromTheListIsChallengedWithTheChosenWordListAndBoard() throws Exception {
        login("anna");
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class).setup().get();
        // Tapping the vs graphic makes CreateActivity start CreateVsActivity; that intent is kept
        // so it can be handed back as the result at the end of the test.
        create.findViewById(R.id.game_create_vs_gfx_iv).performClick();
        Intent toVs = shadowOf(create).getNextStartedActivity();
        CreateVsActivity vs = Robolectric.buildActivity(CreateVsActivity.class, toVs).setup().get();
        RecyclerView friends = vs.findViewById(R.id.create_vs_friend_recycler_view);
        Device.waitFor(() -> friends.getChildCount() == 1);

        friends.getChildAt(0).performClick();
        // Tapping the row must have started CreateVsRequestActivity for bertil; the request screen
        // is built from that same intent.
        CreateVsRequestActivity request = openRequestScreen(vs, "bertil");
        assertEquals("bertil from Uppsala", ((TextView) request.findViewById(R.id.create_vs_req_name_text_view)).getText().toString());
        choose(request.findViewById(R.id.create_vs_req_wordlist_spinner), app.getString(R.string.list_dict_ogjl));
        choose(request.findViewById(R.id.create_vs_req_board_spinner), app.getString(R.string.list_board_random));
        // click hands back the progress dialog shown while the challenge is sent, so the test can
        // check that the reply closes it.
        Dialog progress = click(request.findViewById(R.id.create_vs_req_button));

        Device.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(R.string.create_vs_req_done), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertTrue(request.isFinishing());
        // Result code 1 is what both parent screens react to further down by finishing as well.
        assertEquals(1, shadowOf(request).getResultCode());
        // Index 1 because the seeded request from bertil to cecilia sits at index 0, so anna's new
        // one comes after it.
        State.VsRequest sent = server.vsRequests().get(1);
        // The game id is copied from the stored request because the server assigns it; everything
        // else must match the sender, the receiver and the two chosen options.
        assertEquals(new State.VsRequest(sent.gameId(), account("anna").id, account("bertil").id, 3, 2), sent);

        // The game-created result closes the friend screen and the create menu as well.
        shadowOf(vs).receiveResult(shadowOf(vs).getNextStartedActivity(), 1, null);
        assertTrue(vs.isFinishing());
        assertEquals(1, shadowOf(vs).getResultCode());
        // The result is delivered for toVs, the intent CreateActivity started, and that is what
        // lets the create menu close too.
        shadowOf(create).receiveResult(toVs, 1, null);
        assertTrue(create.isFinishing());
    }

    @Test
    public void foundPlayerIsAddedAsFriendRemovedAgainAndCanBeChallenged() throws Exception {
        login("cecilia");
        CreateVsActivity vs = Robolectric.buildActivity(CreateVsActivity.class).setup().get();
        RecyclerView friends = vs.findViewById(R.id.create_vs_friend_recycler_view);
        TextView empty = vs.findViewById(R.id.create_vs_friend_empty_text_view);
        Device.waitFor(() -> empty.getText().toString().equals(app.getString(R.string.friend_list_empty)));

        TextView name = vs.findViewById(R.id.create_vs_search_name_text_view);
        ((EditText) vs.findViewById(R.id.create_vs_search_edit_text)).setText("Anna");
        Dialog progress = click(vs.findViewById(R.id.create_vs_search_button));
        Device.waitFor(() -> name.getText().toString().equals("anna from Stockholm"));
        assertFalse(progress.isShowing());
        // The rating is looked up through the window's decor view, which searches the same view
        // tree as vs.findViewById.
        assertEquals("Rating 1520", text(vs.getWindow().getDecorView(), R.id.create_vs_search_rating_text_view));

        // Add her; a second tap finds her already there.
        View add = vs.findViewById(R.id.create_vs_search_add_text_view);
        click(add);
        Device.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("anna was added to your friends.", ShadowToast.getTextOfLatestToast());
        Device.waitFor(() -> friends.getChildCount() == 1);
        assertEquals("anna from Stockholm", text(friends.getChildAt(0), R.id.friend_row_name_text_view));
        // Server-side check: cecilia's friend collection now holds anna's id.
        assertTrue(account("cecilia").friends.contains(account("anna").id));
        click(add);
        Device.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("anna is already your friend.", ShadowToast.getTextOfLatestToast());
        // The adapter still holds one item, so the repeated add put no second row in the list.
        assertEquals(1, friends.getAdapter().getItemCount());

        // Long press on her row, "Remove friend".
        assertTrue(friends.getChildAt(0).performLongClick());
        // The context menu is a framework android.app.AlertDialog, unlike the androidx AlertDialog
        // that awaitDialog returns elsewhere.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("Remove friend", items.getAdapter().getItem(0).toString());
        // Choosing position 0 with a null view is enough to pick the menu's only entry, "Remove
        // friend".
        items.performItemClick(null, 0, items.getItemIdAtPosition(0));
        Device.waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("anna was removed from your friends.", ShadowToast.getTextOfLatestToast());
        Device.waitFor(() -> friends.getChildCount() == 0);
        // Once the last friend has gone, the empty message must be shown again.
        assertTrue(empty.isShown());
        assertTrue(account("cecilia").friends.isEmpty());

        // The found player is challenged from the search result.
        name.performClick();
        assertNotNull(openRequestScreen(vs, "anna"));
    }

    @Test
    public void searchRefusesTooShortTextAnUnknownHandleAndOneself() throws Exception {
        login("anna");
        CreateVsActivity vs = Robolectric.buildActivity(CreateVsActivity.class).setup().get();
        RecyclerView friends = vs.findViewById(R.id.create_vs_friend_recycler_view);
        Device.waitFor(() -> friends.getChildCount() == 1);
        EditText field = vs.findViewById(R.id.create_vs_search_edit_text);
        View search = vs.findViewById(R.id.create_vs_search_button);
        View area = vs.findViewById(R.id.create_vs_search_linear_layout);
        // Before a player is found the search area shows only the field: the result and the
        // "add friend" rows lie below its edge.
        assertTrue(vs.findViewById(R.id.create_vs_search_user_linear_layout).getTop() >= area.getHeight());
        assertTrue(vs.findViewById(R.id.create_vs_search_add_linear_layout).getTop() >= area.getHeight());

        // An empty field and two letters are refused without asking the server.
        search.performClick();
        // With an empty field the first toast must be the handle length limit.
        assertEquals(app.getString(R.string.create_vs_handle_limit), ShadowToast.getTextOfLatestToast());
        field.setText("an");
        search.performClick();
        // A second toast means "an" was refused as well.
        assertEquals(2, ShadowToast.shownToastCount());
        // No dialog has been shown at all in this test, and a search that reached the server would
        // have shown click's progress dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // The server's message for an unknown handle is shown as it is.
        field.setText("zorro");
        Dialog progress = click(search);
        Device.waitFor(() -> ShadowToast.shownToastCount() == 3);
        // The text is the server's own wording, passed on unchanged.
        assertEquals("No player is called zorro.", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());

        field.setText("anna");
        progress = click(search);
        Device.waitFor(() -> ShadowToast.shownToastCount() == 4);
        // Searching one's own handle does reach the server, because a progress dialog appears, but
        // the refusal uses the app's own string.
        assertEquals(app.getString(R.string.create_vs_search_yourself), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());

        // Nothing was found: the result views stay inert and the area stays small.
        vs.findViewById(R.id.create_vs_search_name_text_view).performClick();
        // A null here means the tap on the empty name started no request screen.
        assertNull(shadowOf(vs).getNextStartedActivity());
        idle();
        // Even after idle has returned, the add row still lies below the area, so the failed
        // searches left nothing in the queue that expands it.
        assertTrue(vs.findViewById(R.id.create_vs_search_add_linear_layout).getTop() >= area.getHeight());
    }

    @Test
    public void refusedChallengesAreExplainedAndTheScreenStaysOpen() throws Exception {
        // bertil has already challenged cecilia (seed).
        login("bertil");
        // bertil already has a pending challenge to cecilia, so a second one between them is
        // refused with create_vs_req_multiple.
        assertRefused(challenge("cecilia"), app.getString(R.string.create_vs_req_multiple));

        // With a limit of 2: bertil (game 1 + his challenge) is full, anna (games 1 and 2) too.
        server.setGameLimit(2);
        assertRefused(challenge("anna"), app.getString(R.string.create_vs_req_limit_reached));
        login("cecilia");
        // Here the limit is hit by the opponent, not the sender, and the server's message names
        // her.
        assertRefused(challenge("anna"), "anna has too many games going.");

        // bertil closed his account meanwhile: the app has no message for the server's code and
        // shows its network error.
        synchronized (server) {
            account("bertil").terminated = true;
        }
        CreateVsRequestActivity request = challenge("bertil");
        Dialog progress = click(request.findViewById(R.id.create_vs_req_button));
        // This failure comes as an alert dialog, not a toast, so the test waits for the dialog.
        AlertDialog alert = awaitDialog();
        assertEquals(app.getString(R.string.net_error), text(alert.getWindow().getDecorView(), android.R.id.message));
        assertFalse(progress.isShowing());
        // The request screen stays open so the player can try again.
        assertFalse(request.isFinishing());
    }

    @Test
    public void challengedPlayerAcceptsTheRequestFoundAtStartAndDeclinesOneFromAPush() throws Exception {
        // Index 0 is the seeded request from bertil to cecilia.
        State.VsRequest fromBertil = server.vsRequests().get(0);
        login("cecilia");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameListFragment list = (GameListFragment) main.getSupportFragmentManager().findFragmentByTag("list");
        RecyclerView games = list.getView().findViewById(R.id.game_recycler_view);

        // Once her game list has loaded, the app asks for challenges (vsfind) and shows bertil's.
        AlertDialog request = awaitDialog();
        // Two rows: the profile row and her one seeded game.
        assertEquals(2, games.getChildCount()); // profile row + game 2
        assertEquals("bertil", text(request.getWindow().getDecorView(), R.id.dialog_vs_request_name_text_view));
        assertEquals("From Uppsala", text(request.getWindow().getDecorView(), R.id.dialog_vs_request_from_text_view));
        press(request, DialogInterface.BUTTON_POSITIVE);

        // The game starts for both and shows in her list.
        Device.waitFor(() -> app.getGameList().getFromId(fromBertil.gameId()) != null);
        Match started = server.game(fromBertil.gameId());
        // The challenger, bertil, becomes player 0 and cecilia player 1.
        assertEquals(account("bertil").id, started.players[0]);
        assertEquals(account("cecilia").id, started.players[1]);
        assertTrue(server.gamesOf(account("bertil").id).contains(started));
        // A third row appears: profile, game 2 and the new game.
        Device.waitFor(() -> games.getChildCount() == 3);

        // anna challenges her; the push arrives while the app is open.
        State.VsRequest fromAnna = server.addVsRequest(account("anna").id, account("cecilia").id, 2, 2);
        RemoteMessage push = new RemoteMessage.Builder("obvivio@fcm.googleapis.com").setData(Map.of(
                "code", "request", "gameid", String.valueOf(fromAnna.gameId()), "userid", String.valueOf(account("anna").id),
                "handle", "anna", "avatar_filename", "", "gender", "2", "location_text", "Stockholm",
                "rating", "1520", "wordlist", "2", "board_type", "2")).build();
        // The service is created and onMessageReceived is called directly, so the push arrives
        // while MainActivity is still open.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(push);
        request = awaitDialog();
        View view = request.getWindow().getDecorView();
        assertEquals("anna", text(view, R.id.dialog_vs_request_name_text_view));
        assertEquals("Word list: " + app.getString(R.string.list_dict_ogjl), text(view, R.id.dialog_vs_request_dict_text_view));
        assertEquals("Board: " + app.getString(R.string.list_board_special), text(view, R.id.dialog_vs_request_board_text_view));
        // The negative button declines anna's challenge.
        press(request, DialogInterface.BUTTON_NEGATIVE);

        // An empty request list shows that both bertil's accepted request and anna's declined one
        // are gone.
        Device.waitFor(() -> server.vsRequests().isEmpty());
        // cecilia still has exactly two games, game 2 and the accepted one, so declining started
        // no game.
        assertEquals(2, server.gamesOf(account("cecilia").id).size());
    }

    // ---- helpers ----

    private void login(String handle) {
        // Looks up the seeded account by handle and lets CreateGameTest.login sign the app in with
        // it.
        CreateGameTest.login(account(handle));
    }

    private Account account(String handle) {
        return server.account(handle);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The request screen CreateVsActivity started for this player. */
    private static CreateVsRequestActivity openRequestScreen(CreateVsActivity vs, String handle) {
        // Peeking leaves the intent queued, which lets a test fetch the same intent again later.
        ShadowActivity.IntentForResult started = shadowOf(vs).peekNextStartedActivityForResult();
        assertEquals(CreateVsRequestActivity.class.getName(), started.intent.getComponent().getClassName());
        // The started intent must carry the chosen player as its "user" extra, checked by handle.
        assertEquals(handle, ((User) started.intent.getSerializableExtra("user")).getHandle());
        return Robolectric.buildActivity(CreateVsRequestActivity.class, started.intent).setup().get();
    }

    /** The request screen for a player as the app has him (parsed from the server's user JSON). */
    private CreateVsRequestActivity challenge(String handle) throws Exception {
        User user = new User();
        // The account JSON is turned into text and parsed again, so User.parse gets a fresh
        // JSONObject, as it would from a network reply.
        user.parse(app, new JSONObject(account(handle).json(false).toString()));
        Intent intent = new Intent(app, CreateVsRequestActivity.class).putExtra("user", user);
        CreateVsRequestActivity request = Robolectric.buildActivity(CreateVsRequestActivity.class, intent).setup().get();
        return request;
    }

    private static void assertRefused(CreateVsRequestActivity request, String message) throws Exception {
        // The count is noted first because toasts add up over the test; the wait is then for
        // exactly one more toast.
        int toasts = ShadowToast.shownToastCount();
        Dialog progress = click(request.findViewById(R.id.create_vs_req_button));
        Device.waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertFalse(request.isFinishing());
    }
}
