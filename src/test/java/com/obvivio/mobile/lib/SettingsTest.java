/*
 * Robolectric tests that drive the settings screen the way a user does and then check the
 * settings' effects: values in MyPreferences, and the sounds, vibration and toast placement the
 * app produces. The static helpers open the screen, find a preference's row in the list by key,
 * scroll it into view, and click it, pick a dialog entry or press an arrow key on its slider.
 * Every helper that acts on the screen idles the main looper afterwards, so queued work has run
 * before the next assertion. setUp runs before each test and captures the application and the
 * MyPreferences instance that the assertions read.
 */
package com.obvivio.mobile.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.aboutlibraries.ui.LibsSupportFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The settings screen: what it offers, what a change stores and where it takes effect; about, libraries, remove ads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MyDataApplication app;
    private MyPreferences preferences;

    @Before
    public void setUp() {
        // Device.boot runs before the application is read, so the tests see whatever state it
        // prepares.
        Device.boot();
        app = (MyDataApplication) RuntimeEnvironment.getApplication();
        preferences = app.getMyPreferences();
    }

    // ---- driving the preference list as a user does ----

    static SettingsActivity openSettings() {
        // setup() takes the activity through create, start and resume; idling afterwards lets the
        // preference fragment attach and lay out its list before any row is looked up.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return settings;
    }

    static void idle() {
        // Runs every task queued on the main thread, so clicks, dialog results and fragment
        // changes have taken effect when the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PreferenceFragmentCompat list(MyActivity screen) {
        // Expects a PreferenceFragmentCompat in the R.id.fragment container; the cast throws if
        // another fragment sits there.
        return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** The row of a preference, scrolled into view; fails if the screen does not show it. */
    static View row(MyActivity screen, String key) {
        RecyclerView view = list(screen).getListView();
        // The preference list's adapter implements PreferencePositionCallback and gives a negative
        // position for a key it does not hold, which the next assertion turns into a readable
        // failure.
        int position = ((PreferenceGroup.PreferencePositionCallback) view.getAdapter()).getPreferenceAdapterPosition(key);
        assertTrue(key + " is not on the screen", position >= 0);
        // Rows out of view have no view holder, so the list scrolls first and idles to lay the row
        // out before the lookup.
        view.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(position);
        assertNotNull(key + " is not laid out", holder);
        return holder.itemView;
    }

    static void tap(MyActivity screen, String key) {
        // A click on the row runs the preference's own click handling: a switch flips and stores
        // its value, a list preference opens its dialog, and a screen link starts an activity.
        row(screen, key).performClick();
        idle();
    }

    /** Taps a list preference and picks the entry with this label in its dialog. */
    static void choose(MyActivity screen, String key, String label) {
        tap(screen, key);
        // The most recent dialog is taken to be the one the tap just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Entries are matched by their displayed text, so label must be the visible wording;
            // the first equal entry wins.
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                // Clicking the entry stores its value and should close the dialog, which the
                // assertion below checks.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getItemIdAtPosition(i));
                idle();
                assertFalse(dialog.isShowing());
                return;
            }
        }
        // Reached only when no entry's text equals label.
        throw new AssertionError(key + " offers no " + label);
    }

    /** An arrow key on the slider of a seek bar row. */
    static void press(View row, int keyCode) {
        View bar = row.findViewById(androidx.preference.R.id.seekbar);
        // Only the key-down is asserted as handled; it moves the slider by one step, left lowering
        // and right raising the value.
        assertTrue(bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    static String summary(MyActivity screen, String key) {
        // Reads the summary line that the preference shows under its title.
        return ((TextView) row(screen, key).findViewById(android.R.id.summary)).getText().toString();
    }

    static Intent nextScreen(MyActivity screen) {
        // Robolectric removes the intent it returns, so each call yields the next started
        // activity, or null if there is none.
        return shadowOf(screen).getNextStartedActivity();
    }

    // ---- jobs ----

    @Test
    public void screenShowsEveryPreferenceAndStoresWhatMyPreferencesReads() {
        SettingsActivity settings = openSettings();
        assertEquals("Settings", String.valueOf(settings.getSupportActionBar().getTitle()));
        // Each key is looked up through row, which scrolls to it, so a preference far down the
        // list still counts as shown.
        for (String key : new String[]{"user_profile_picture", "user_info", "user_password", "user_terminate",
                "purchase_remove_ads", "game_list_order_you", "game_list_order_they", "game_list_order_end",
                "playing_board_type", "playing_performance", "playing_3dfx", "playing_keep_screen_on", "playing_shake",
                "playing_swap_tiles", "playing_calc_word_score", "sig_sounds", "sig_vibrator", "msg_toast_placement",
                "push_notify", "push_notify_channel", "push_notify_sound", "push_notify_vibrate", "push_notify_light",
                "version_name", "version_code", "version_build_date", "version_used_libs", "version_about"}) {
            assertTrue(key, row(settings, key).isShown());
        }
        assertEquals("3.4.6", summary(settings, "version_name"));
        assertEquals("304006", summary(settings, "version_code"));
        // Only the format is pinned: one of two accepted days followed by hours and minutes.
        assertTrue(summary(settings, "version_build_date").matches("2024-09-2[45] \\d\\d:\\d\\d"));

        // Switches: each tap flips what MyPreferences reads.
        tap(settings, "sig_sounds");
        // Each switch starts from its default, so a single tap gives the opposite: sounds start on
        // and read false afterwards, while shake starts off and reads true.
        assertFalse(preferences.sound());
        tap(settings, "sig_vibrator");
        assertFalse(preferences.vibrate());
        tap(settings, "playing_3dfx");
        assertFalse(preferences.is3dfxEnabled());
        tap(settings, "playing_keep_screen_on");
        assertFalse(preferences.keepScreenOn());
        tap(settings, "playing_shake");
        assertTrue(preferences.playingShake());
        tap(settings, "playing_swap_tiles");
        assertFalse(preferences.playingSwapTiles());
        tap(settings, "playing_calc_word_score");
        assertFalse(preferences.calcWordScore());
        tap(settings, "push_notify_vibrate");
        assertFalse(preferences.pushNotifyVibrate());
        tap(settings, "push_notify_light");
        assertFalse(preferences.pushNotifyLight());
        tap(settings, "push_notify");
        assertFalse(preferences.pushNotify());

        // Lists store integer strings that MyPreferences parses.
        choose(settings, "game_list_order_you", "Latest activity first");
        // List entries store their index as a string: "Latest activity first" becomes 0 and
        // "Oldest activity first" becomes 1.
        assertEquals(0, preferences.getGameListOrderYou());
        choose(settings, "game_list_order_they", "Oldest activity first");
        assertEquals(1, preferences.getGameListOrderThey());
        choose(settings, "game_list_order_end", "Oldest activity first");
        assertEquals(1, preferences.getGameListOrderEnd());
        choose(settings, "playing_board_type", "Pink");
        assertEquals(2, preferences.getBoardType());
        choose(settings, "playing_performance", "Low (faster)");
        assertEquals(0, preferences.getPerformance());
        // The label for no sound comes from the app's resources, and picking it stores the text of
        // MyRingtonePreference.noneUri.
        choose(settings, "push_notify_sound", RuntimeEnvironment.getApplication().getString(R.string.my_ringtone_preference_none));
        assertEquals(MyRingtonePreference.noneUri.toString(), preferences.getPushNotifySound());

        // The message placement slider (an int), moved with the arrow keys.
        press(row(settings, "msg_toast_placement"), KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(MyToaster.GRAVITY_TOP, preferences.getMsgPlacement());
    }

    @Test
    public void soundVibrationAndPlacementFollowTheScreen() {
        SettingsActivity settings = openSettings();
        // Recorded plays can only be checked on the pool MySounds itself uses.
        SoundPool pool = soundPool(app.getMySounds());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // Before any change, the defaults apply: the sound plays, the vibrator runs, and a status
        // toast is centred.
        app.getMySounds().play(MySounds.SOUND_PLAYING_NEW_TURN);
        assertTrue(((ShadowSoundPool) Shadow.extract(pool)).wasResourcePlayed(R.raw.playing_new_turn));
        app.getMyVibrator().vibrateShort();
        assertTrue(shadowOf(vibrator).isVibrating());
        app.getMyToaster().toast(MyToaster.TYPE_STATUS, "centre");
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());

        // The same taps as in the first test turn sound and vibration off, and one step right
        // moves placement from centre to bottom.
        tap(settings, "sig_sounds");
        tap(settings, "sig_vibrator");
        View placement = row(settings, "msg_toast_placement");
        press(placement, KeyEvent.KEYCODE_DPAD_RIGHT);
        ((ShadowSoundPool) Shadow.extract(pool)).clearPlayed();
        shadowOf(vibrator).reset();

        app.getMySounds().play(MySounds.SOUND_PLAYING_NEW_TURN);
        // The same MySounds and vibrator objects now do nothing, so they follow the stored
        // preferences without being rebuilt.
        assertFalse(((ShadowSoundPool) Shadow.extract(pool)).wasResourcePlayed(R.raw.playing_new_turn));
        app.getMyVibrator().vibrateShort();
        assertFalse(shadowOf(vibrator).isVibrating());
        app.getMyToaster().toast(MyToaster.TYPE_STATUS, "bottom");
        // The bottom placement keeps the toast horizontally centred.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ShadowToast.getLatestToast().getGravity());
    }

    /** The SoundPool MySounds plays through (a private field; Robolectric records what it plays). */
    private static SoundPool soundPool(MySounds sounds) {
        try {
            // The field is looked up by the name mPool; if it is renamed, the lookup throws and
            // the test fails with an AssertionError.
            Field field = MySounds.class.getDeclaredField("mPool");
            field.setAccessible(true);
            return (SoundPool) field.get(sounds);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aboutAndLibrariesOpenWithTheirContent() throws Exception {
        SettingsActivity settings = openSettings();

        tap(settings, "version_about");
        Intent about = nextScreen(settings);
        // The tap only records the intent; the test then builds the activity from that intent to
        // inspect its content.
        assertEquals(SettingsAboutActivity.class.getName(), about.getComponent().getClassName());
        SettingsAboutActivity aboutScreen = Robolectric.buildActivity(SettingsAboutActivity.class, about).setup().get();
        assertEquals("About", String.valueOf(aboutScreen.getSupportActionBar().getTitle()));
        TextView authors = aboutScreen.findViewById(R.id.settings_about_authors);
        TextView testers = aboutScreen.findViewById(R.id.settings_about_test_contrib);
        assertTrue(authors.isShown());
        // Only the start of each text is fixed, so names may follow the headings.
        assertTrue(authors.getText().toString().startsWith("Authors\nThe Obvivio team"));
        assertTrue(testers.getText().toString().startsWith("Testers and contributors"));

        tap(settings, "version_used_libs");
        Intent libs = nextScreen(settings);
        assertEquals(SettingsLibsActivity.class.getName(), libs.getComponent().getClassName());
        SettingsLibsActivity libsScreen = Robolectric.buildActivity(SettingsLibsActivity.class, libs).setup().get();
        // Idling lets the libraries fragment attach before it is looked up in R.id.framelayout.
        idle();
        assertEquals("Libraries", String.valueOf(libsScreen.getSupportActionBar().getTitle()));
        LibsSupportFragment fragment = (LibsSupportFragment) libsScreen.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        assertNotNull(fragment);
        assertTrue(fragment.getView().isShown());
        // The list is read in the background; then it names the libraries found in the app.
        RecyclerView shown = findRecycler(fragment.getView());
        // Polls until the adapter holds more than one item, once the background read has filled
        // the list.
        Device.waitFor(() -> shown.getAdapter().getItemCount() > 1);
        // texts reads only attached child views, so the library's entry must be among the rows
        // laid out on screen.
        assertTrue(texts(shown).contains("AboutLibraries"));
    }

    /** The texts of the text views inside view. */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // Any TextView subclass, such as a Button, is included; the texts are collected
        // depth-first, parents before children.
        if (view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(texts(group.getChildAt(i)));
        }
        return found;
    }

    /** The first list inside view. */
    static RecyclerView findRecycler(View view) {
        // Depth-first search that returns the first RecyclerView found, or null if there is none;
        // it does not look inside a RecyclerView it has already found.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void removeAdsWithoutPlayBillingLeavesAdsOn() throws Exception {
        SettingsActivity settings = openSettings();
        // The summary of the remove-ads row shows this offer while ads have not been removed.
        String offer = settings.getString(R.string.settings_purchase_no_removed_ads);
        assertEquals(offer, summary(settings, "purchase_remove_ads"));

        // No Play billing service here: the purchase never starts, whatever the billing client
        // answers (give it a moment to answer).
        tap(settings, "purchase_remove_ads");
        // Ten rounds of idling with 50 ms sleeps, about half a second, give the billing client's
        // callbacks from other threads time to post to the main thread and run.
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(50);
        }
        assertFalse(app.hasRemovedAds());
        // No purchase screen was started, and the summary still shows the offer.
        assertNull(nextScreen(settings));
        assertEquals(offer, summary(settings, "purchase_remove_ads"));

        // Reopened, the screen still offers the purchase.
        assertEquals(offer, summary(openSettings(), "purchase_remove_ads"));
    }
}
