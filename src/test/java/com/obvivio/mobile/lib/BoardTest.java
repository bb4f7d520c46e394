/*
 * Robolectric tests that drive the board through its real input paths: Screen starts MainActivity
 * with a stored login, waits until the game list has rows, taps a game's row, and turns board and
 * rack cells into pixels on the libGDX surface so that drags arrive as MotionEvents. What the
 * board shows is read back by reflection from the renderer's parts (laid and played tiles, rack
 * slots) and from the fragment's text views, and what the server did from the shared server state.
 * Every action ends in frames, which drains the main looper until tile animations stop, so the
 * next check sees a settled board. MadePixmaps shadows one Pixmap constructor to record every
 * pixmap made.
 */
package com.obvivio.mobile.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The board (GameFragment with its libGDX GameRenderer) driven as a user drives it: a game is
 * opened from the list, tiles are dragged by touches on the board's surface, the buttons are
 * pressed, and the stand-in server answers. What the board shows is read from the renderer's
 * built tiles and the fragment's views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class BoardTest {

    private State server;
    private Account anna;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        server = Device.server();
        anna = server.account("anna");
    }

    @Test
    public void openingAGameFromTheListShowsItsBoardPlayersScoresTilesLeftAndHand() throws Exception {
        // Game 1 is read from the server, so its scores, bag and hands give the expected values
        // rather than fixed numbers.
        Match game = server.game(1);
        Screen screen = Screen.start(anna).open(game.id);

        assertEquals("anna", screen.text(R.id.board_handle_local_text_view));
        assertEquals("bertil", screen.text(R.id.board_handle_opponent_text_view));
        assertEquals(String.valueOf(game.scores[0]), screen.text(R.id.board_score_local_text_view));
        assertEquals(String.valueOf(game.scores[1]), screen.text(R.id.board_score_opponent_text_view));
        assertEquals(game.bag.size() + " tiles left", screen.text(R.id.board_tiles_left_text_view));
        // The arrow beside the local player is shown and the opponent's hidden; after a move the
        // two swap, which is how the board marks whose turn it is.
        assertEquals(View.VISIBLE, screen.view(R.id.board_arrow_local_image_view).getVisibility());
        assertEquals(View.INVISIBLE, screen.view(R.id.board_arrow_opponent_image_view).getVisibility());
        // HEJ across row 7 and A under the J, as played; anna's hand on the rack
        assertEquals("HEJA", "" + screen.played(7, 7) + screen.played(8, 7) + screen.played(9, 7) + screen.played(9, 8));
        // Squares are (column, row): HEJ fills (7,7) to (9,7), so (10,7), just after the J, holds
        // no played tile.
        assertEquals(' ', screen.played(10, 7));
        // rack() lists the seven slots in order, so the hand must match slot for slot, not just as
        // letters.
        assertEquals(game.hands[0], screen.rack());

        // An id missing from the list leaves the shown game as it is
        screen.main.showGame(99);
        // showGame(99) above asked for a game the list lacks; the board still holds the game it
        // had.
        assertEquals(game.id, screen.game().getId());
    }

    @Test
    @Config(shadows = MadePixmaps.class)
    public void theTilesDrawnForTheBoardAreFreedOnceCopiedIntoItsAtlas() throws Exception {
        // made is static and shared by all tests, so it is emptied before this one.
        MadePixmaps.made.clear();
        Screen.start(anna).open(1);
        // Each tile is drawn on a Pixmap of its own, then copied into the 1024 x 1024 atlas pages
        // that the board's textures keep.
        assertTrue(MadePixmaps.made.size() > 2);
        // The width is the failure message, so a pixmap left undisposed shows its size.
        for (Pixmap pixmap : MadePixmaps.made)
            assertTrue(pixmap.getWidth() + " wide", pixmap.isDisposed() || pixmap.getWidth() == 1024);
    }

    @Test
    public void layingTilesOnTheBoardAndTakingThemBack() throws Exception {
        // anna's rack: S A N K A A K; on the board HEJ (row 7, cols 7-9) and A at (9,8)
        Screen screen = Screen.start(anna).open(1);

        // Rack slot 0 holds S; after the drag it shows as laid on (9,9) and its slot as '-'.
        screen.drag(screen.rackCell(0), screen.boardCell(9, 9));
        assertEquals('S', screen.laid(9, 9));
        assertEquals("-ANKAAK", screen.rack());
        // JAS down column 9: 7 + 1 + 3 (the S on a triple letter square)
        assertEquals("11 points", screen.text(R.id.board_activity_local_text_view));
        assertEquals(screen.string(R.string.board_button_word), screen.text(R.id.board_wordpass_button));
        assertEquals(screen.string(R.string.board_button_clean), screen.text(R.id.board_cleanshuffle_button));

        // Column 9 now reads JASA: 7 + 1 + 3 + 1 = 12, the added A worth one point.
        screen.drag(screen.rackCell(1), screen.boardCell(9, 10));
        assertEquals("12 points", screen.text(R.id.board_activity_local_text_view));

        // S back to the rack: the A left alone touches nothing, so no score is shown
        screen.drag(screen.boardCell(9, 9), screen.rackCell(0));
        // The S is back in slot 0, so the rack reads as before with only slot 1 empty.
        assertEquals(' ', screen.laid(9, 9));
        assertEquals("S-NKAAK", screen.rack());
        assertEquals("", screen.text(R.id.board_activity_local_text_view));

        // A dropped on the played E goes to the nearest free square, next to the E
        screen.drag(screen.boardCell(9, 10), screen.boardCell(8, 7));
        // Square (9,10) is now empty and the played E under the drop is unchanged.
        assertEquals(' ', screen.laid(9, 10));
        assertEquals('E', screen.played(8, 7));
        // The test does not fix which neighbour is chosen; exactly one must hold the A, hence the
        // exclusive or.
        boolean above = screen.laid(8, 6) == 'A', below = screen.laid(8, 8) == 'A';
        assertTrue("A next to E", above ^ below);
        Point a = above ? new Point(8, 6) : new Point(8, 8);

        // S dropped on the laid A: they swap (the default), A back to S's rack slot
        screen.drag(screen.rackCell(0), screen.boardCell(a.x, a.y));
        // Trace: the S came from slot 0, so the displaced A goes back there, giving A-NKAAK.
        assertEquals('S', screen.laid(a.x, a.y));
        assertEquals("A-NKAAK", screen.rack());

        // With swapping turned off in the settings, S dropped back on its own square stays there
        PreferenceManager.getDefaultSharedPreferences(screen.main).edit()
                .putBoolean(MyPreferences.PREFS_FIELD_PLAYING_SWAP_TILES, false).apply();
        // A tile dropped on its own square with swapping off stays put, and exactly one tile
        // remains laid.
        screen.drag(screen.boardCell(a.x, a.y), screen.boardCell(a.x, a.y));
        assertEquals('S', screen.laid(a.x, a.y));
        assertEquals(1, screen.game().getBoardTiles().countFg2Tiles());

        // S dropped on an occupied rack slot: the rack makes room by shifting into the free slot
        screen.drag(screen.boardCell(a.x, a.y), screen.rackCell(3));
        // Trace: the rack was A-NKAAK with slot 1 free; the S dropped on slot 3 pushes N and K
        // left into slots 1 and 2, giving ANKSAAK.
        assertEquals("ANKSAAK", screen.rack());
        assertEquals(0, screen.game().getBoardTiles().countFg2Tiles());
        // With nothing laid, the word button goes back to pass.
        assertEquals(screen.string(R.string.board_button_pass), screen.text(R.id.board_wordpass_button));
    }

    @Test
    public void cleanAndShuffleByButtonAndByShaking() throws Exception {
        Screen screen = Screen.start(anna).open(1);
        // One button does both: it cleans while tiles are laid and shuffles when none are, as its
        // label shows.
        View cleanShuffle = screen.view(R.id.board_cleanshuffle_button);

        screen.drag(screen.rackCell(0), screen.boardCell(9, 9));
        screen.drag(screen.rackCell(1), screen.boardCell(9, 10));
        // Both laid tiles return to the slots they came from, so the rack reads SANKAAK again.
        screen.click(cleanShuffle);
        assertEquals("SANKAAK", screen.rack());
        assertEquals(0, screen.game().getBoardTiles().countFg2Tiles());
        assertEquals("", screen.text(R.id.board_activity_local_text_view));
        assertEquals(screen.string(R.string.board_button_shuffle), screen.text(R.id.board_cleanshuffle_button));

        // Nothing is laid now, so the same button shuffles.
        screen.assertShuffles(() -> screen.click(cleanShuffle));

        // The same by shaking the phone, once turned on in the settings
        PreferenceManager.getDefaultSharedPreferences(screen.main).edit()
                .putBoolean(MyPreferences.PREFS_FIELD_PLAYING_SHAKE, true).apply();
        // Taken before a tile is laid, so the shake that cleans must give back exactly this order.
        String before = screen.rack();
        screen.drag(screen.rackCell(2), screen.boardCell(9, 9));
        // A shown score proves the tile is laid before the shake.
        assertTrue(screen.text(R.id.board_activity_local_text_view).endsWith(" points"));
        // The first shake cleans, as the button does with tiles laid; the later shakes in
        // assertShuffles shuffle.
        screen.shake();
        assertEquals(before, screen.rack());
        assertEquals(0, screen.game().getBoardTiles().countFg2Tiles());
        assertEquals("", screen.text(R.id.board_activity_local_text_view));
        screen.assertShuffles(screen::shake);
    }

    @Test
    public void playingAWordSendsTheLaidTilesAndShowsTheServersAnswer() throws Exception {
        // A new game between the two accounts in which the player's hand is HEJSANK, so rack slots
        // 0 to 2 hold H, E and J.
        Match game = server.createGame(anna.id, server.account("bertil").id, 1, 1, "HEJSANK", "DALTOPR");
        Screen screen = Screen.start(anna).open(game.id);
        View word = screen.view(R.id.board_wordpass_button);

        // H on the start square, E beside it and J below the H: not in one line. No score is
        // shown; the server refuses the move and the tiles stay where they were laid.
        screen.drag(screen.rackCell(0), screen.boardCell(7, 7));
        screen.drag(screen.rackCell(1), screen.boardCell(8, 7));
        screen.drag(screen.rackCell(2), screen.boardCell(7, 8));
        assertEquals("", screen.text(R.id.board_activity_local_text_view));
        screen.click(word);
        // waitFor returns once the not-in-line toast has shown; the server's turn counter stays at
        // 1 and all three laid tiles remain.
        Device.waitFor(() -> ShadowToast.showedToast(screen.string(R.string.board_not_in_line)));
        assertEquals(1, game.turn);
        assertEquals(3, screen.game().getBoardTiles().countFg2Tiles());
        assertTrue(word.isEnabled());

        // HEJ across from the start square (a double word square): (2 + 1 + 7) x 2
        screen.drag(screen.boardCell(7, 8), screen.boardCell(9, 7));
        // The J moved from (7,8) to (9,7), so the three laid tiles now run along row 7.
        assertEquals("HEJ", "" + screen.laid(7, 7) + screen.laid(8, 7) + screen.laid(9, 7));
        assertEquals("20 points", screen.text(R.id.board_activity_local_text_view));

        synchronized (server) {
            // The server is kept busy, so the move stays on its way: meanwhile the board takes no drags
            screen.click(word);
            // Clicked while the lock is held, the word button is disabled at once, before the
            // server can answer.
            assertFalse(word.isEnabled());
            // Two drags of the J back to the rack are tried while the move is pending; both are
            // ignored.
            screen.drag(screen.boardCell(9, 7), screen.rackCell(2));
            screen.drag(screen.boardCell(9, 7), screen.rackCell(2));
            assertEquals('J', screen.laid(9, 7));
        }
        // Leaving the lock lets the server answer; the turn passing to the opponent marks that the
        // answer arrived.
        Device.waitFor(() -> !screen.game().isYourTurn());
        screen.frames();

        // The server's board is a flat array of 15 squares per row, so (col, row) is at row * 15 +
        // col: (7,7) is index 112 and (9,7) index 114.
        assertEquals('H', game.board[7 * 15 + 7]);
        assertEquals('E', game.board[7 * 15 + 8]);
        assertEquals('J', game.board[7 * 15 + 9]);
        assertEquals(20, game.scores[0]);
        assertEquals("HEJ", "" + screen.played(7, 7) + screen.played(8, 7) + screen.played(9, 7));
        assertEquals(0, screen.game().getBoardTiles().countFg2Tiles());
        assertEquals("20", screen.text(R.id.board_score_local_text_view));
        assertEquals(game.bag.size() + " tiles left", screen.text(R.id.board_tiles_left_text_view));
        // The refilled rack may order its letters differently from the server's hand, so both are
        // compared sorted, with empty slots dropped.
        assertEquals(sorted(game.hands[0]), sorted(screen.rack()));
        assertEquals(View.INVISIBLE, screen.view(R.id.board_arrow_local_image_view).getVisibility());
        assertEquals(View.VISIBLE, screen.view(R.id.board_arrow_opponent_image_view).getVisibility());
        // The latest toast is the server's words text for this move.
        assertEquals(game.words, ShadowToast.getTextOfLatestToast());
        assertEquals(screen.string(R.string.board_button_pass), screen.text(R.id.board_wordpass_button));
        assertTrue(word.isEnabled());
    }

    @Test
    public void passingWhenTheNextPassEndsTheGameWarnsAndShowsTheEnd() throws Exception {
        Match game = server.game(1);
        synchronized (server) {
            // Set under the server's lock before the game is opened, so the game the board loads
            // already has fails at 2.
            game.fails = 2;
        }
        Screen screen = Screen.start(anna).open(game.id);

        screen.click(screen.view(R.id.board_wordpass_button));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.string(R.string.board_max_fails_warning),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the warning sends the pass; waitFor holds until the board learns the game has
        // ended.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> screen.game().hasEnded());

        assertEquals(Match.ENDED, game.status);
        assertTrue(ShadowToast.showedToast(screen.string(R.string.board_pass)));
        Account bertil = server.account("bertil");
        // The toast text doubles as the failure message, so a wrong ending shows the whole toast.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("Your rating: " + rating(anna, game.dr[0])));
        assertEquals("Rating " + rating(anna, game.dr[0]), screen.text(R.id.board_activity_local_text_view));
        assertEquals("Rating " + rating(bertil, game.dr[1]), screen.text(R.id.board_activity_opponent_text_view));
        // After the end, word/pass and swap are disabled while clean/shuffle stays usable.
        assertFalse(screen.view(R.id.board_wordpass_button).isEnabled());
        assertFalse(screen.view(R.id.board_swap_button).isEnabled());
        assertTrue(screen.view(R.id.board_cleanshuffle_button).isEnabled());
    }

    @Test
    public void swappingSendsTheLaidTilesAndFillsTheRackWithNewOnes() throws Exception {
        Match game = server.game(1);
        Screen screen = Screen.start(anna).open(game.id);

        // The tiles to swap are the ones laid on the board: S and K
        screen.drag(screen.rackCell(0), screen.boardCell(0, 0));
        // Slot 3 holds K; with the S on (0,0), these two laid tiles are what the swap sends.
        screen.drag(screen.rackCell(3), screen.boardCell(1, 0));
        screen.click(screen.view(R.id.board_swap_button));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The count in the question follows the number of laid tiles.
        assertEquals("Swap these 2 tiles?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> !screen.game().isYourTurn());
        screen.frames();

        assertEquals(Match.SWAP, game.activity);
        assertEquals(2, game.swapCount);
        // The five kept tiles stay first: SANKAAK without S and K leaves ANAAK, then come the
        // drawn ones.
        assertEquals("ANAAK", game.hands[0].substring(0, 5));
        assertEquals(sorted(game.hands[0]), sorted(screen.rack()));
        assertEquals(0, screen.game().getBoardTiles().countFg2Tiles());
        assertEquals("You swapped 2 tiles.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.view(R.id.board_arrow_opponent_image_view).getVisibility());

        // The activity is collected while the ad waits its 1.5 s: no ad, and no crash
        ReflectionHelpers.<WeakReference<?>>getField(screen.board.handler, "mActivity").clear();
        // idleFor moves the clock 2 s, past the 1.5 s delay, so the delayed task runs against the
        // cleared reference; the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void laidTilesAreKeptWhenLeavingTheGameAndBackReturnsToTheList() throws Exception {
        Screen screen = Screen.start(anna).open(1);
        screen.drag(screen.rackCell(0), screen.boardCell(9, 9));
        // Moving slot 4 onto slot 1 reorders the rack, so the reload must keep the order, not only
        // the letters.
        screen.drag(screen.rackCell(4), screen.rackCell(1));
        String rack = screen.rack();

        // Back from the board returns to the list and leaves the activity running.
        screen.pressBack();
        assertTrue(screen.list().isVisible());
        assertTrue(screen.list().getView().isShown());
        assertFalse(screen.main.isFinishing());

        // The app is closed and started again: the game comes from the server anew
        screen.controller.pause().stop().destroy();
        // After the destroy, the laid square, the rack order and the shown score all come back on
        // a fresh start.
        Screen again = Screen.start(anna).open(1);
        assertEquals('S', again.laid(9, 9));
        assertEquals(rack, again.rack());
        assertEquals("11 points", again.text(R.id.board_activity_local_text_view));
    }

    // ---- helpers ----

    /** Notes each blank Pixmap made (libGDX's own constructor still builds it), to see which are freed. */
    @Implements(value = Pixmap.class, isInAndroidSdk = false)
    public static class MadePixmaps {
        /**
         * Static, so it collects across tests until cleared.
         */
        static final List<Pixmap> made = new ArrayList<>();

        /**
         * Robolectric injects the Pixmap being constructed here.
         */
        @RealObject
        private Pixmap real;

        @Implementation
        protected void __constructor__(int width, int height, Pixmap.Format format) {
            // The Pixmap is noted first, then Shadow.invokeConstructor runs Pixmap's own (int,
            // int, Format) constructor on it, so the object is built as usual.
            made.add(real);
            Shadow.invokeConstructor(Pixmap.class, real, ClassParameter.from(int.class, width),
                    ClassParameter.from(int.class, height), ClassParameter.from(Pixmap.Format.class, format));
        }
    }

    private static String rating(Account account, int dr) {
        // Rating with its change in brackets, a plus sign for zero or gains: rating 1500 and dr 12
        // give "1500 (+12)", dr -8 gives "1500 (-8)".
        return account.rating + (dr >= 0 ? " (+" : " (") + dr + ")";
    }

    private static String sorted(String letters) {
        // Dashes for empty slots are dropped before sorting, so "A-NKAAK" becomes "AAAKKN".
        char[] chars = letters.replace("-", "").toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }

    /** MainActivity with the board, as a user with a saved login sees it. */
    static final class Screen {
        final ActivityController<MainActivity> controller;
        final MainActivity main;
        /**
         * Looked up once by the tag "game" when the Screen is made; the same fragment is used for
         * the whole test.
         */
        final GameFragment board;

        private Screen(ActivityController<MainActivity> controller) {
            this.controller = controller;
            main = controller.get();
            board = (GameFragment) main.getSupportFragmentManager().findFragmentByTag("game");
        }

        /** Starts the app for a player whose login is saved, on a phone with an accelerometer, and waits for the list. */
        static Screen start(Account player) throws Exception {
            // A new process: no board layout database or sensor check from an earlier start
            ReflectionHelpers.setStaticField(GameSaverDatabase.class, "mInstance", null);
            ReflectionHelpers.setStaticField(AccelerometerManager.class, "supported", null);
            SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
            // Added only when missing, so starting twice in one test does not register a second
            // accelerometer.
            if (sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty()) {
                shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            }
            Device.savedLogin(player);
            MyPreferences preferences = ((MyApplication) RuntimeEnvironment.getApplication()).getMyPreferences();
            preferences.stylePerfomanceInfoDisplayed();
            preferences.apply();

            Screen screen = new Screen(Robolectric.buildActivity(MainActivity.class).setup());
            RecyclerView rows = screen.list().getView().findViewById(R.id.game_recycler_view);
            GameList games = screen.games();
            // Waits until games are visible and the recycler holds more rows than games; open
            // relies on that, as a game's row sits one position past its index.
            Device.waitFor(() -> games.sizeVisible() > 0 && rows.getChildCount() > games.sizeVisible());
            return screen;
        }

        /** Taps the game's row in the list. */
        Screen open(int gameId) throws Exception {
            RecyclerView rows = list().getView().findViewById(R.id.game_recycler_view);
            int position = -1;
            // Row positions are one past the visible-game index; an id not in the visible list
            // leaves position at -1, for which findViewHolderForAdapterPosition finds no row and
            // the call throws.
            for (int i = 0; i < games().sizeVisible(); i++) {
                if (games().getVisible(i).getId() == gameId) position = i + 1;
            }
            rows.findViewHolderForAdapterPosition(position).itemView.performClick();
            // The list being hidden marks that the board took its place; frames then lets its
            // tiles settle.
            Device.waitFor(() -> !list().isVisible());
            frames();
            assertTrue(board.getView().isShown());
            return this;
        }

        GameListFragment list() {
            return (GameListFragment) main.getSupportFragmentManager().findFragmentByTag("list");
        }

        GameList games() {
            return ((MyDataApplication) main.getApplication()).getGameList();
        }

        Game game() {
            // mGame is private, so it is read by reflection, tying the test to that field's name.
            return ReflectionHelpers.getField(board, "mGame");
        }

        View view(int id) {
            return board.getView().findViewById(id);
        }

        String text(int id) {
            return ((TextView) view(id)).getText().toString();
        }

        String string(int id) {
            return main.getString(id);
        }

        void click(View view) {
            // Checked first so a click on a hidden view fails the test instead of reaching its
            // listener anyway.
            assertTrue(view.isShown());
            view.performClick();
            frames();
        }

        void pressBack() {
            // A down then an up event go through the activity's key dispatch, as a real press
            // does, so its back handling runs.
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            frames();
        }

        private GameRenderer renderer() {
            return (GameRenderer) board.getApplicationListener();
        }

        private View surface() {
            return ((AndroidGraphics) board.getGraphics()).getView();
        }

        private GameRendererPart part(String name) {
            return ReflectionHelpers.getField(renderer(), name);
        }

        /** The rack as the renderer shows it, slot by slot ('-' for an empty slot). */
        String rack() {
            StringBuilder letters = new StringBuilder();
            for (int col = 0; col < 7; col++) {
                // Rack tiles are the rack part's foreground tiles along row 0.
                Tile tile = part("mRackPart").getFg2(col, 0);
                letters.append(tile == null ? '-' : tile.get());
            }
            return letters.toString();
        }

        /** The letter shown as laid (not yet played) on a square, ' ' for none. */
        char laid(int col, int row) {
            Tile tile = part("mBoardPart").getFg2(col, row);
            return tile == null ? ' ' : tile.get();
        }

        /** The letter shown as played on a square, ' ' for none. */
        char played(int col, int row) {
            // Played tiles live in the board part's mRenderFg1 array, indexed [col][row]; laid
            // ones come from getFg2.
            Tile tile = ReflectionHelpers.<Tile[][]>getField(part("mBoardPart"), "mRenderFg1")[col][row];
            return tile == null ? ' ' : tile.get();
        }

        Point boardCell(int col, int row) {
            return cell(part("mBoardPart"), col, row);
        }

        Point rackCell(int col) {
            return cell(part("mRackPart"), col, 0);
        }

        /** Where a cell's centre is on the board's surface (y down). */
        private Point cell(GameRendererPart part, int col, int row) {
            Vector2 centre = part.getPosition(col, row);
            Vector3 v = part.getCamera().project(new Vector3(centre.x, centre.y, 0));
            // The camera projects with y up from the bottom while the surface counts from the top:
            // a cell projected to y = 300 on a 1500-high surface lies at pixel row 1200.
            return new Point(Math.round(v.x), Math.round(surface().getHeight() - v.y));
        }

        /**
         * Drags the tile under from so that it lands on to: the dragged tile is drawn a little left
         * of and above the finger (GameRenderer.drawMoveTile), so the finger ends that much lower.
         */
        void drag(Point from, Point to) {
            GameRendererPart rack = part("mRackPart");
            // Both rack and board targets are converted to world coordinates with the rack part's
            // camera, and the finger is projected back with it.
            Vector3 target = rack.getWorldCoordinates(to.x, to.y);
            float size = TileAlpha.getSize();
            // World offsets of +0.05 and -0.40 tile sizes: with a tile size of 100 the finger ends
            // 5 units right of and 40 units below the target.
            Vector3 finger = rack.getCamera().project(new Vector3(target.x + size * 0.05f, target.y - size * 0.40f, 0));
            // Projected y is from the bottom, so it is flipped to the surface's top-based y.
            float endX = finger.x, endY = surface().getHeight() - finger.y;
            // One down time for every event of the gesture, as MotionEvent expects for a single
            // stroke.
            long down = SystemClock.uptimeMillis();
            touch(down, MotionEvent.ACTION_DOWN, from.x, from.y);
            // Four moves at quarter steps: from x 100 to 300 they land at 150, 200, 250 and 300,
            // the last at the drop point before the up.
            for (int step = 1; step <= 4; step++) {
                touch(down, MotionEvent.ACTION_MOVE, from.x + (endX - from.x) * step / 4, from.y + (endY - from.y) * step / 4);
            }
            touch(down, MotionEvent.ACTION_UP, endX, endY);
            frames();
        }

        private void touch(long down, int action, float x, float y) {
            // Each event gets a later event time, so the gesture spans time rather than one
            // instant.
            SystemClock.sleep(20);
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            surface().dispatchTouchEvent(event);
            event.recycle();
            // Work posted by each event runs before the next is sent.
            shadowOf(Looper.getMainLooper()).idle();
        }

        /**
         * A shake as the accelerometer reports it: still, then a jolt 150 ms later. AccelerometerManager
         * times readings with System.currentTimeMillis, which is the real clock here.
         */
        void shake() {
            SensorManager sensors = (SensorManager) main.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            try {
                Thread.sleep(600);
                // First a reading of gravity alone, 9.8 on z; the second adds 20 on x and on y,
                // and the change between them is the jolt.
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer).setValues(new float[] {0, 0, 9.8f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
                Thread.sleep(150);
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer).setValues(new float[] {20, 20, 9.8f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of leaving a half-sent shake.
                throw new AssertionError(e);
            }
            frames();
        }

        /** The action reorders the rack's letters (a shuffle may keep the order by chance: tried up to three times). */
        void assertShuffles(Runnable action) {
            String before = rack();
            String after = before;
            // Stops at the first changed order, after at most three runs.
            for (int i = 0; i < 3 && after.equals(before); i++) {
                action.run();
                after = rack();
            }
            // Same letters in a new order and no empty slot: shuffling reorders the rack without
            // laying or dropping tiles.
            assertEquals(sorted(before), sorted(after));
            assertFalse(after.contains("-"));
            assertFalse(before + " reordered", after.equals(before));
        }

        /** Runs the board's frames until it has nothing more to draw (tile animations included). */
        void frames() {
            // Runs the work already due first, so the mAnimation flag is read after it.
            shadowOf(Looper.getMainLooper()).idle();
            // While the renderer's mAnimation flag is set, the clock moves 16 ms at a time, about
            // one frame at 60 per second, for at most 1000 steps, that is 16 s.
            for (int i = 0; i < 1000 && ReflectionHelpers.<Boolean>getField(renderer(), "mAnimation"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            // One more step after the flag clears, so the frame drawn once the animation ends also
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
