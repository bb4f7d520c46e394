/*
 * Robolectric tests of the board toolbar's overflow menu against the server state Device provides:
 * sharing starts a chooser around a send intent for a cached board JPEG, rematch opens
 * CreateVsRequestActivity for the opponent, adding a friend changes the server's friend list, and
 * giving up asks in a dialog before ending the game. Each test opens a game through
 * BoardTest.Screen; select fires one item and then runs the board's frames, so each check sees the
 * settled result.
 */
package com.obvivio.mobile.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.obvivio.mobile.server.Account;
import com.obvivio.mobile.server.Match;
import com.obvivio.mobile.server.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The board's toolbar menu: share, rematch, add friend, give up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class BoardMenuTest {

    private State server;
    private Account anna, cecilia;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        server = Device.server();
        anna = server.account("anna");
        cecilia = server.account("cecilia");
    }

    @Test
    public void shareRematchAndAddTheOpponentAsFriend() throws Exception {
        // game 2: cecilia against anna, who is not yet her friend
        BoardTest.Screen screen = BoardTest.Screen.start(anna).open(2);

        assertTrue(select(screen, R.id.board_ovf_menu_share));
        // Takes the next recorded started intent, so each later call sees only intents from later
        // actions.
        Intent chooser = shadowOf(screen.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(screen.string(R.string.board_share_sel), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the real send intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals(screen.main.getPackageName() + ".provider", image.getAuthority());
        // The name is a fixed prefix, the game id 2, an underscore and six digits, ending in .jpg,
        // e.g. ..._2_123456.jpg.
        assertTrue(image.getLastPathSegment().matches("obvivio_2_\\d{6}\\.jpg"));
        // The JPEG may sit in the internal or the external cache, so both are searched and exactly
        // one match in all is required; a missing external cache dir counts as no files.
        File[] jpegs = screen.main.getCacheDir().listFiles((dir, name) -> name.equals(image.getLastPathSegment()));
        File[] external = screen.main.getExternalCacheDir() == null ? new File[0]
                : screen.main.getExternalCacheDir().listFiles((dir, name) -> name.equals(image.getLastPathSegment()));
        assertEquals(1, jpegs.length + external.length);

        assertTrue(select(screen, R.id.board_ovf_menu_game_new));
        Intent rematch = shadowOf(screen.main).getNextStartedActivity();
        assertEquals(CreateVsRequestActivity.class.getName(), rematch.getComponent().getClassName());
        // The opponent arrives as a serialized User under the extra key "user".
        User opponent = (User) rematch.getSerializableExtra("user");
        assertEquals(cecilia.id, opponent.getId());
        assertEquals("cecilia", opponent.getHandle());

        // Refused while cecilia's account is closed: the board takes input again
        synchronized (server) {
            // Server state is changed only while holding the server object's lock here, as in the
            // other tests.
            cecilia.terminated = true;
        }
        assertTrue(select(screen, R.id.board_ovf_menu_friend_add));
        // The chat button being enabled again is taken as the sign that the refused request came
        // back; the friend list is checked only after it.
        Device.waitFor(() -> screen.view(R.id.board_chat_button).isEnabled());
        assertFalse(anna.friends.contains(cecilia.id));
        synchronized (server) {
            cecilia.terminated = false;
        }

        assertTrue(select(screen, R.id.board_ovf_menu_friend_add));
        // The toast names the added handle, so it also shows which account was added.
        Device.waitFor(() -> ShadowToast.showedToast("cecilia was added to your friends."));
        assertTrue(anna.friends.contains(cecilia.id));
        assertTrue(screen.view(R.id.board_chat_button).isEnabled());
        assertTrue(menu(screen).findItem(R.id.board_ovf_menu_friend_add).isEnabled());
    }

    @Test
    public void givingUpAsksFirstThenEndsTheGameAndIsNoLongerOffered() throws Exception {
        Match game = server.game(2);
        BoardTest.Screen screen = BoardTest.Screen.start(anna).open(game.id);
        assertTrue(menu(screen).findItem(R.id.board_ovf_menu_game_end).isEnabled());

        assertTrue(select(screen, R.id.board_ovf_menu_game_end));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.string(R.string.board_give_up_ask),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> screen.game().hasEnded());

        assertEquals(Match.ENDED, game.status);
        assertEquals(Match.QUIT, game.activity);
        // In game 2 this player is the second player, so its rating change is dr[1]; BoardTest
        // reads dr[0] in game 1, where the player is first.
        assertEquals("You gave up\nYour rating: " + anna.rating + " (" + game.dr[1] + ")", ShadowToast.getTextOfLatestToast());
        assertEquals("Rating " + anna.rating + " (" + game.dr[1] + ")", screen.text(R.id.board_activity_local_text_view));

        // An ended game can no longer be given up; the other items stay
        Menu menu = menu(screen);
        assertFalse(menu.findItem(R.id.board_ovf_menu_game_end).isEnabled());
        // select gives false here: the disabled item cannot be triggered, not only drawn grey.
        assertFalse(select(screen, R.id.board_ovf_menu_game_end));
        assertTrue(menu.findItem(R.id.board_ovf_menu_share).isEnabled());
        assertTrue(menu.findItem(R.id.board_ovf_menu_game_new).isEnabled());
        assertTrue(menu.findItem(R.id.board_ovf_menu_friend_add).isEnabled());
    }

    private static Menu menu(BoardTest.Screen screen) {
        // Read from the toolbar on each call, so it shows the enabled states as they are now.
        return ((Toolbar) screen.view(R.id.toolbar)).getMenu();
    }

    /** Picks an item of the toolbar's overflow menu; false if the menu does not take it (disabled). */
    private static boolean select(BoardTest.Screen screen, int item) {
        // performIdentifierAction returns false for an item the menu does not take; the frames run
        // either way, so effects are drawn before the caller checks them.
        boolean taken = menu(screen).performIdentifierAction(item, 0);
        screen.frames();
        return taken;
    }
}
