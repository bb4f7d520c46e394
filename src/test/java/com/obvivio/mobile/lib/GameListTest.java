/*
 * Tests MainActivity's game list against a local server seeded for each test: rows and their
 * types, profile and start dialogs, the toolbar drawer and its menu, and how maintenance or a
 * rejected login close the screen. start opens the activity for a player and lays out the
 * RecyclerView so that rows bind. drawer selects a menu item through the fragment, then waits
 * until the new-game button is enabled again or the activity finishes. Tests that change the
 * default time zone rely on tearDown to restore the zone captured when the test instance was
 * built.
 */
package com.obvivio.mobile.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.navigation.NavigationView;
import com.obvivio.mobile.server.Account;
import com.obvivio.mobile.server.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.TimeZone;

/** The game list of MainActivity, its buttons and drawer, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class GameListTest {

    private State server;
    private MainActivity main;
    private GameListFragment list;
    private RecyclerView rows;
    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        Device.boot();
        server = Device.server();
    }

    @After
    public void tearDown() {
        // The default zone is JVM-wide, so it is restored after every test.
        TimeZone.setDefault(zone);
    }

    @Test
    public void listShowsGamesAndHandsTheFirstToTheBoard() throws Exception {
        // on a phone in Tokyo; the server's times are CET
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        start(server.account("anna"));

        // profile row, then anna's turn against bertil (game 1), then cecilia's turn (game 2)
        assertEquals(3, rows.getAdapter().getItemCount());
        // The row types are private constants of the adapter, read by reflection.
        assertEquals((int) ReflectionHelpers.getStaticField(GameListAdapter.class, "TYPE_VIEW_ONE_YOU"), rows.getAdapter().getItemViewType(1));
        assertEquals((int) ReflectionHelpers.getStaticField(GameListAdapter.class, "TYPE_VIEW_ONE_THEY"), rows.getAdapter().getItemViewType(2));
        assertTrue(texts(row(1)).contains("bertil"));
        assertTrue(texts(row(2)).contains("cecilia"));
        assertTrue(texts(row(0)).contains("anna"));
        // anna's move in game 1 was just now
        String time = ((TextView) row(1).findViewById(R.id.game_list_row_time)).getText().toString();
        // The zone is far from the server's, so a wrong conversion would show hours. Only "just
        // now" or seconds may pass.
        assertTrue(time, time.matches("just now|\\d+ s ago"));

        GameFragment board = (GameFragment) main.getSupportFragmentManager().findFragmentByTag("game");
        // The board's listener keeps the shown game in a private field, and it must be game 1, the
        // first in the list.
        Game shown = ReflectionHelpers.getField(board.getApplicationListener(), "mGame");
        assertEquals(1, shown.getId());
        // The button is enabled once loading has ended.
        assertTrue(((TextView) main.findViewById(R.id.list_new_game_button)).isEnabled());
    }

    @Test
    public void startMessageThenProfilesWithTheirPie() throws Exception {
        // Turned on before start, so the message shows when the list opens.
        server.setStartMessage(true, "<p>Welcome</p>");
        start(server.account("anna"));
        Dialog startMessage = ShadowDialog.getLatestDialog();
        assertTrue(startMessage.isShowing());
        assertNotNull(startMessage.findViewById(R.id.dialog_start_msg_web_view));
        startMessage.dismiss();

        row(0).performClick();
        Dialog profile = ShadowDialog.getLatestDialog();
        assertTrue(profile.isShowing());
        assertTrue(texts(profile.findViewById(android.R.id.content)).contains("anna"));
        PieChart pie = profile.findViewById(R.id.dialog_user_profile_pie_chart_image_view);
        // The profile's pie chart holds four entries.
        assertEquals(4, pie.getData().getDataSet().getEntries().size());
        profile.dismiss();

        // Tapping the opponent's avatar in a game row opens that opponent's profile.
        row(1).findViewById(R.id.game_list_row_profile_img).performClick();
        profile = ShadowDialog.getLatestDialog();
        assertTrue(texts(profile.findViewById(android.R.id.content)).contains("bertil"));
    }

    @Test
    public void aRowRecycledForAGameWithoutItsOpponentShowsNoneOfTheOldOne() throws Exception {
        // dora, who closed her account, is left out of anna's users; her game waits on her.
        // cecilia's game 2 has a chat line for anna.
        Account anna = server.account("anna"), dora = server.addAccount("dora", "dora123");
        server.createGame(dora.id, anna.id, 1, 1, null, null);
        dora.terminated = true;
        server.addChat(2, server.account("cecilia").id, "Hej Anna!");
        start(anna);

        // rows 2 and 3 are cecilia's game 2 and dora's game: cecilia's row is bound to dora's game
        int doraRow = ((MyDataApplication) main.getApplication()).getGameList().getVisible(1).getId() == 2 ? 3 : 2;
        // 5 - doraRow picks the other of positions 2 and 3; for doraRow 3 it takes row 2's holder,
        // which showed game 2 and its chat line.
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(5 - doraRow);
        rows.getAdapter().bindViewHolder(holder, doraRow);
        ImageView avatar = holder.itemView.findViewById(R.id.game_list_row_profile_img);
        // Once rebound to a game whose opponent is unknown, the stars and avatar are cleared and
        // the chat icon is not visible.
        assertNull(((ImageView) holder.itemView.findViewById(R.id.game_list_row_stars)).getDrawable());
        assertNull(avatar.getDrawable());
        assertNotEquals(View.VISIBLE, holder.itemView.findViewById(R.id.game_list_row_chat_image_view).getVisibility());
        // Tapping the avatar of such a row opens no dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        avatar.performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void ratingReminderAfterEnoughGamesAndOpens() throws Exception {
        Account anna = server.account("anna");
        // Five games and five openings are set before start so that the reminder's conditions
        // hold.
        anna.games = 5;
        MyPreferences preferences = ((MyDataApplication) org.robolectric.RuntimeEnvironment.getApplication()).getMyPreferences();
        for (int i = 0; i < 5; i++) {
            preferences.incRatingOpened();
            preferences.apply();
        }

        start(anna);
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.rate_text), ((TextView) reminder.findViewById(android.R.id.message)).getText().toString());
        // The negative button still records the reminder as shown.
        reminder.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(preferences.hasDisplayedRatingReminder());
    }

    @Test
    public void buttonsAndDrawerOpenLinksScreensAndLogOut() throws Exception {
        start(server.account("anna"));

        main.findViewById(R.id.list_community_button).performClick();
        // The wait ends once the button is enabled again, and only then is the started intent
        // read.
        Device.waitFor(() -> main.findViewById(R.id.list_new_game_button).isEnabled());
        // The community page is served from the configured server's host and port.
        assertEquals("http://127.0.0.1:" + port() + "/community.html", nextUrl());
        main.findViewById(R.id.list_facebook_button).performClick();
        assertEquals(main.getString(R.string.url_facebook), nextUrl());

        // the toolbar's button opens the drawer; the toggle's arrow follows it open and closed
        DrawerArrowDrawable arrow = ((ActionBarDrawerToggle) ReflectionHelpers.getField(list, "mDrawerToggle")).getDrawerArrowDrawable();
        Toolbar toolbar = main.findViewById(R.id.top_toolbar);
        // The navigation button is found as the toolbar's ImageButton child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        settleDrawer();
        // Progress 1 is the fully open arrow, 0 the closed one.
        assertEquals(1f, arrow.getProgress(), 0f);
        // Choosing a menu item also closes the drawer.
        drawer(R.id.list_nav_menu_rules);
        settleDrawer();
        assertEquals(0f, arrow.getProgress(), 0f);
        assertTrue(nextUrl().endsWith("rules.html"));
        drawer(R.id.list_nav_menu_toplist_games);
        drawer(R.id.list_nav_menu_toplist_rating);
        drawer(R.id.list_nav_menu_toplist_weekly_rating);
        // Each toplist item opens a different address.
        assertEquals(3, java.util.stream.Stream.of(nextUrl(), nextUrl(), nextUrl()).distinct().count());

        drawer(R.id.list_nav_menu_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        drawer(R.id.list_nav_menu_logout);
        // Logging out finishes the screen and clears the authenticated flag.
        assertTrue(main.isFinishing());
        assertFalse(((MyDataApplication) main.getApplication()).getMyPreferences().isAuthenticated());
    }

    @Test
    public void cleanGamesHidesEndedGames() throws Exception {
        Account anna = server.account("anna");
        // Game 2 is ended on the server before start, so it is still listed until cleaned.
        server.game(2).status = com.obvivio.mobile.server.Match.ENDED;
        start(anna);
        assertEquals(3, rows.getAdapter().getItemCount());

        drawer(R.id.list_nav_menu_clean_games);
        // Only the profile row and game 1 remain.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(texts(row(1)).contains("bertil"));
    }

    @Test
    public void maintenanceAndLostLoginCloseTheScreen() throws Exception {
        start(server.account("anna"));
        // Maintenance is switched on after loading, so it takes effect on the next request made
        // from the drawer.
        server.setMaintenance(true);
        drawer(R.id.list_nav_menu_rules);
        Device.waitFor(main::isFinishing);
        assertEquals(main.getString(R.string.maintenance), ShadowToast.getTextOfLatestToast());
        // FINISH_ALL as the result code, so screens below close too.
        assertEquals(MyActivity.FINISH_ALL, shadowOf(main).getResultCode());

        server.setMaintenance(false);
        Account anna = server.account("anna");
        start(anna);
        // A changed key makes the next request fail its login, and the app logs out.
        anna.authKey = "stale";
        drawer(R.id.list_nav_menu_rules);
        Device.waitFor(main::isFinishing);
        assertFalse(((MyDataApplication) main.getApplication()).getMyPreferences().isAuthenticated());
    }

    /** MainActivity for a user whose login is saved, once its game list and board have loaded. */
    private void start(Account account) throws Exception {
        main = Device.openMain(account).get();
        list = (GameListFragment) main.getSupportFragmentManager().findFragmentByTag("list");
        rows = main.findViewById(R.id.game_recycler_view);
        // Without a size the list binds no rows, so it is measured and laid out at 1080 by 1920
        // pixels.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
    }

    private View row(int position) {
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private void drawer(int itemId) throws Exception {
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        // Called directly, as the navigation view's listener would call it.
        list.selectDrawerItem(navigation.getMenu().findItem(itemId));
        // Either condition ends the wait, because some items finish the screen.
        Device.waitFor(() -> main.findViewById(R.id.list_new_game_button).isEnabled() || main.isFinishing());
    }

    /** Runs the drawer's slide, which a device advances as it draws frames. */
    private void settleDrawer() {
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        // 60 frames of 16 ms, about a second; computeScroll after each advances the drawer's
        // scroller.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
    }

    private String nextUrl() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Every link opens as a view intent, and the address is its data.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private int port() {
        // The port the local server listens on, taken from the same resource the app uses.
        return android.net.Uri.parse(main.getString(R.string.server)).getPort();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texts(View view) {
        // Gathers the text of a view and its descendants depth first, one per line, so tests can
        // check for a text without knowing the layout.
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView)
            all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }
}
