/*
 * Tests new games against the local server, seen by two players in turn. One player's request is
 * queued; a second player, logged in on the same app, then meets it, or gets a toast once the game
 * limit is reached. Switching players goes through login, which rewrites the saved preferences and
 * the application's local user id, so every call after it acts for that player. The helpers drive
 * real widgets: choose opens a spinner's popup and taps an entry, and click returns the progress
 * dialog that a request shows. awaitDialog polls until the server's answer opens an AlertDialog,
 * and press taps its button and checks that it closed.
 */
package com.obvivio.mobile.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obvivio.mobile.server.Account;
import com.obvivio.mobile.server.Match;
import com.obvivio.mobile.server.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * New games against a random opponent or a random date: CreateActivity, reached from the game
 * list's new-game button, opens CreateGamerActivity or CreateDaterActivity; the server queues the
 * request (DialogOpponentWait) or starts a game with someone already waiting (DialogOpponent), or
 * reports the game limit. Two players use the app one after the other, as on two phones.
 * The screen is a phone's, as MainActivity's board needs (see BoardHostTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CreateGameTest {

    /**
     * Server state reset before each test, and read by the helpers for accounts and matches.
     */
    private State server;
    /**
     * The application under test, used for its string resources and its game list.
     */
    private MyDataApplication app;

    @Before
    public void setUp() throws Exception {
        // Providers come first so that the activities built later can start. The reset returns the
        // queue and the games to the seed.
        Device.boot();
        server = Device.server();
        app = (MyDataApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void randomOpponentIsQueuedThenStartsForTheNextPlayerAndShowsInHerGameList() throws Exception {
        // bertil is first: nobody waits, so the server queues his request.
        login("bertil");
        // Here CreateActivity is built without an intent. The second player reaches it from the
        // game list.
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class).setup().get();
        CreateGamerActivity bertil = open(create, R.id.game_create_gamer_tv, CreateGamerActivity.class);
        createGamerGame(bertil, "Any rating", R.string.list_dict_ogjl, R.string.list_board_special);

        AlertDialog wait = awaitDialog();
        assertWaitDialog(wait);
        press(wait, DialogInterface.BUTTON_POSITIVE);
        // The create screen must finish with result code 1 after its positive button is pressed.
        assertClosedWithGameCreated(bertil);
        // CreateActivity closes too when its child reports a created game.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), 1, null);
        assertTrue(create.isFinishing());

        // anna starts the app; from her game list's new-game button she asks for a similar rating
        // (bertil's 1480 is within 200 of her 1520), the same word list and board.
        login("anna");
        // The game list is built afresh for the second player after the login switch.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        GameListFragment list = (GameListFragment) main.get().getSupportFragmentManager().findFragmentByTag("list");
        RecyclerView games = list.getView().findViewById(R.id.game_recycler_view);
        Device.waitFor(() -> games.getChildCount() == 3); // profile row + anna's 2 games
        list.getView().findViewById(R.id.list_new_game_button).performClick();
        // The intent is taken from the list and used to build CreateActivity, so that the screen
        // gets exactly what the list sent.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CreateActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is paused and stopped, as it would be behind another screen, and resumes
        // later in the test.
        main.pause().stop();
        create = Robolectric.buildActivity(CreateActivity.class, next).setup().get();
        // This time a different view of the gamer option is tapped. open confirms that it also
        // starts CreateGamerActivity.
        CreateGamerActivity anna = open(create, R.id.game_create_gamer_gfx_iv, CreateGamerActivity.class);
        createGamerGame(anna, "Similar rating", R.string.list_dict_ogjl, R.string.list_board_special);

        // The game starts at once against bertil.
        AlertDialog opponent = awaitDialog();
        // The dialog shows the waiting player's handle, origin and rating as seeded on the server.
        assertOpponent(opponent, "bertil", "From Uppsala", "Rating 1480");
        // The newest game of the second player is the one just made. The player who queued first
        // sits in seat 0.
        Match match = last(server.gamesOf(account("anna").id));
        assertEquals(account("bertil").id, match.players[0]);
        // The chosen word list and board reach the server's match as the values checked here.
        assertEquals(2, match.wordlist);
        assertEquals(2, match.boardType);
        press(opponent, DialogInterface.BUTTON_POSITIVE);
        assertClosedWithGameCreated(anna);
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), 1, null);
        assertTrue(create.isFinishing());

        // Back in the game list, the new game is listed.
        main.restart().resume();
        idle();
        assertNotNull(app.getGameList().getFromId(match.id));
        assertEquals(4, games.getChildCount());
    }

    @Test
    public void randomDateIsQueuedThenStartsForAMatchingPlayer() throws Exception {
        // cecilia (a woman in Skåne) looks for a man in Uppsala: queued.
        login("cecilia");
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class).setup().get();
        CreateDaterActivity cecilia = open(create, R.id.game_create_dater_arrow_iv, CreateDaterActivity.class);
        // Gender and county are picked by their visible labels, not by position.
        createDaterGame(cecilia, "Men", "Uppsala");
        AlertDialog wait = awaitDialog();
        assertWaitDialog(wait);
        press(wait, DialogInterface.BUTTON_POSITIVE);
        // The dater screen finishes with the same code 1 as the gamer screen.
        assertClosedWithGameCreated(cecilia);

        // bertil (a man in Uppsala) looks for a woman in Skåne: they meet.
        login("bertil");
        // The second player opens CreateDaterActivity directly. No parent exists, so no result is
        // passed on.
        CreateDaterActivity bertil = Robolectric.buildActivity(CreateDaterActivity.class).setup().get();
        createDaterGame(bertil, "Women", "Skåne");

        AlertDialog opponent = awaitDialog();
        assertOpponent(opponent, "cecilia", "From Skåne", "Rating 1610");
        Match match = last(server.gamesOf(account("bertil").id));
        assertEquals(account("cecilia").id, match.players[0]);
        // The game is already in the app's list while the dialog is showing, before its button is
        // pressed.
        assertNotNull(app.getGameList().getFromId(match.id));
        press(opponent, DialogInterface.BUTTON_POSITIVE);
        assertClosedWithGameCreated(bertil);
    }

    @Test
    public void gameLimitReachedIsShownAndTheScreenStaysOpen() throws Exception {
        server.setGameLimit(2); // anna already plays 2 games
        login("anna");

        CreateGamerActivity gamer = Robolectric.buildActivity(CreateGamerActivity.class).setup().get();
        // No spinner is changed, so the request goes out with each spinner's initial selection.
        Dialog progress = click(gamer.findViewById(R.id.create_gamer_btn));
        Device.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(R.string.create_gamer_limit_reached), ShadowToast.getTextOfLatestToast());
        // With the limit reached, the progress dialog closes and the screen stays open, so another
        // choice can be made.
        assertFalse(progress.isShowing());
        assertFalse(gamer.isFinishing());

        CreateDaterActivity dater = Robolectric.buildActivity(CreateDaterActivity.class).setup().get();
        progress = click(dater.findViewById(R.id.create_dater_btn));
        // Toasts are counted across the whole test, so the second refusal waits for a count of
        // two.
        Device.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(app.getString(R.string.create_dater_limit_reached), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertFalse(dater.isFinishing());
    }

    // ---- helpers ----

    private void login(String handle) {
        login(account(handle));
    }

    /** The saved login of this player (privacy policy seen), set up as MainActivity.onCreate does
     *  before its game list offers new games. */
    static void login(Account account) {
        // The preferences are saved first, and then the application is asked to take the stored
        // user id.
        Device.savedLogin(account);
        ((MyDataApplication) RuntimeEnvironment.getApplication()).setLocalUserId();
    }

    private Account account(String handle) {
        return server.account(handle);
    }

    /** Taps an option of CreateActivity and opens the screen it starts. */
    private static <T extends MyActivity> T open(CreateActivity create, int option, Class<T> screen) {
        // peek leaves the intent queued, so a parent can later take it with getNextStartedActivity
        // and hand the child's result back.
        create.findViewById(option).performClick();
        ShadowActivity.IntentForResult started = shadowOf(create).peekNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // The child screen is built with the very intent the option started.
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    private void createGamerGame(CreateGamerActivity gamer, String rating, int wordList, int board) {
        choose(gamer.findViewById(R.id.create_gamer_rating_spinner), rating);
        choose(gamer.findViewById(R.id.create_gamer_wordlist_spinner), app.getString(wordList));
        choose(gamer.findViewById(R.id.create_gamer_board_spinner), app.getString(board));
        click(gamer.findViewById(R.id.create_gamer_btn));
    }

    private static void createDaterGame(CreateDaterActivity dater, String gender, String county) {
        choose(dater.findViewById(R.id.create_dater_gender_spinner), gender);
        choose(dater.findViewById(R.id.create_dater_counties_spinner), county);
        click(dater.findViewById(R.id.create_dater_btn));
    }

    /** Opens the spinner's drop-down and taps the entry with this text. */
    static void choose(Spinner spinner, String label) {
        // performClick returns true only when the spinner handled the tap, here by opening its
        // drop-down.
        assertTrue(spinner.performClick());
        idle();
        // Robolectric records popup windows on the application's shadow, and the latest is the
        // drop-down just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView entries = (ListView) popup.getContentView();
        int position = 0;
        while (!entries.getAdapter().getItem(position).toString().equals(label)) position++;
        // An item click with no view is enough to select the entry and dismiss the popup, as the
        // checks below confirm.
        entries.performItemClick(null, position, entries.getItemIdAtPosition(position));
        idle();
        assertFalse(popup.isShowing());
        assertEquals(label, spinner.getSelectedItem().toString());
    }

    /** Taps a button that sends a request; returns the progress dialog it shows. */
    static Dialog click(View button) {
        button.performClick();
        // Read right after the tap and before any reply, because the progress dialog is shown at
        // once.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(progress.isShowing());
        return progress;
    }

    /** Waits for the server's answer to open one of the app's (androidx) dialogs. */
    static AlertDialog awaitDialog() throws InterruptedException {
        // The type check matters: until the answer arrives, the latest dialog is the progress
        // dialog.
        Device.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a dialog button (AlertController passes the click on through the main looper). */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
        // The dialog must be gone once the idle has run the button's listener.
        assertFalse(dialog.isShowing());
    }

    private void assertWaitDialog(AlertDialog dialog) {
        // The wait dialog is recognised by the text in appcompat's title view.
        assertEquals(app.getString(R.string.dialog_opponent_wait_title), text(dialog, androidx.appcompat.R.id.alertTitle));
    }

    private static void assertOpponent(AlertDialog dialog, String handle, String from, String rating) {
        assertEquals(handle, text(dialog, R.id.dialog_opponent_name_text_view));
        assertEquals(from, text(dialog, R.id.dialog_opponent_from_text_view));
        assertEquals(rating, text(dialog, R.id.dialog_opponent_rating_text_view));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void assertClosedWithGameCreated(MyActivity screen) {
        assertTrue(screen.isFinishing());
        // 1 is the code the create screens finish with once a game exists.
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    private static Match last(List<Match> matches) {
        // Every caller has just created a game, so the list is never empty here.
        return matches.get(matches.size() - 1);
    }

    static void idle() {
        // Runs only the main-looper tasks that are already due, without waiting for other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
