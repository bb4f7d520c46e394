/*
 * Checks the settings jobs that reach the server, entering them the way a user does: from the game
 * list's navigation drawer, through SettingsActivity, into the personal, password and termination
 * screens and the picture menu. The helpers play the platform's part by hand: they build each
 * started activity from the intent the previous screen started, pause, stop, restart and destroy
 * activities in the order the back key causes, and pass results back up the chain. After each
 * action the tests wait for a toast or dialog, then compare the server's Account, the app's local
 * user and MyPreferences with the expected values. Server state is changed only inside
 * synchronized (server) blocks, and rows are laid out again after each return, so positions can be
 * read.
 */
package com.obvivio.mobile.lib;

import static com.obvivio.mobile.lib.SettingsTest.idle;
import static com.obvivio.mobile.lib.SettingsTest.nextScreen;
import static com.obvivio.mobile.lib.SettingsTest.summary;
import static com.obvivio.mobile.lib.SettingsTest.tap;
import static com.obvivio.mobile.lib.SettingsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageView;
import com.google.android.material.navigation.NavigationView;
import com.obvivio.mobile.server.Account;
import com.obvivio.mobile.server.GameServer;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;

/**
 * The settings jobs that talk to the game server: personal data, password, picture, account
 * termination. The settings are opened as a user opens them: from the game list's drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SettingsAccountTest {

    /**
     * Server state booted by Device; the tests read and change anna's account through it.
     */
    private State server;
    private Account anna;
    private MyDataApplication app;
    private MyPreferences preferences;
    /**
     * The controller is kept so the lifecycle of MainActivity can be driven by hand as screens
     * open and close.
     */
    private ActivityController<MainActivity> main;
    private GameListFragment list;
    /**
     * The game list's RecyclerView; row 0 holds the profile and the games follow from row 1.
     */
    private RecyclerView rows;
    /** What the drawer started for the settings, and what the last openFrom started. */
    private Intent settingsIntent, opened;

    /**
     * Only boots the device and resolves anna, the app and its preferences; each test starts
     * MainActivity itself, after any server changes it needs.
     */
    @Before
    public void setUp() throws Exception {
        Device.boot();
        server = Device.server();
        anna = server.account("anna");
        app = (MyDataApplication) RuntimeEnvironment.getApplication();
        preferences = app.getMyPreferences();
    }

    /** MainActivity for anna, whose login is saved, once its game list and board have loaded. */
    private void startMain() throws Exception {
        main = Device.openMain(anna);
        // The game list lives in a fragment tagged list inside MainActivity.
        list = (GameListFragment) main.get().getSupportFragmentManager().findFragmentByTag("list");
        rows = main.get().findViewById(R.id.game_recycler_view);
        // Robolectric does not lay out the list by itself, so rows have no view holders until this
        // runs.
        layOutRows();
    }

    private void layOutRows() {
        // A measure spec of 0 is UNSPECIFIED, so the list sizes to its content before the fixed
        // layout box is applied.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
    }

    /** The settings, opened from the drawer of the game list, which goes to the background. */
    private ActivityController<SettingsActivity> openSettings() {
        NavigationView navigation = main.get().findViewById(R.id.navigation_view);
        // Calls the drawer handler directly with the settings menu item, as a tap on that item
        // would.
        list.selectDrawerItem(navigation.getMenu().findItem(R.id.list_nav_menu_settings));
        settingsIntent = startedForResult(main.get());
        assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        // Pause the list, set up settings, then stop the list: the order in which Android hands
        // over from one screen to the next.
        main.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup();
        main.stop();
        // Lets whatever the settings screen posted while starting run before the test goes on.
        idle();
        return settings;
    }

    private String rowText(int position) {
        // Joins all texts of the row's views, so a test can look for a player name anywhere in the
        // row.
        return String.join("\n", texts(rows.findViewHolderForAdapterPosition(position).itemView));
    }

    /** What the screen started for a result (the started-activity queues of the device are shared). */
    private static Intent startedForResult(Activity screen) {
        // Robolectric records a started activity in two queues; taking it from both keeps a later
        // getNextStartedActivity or nextScreen from seeing this intent again.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(intent, shadowOf(screen).getNextStartedActivity());
        return intent;
    }

    /** Back from a screen to the game list, as the back key does. */
    private void backToList(ActivityController<? extends Activity> screen) {
        // finish, pause, restart and resume the list, then stop and destroy the screen: the order
        // a back key gives.
        screen.get().finish();
        screen.pause();
        main.restart().resume();
        screen.stop().destroy();
        idle();
        // The list may have rebound its rows on resume, so it is laid out again before rows are
        // read.
        layOutRows();
    }

    /** Waits for a toast with this text, then forgets the toasts shown so far. */
    private static void waitForToast(String text) throws InterruptedException {
        Device.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Resetting keeps a later wait for the same text from matching this toast.
        ShadowToast.reset();
    }

    /** Opens the screen a settings row starts, as SettingsActivity starts it. */
    private <T extends Activity> T openFrom(ActivityController<SettingsActivity> from, String key, Class<T> screen) {
        SettingsActivity settings = from.get();
        tap(settings, key);
        // Kept in opened, so a test can later return the screen's result to SettingsActivity for
        // this same intent.
        opened = startedForResult(settings);
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // The screen is built from the very intent SettingsActivity started, with the extras it
        // put there.
        T shown = Robolectric.buildActivity(screen, opened).setup().get();
        idle();
        return shown;
    }

    private static MaterialDialog materialDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the open input dialog and presses OK if the dialog lets one. */
    private static boolean enter(String text) {
        // Works on whatever MaterialDialog was shown last, so the caller must have just opened an
        // input dialog.
        MaterialDialog dialog = materialDialog();
        dialog.getInputEditText().setText(text);
        idle();
        // A disabled OK (input too short) leaves the dialog open; the caller has to dismiss it.
        if (!dialog.getActionButton(DialogAction.POSITIVE).isEnabled())
            return false;
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        return true;
    }

    /** Picks an entry of the open single-choice dialog and presses OK. */
    private static void pick(String label) {
        // Like the helper in RegisterTest, but on a dialog that is already open.
        MaterialDialog dialog = materialDialog();
        int position = dialog.getItems().indexOf(label);
        assertTrue(label, position >= 0);
        RecyclerView items = dialog.getRecyclerView();
        // Scrolling makes the row exist, so its view holder is not null.
        items.scrollToPosition(position);
        idle();
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void gameListOrderChangeResortsTheList() throws Exception {
        // A second game where it is anna's turn, with older activity than game 1 against bertil.
        synchronized (server) {
            // Created with anna to move; its activity time is moved back 2 × 3,600,000 = 7,200,000
            // ms, so it is older than the game against bertil.
            server.createGame(anna.id, server.account("cecilia").id, 1, 1, null, null).activityMillis -= 2 * 3600_000L;
        }
        startMain();
        // Before the change the older game against cecilia is on top, so the default order is not
        // latest activity first.
        assertTrue(rowText(1).contains("cecilia"));
        assertTrue(rowText(2).contains("bertil"));

        ActivityController<SettingsActivity> settings = openSettings();
        // Picks the new order in the settings list preference; the list applies it when it comes
        // back to the front.
        SettingsTest.choose(settings.get(), "game_list_order_you", "Latest activity first");
        backToList(settings);
        assertTrue(rowText(1).contains("bertil"));
        assertTrue(rowText(2).contains("cecilia"));
    }

    @Test
    public void personalDataIsEditedSentAndShown() throws Exception {
        startMain();
        // The personal screen is opened through SettingsActivity's own intent for the user_info
        // row.
        SettingsPersonalActivity personal = openFrom(openSettings(), "user_info", SettingsPersonalActivity.class);
        assertEquals("Personal details", String.valueOf(personal.getSupportActionBar().getTitle()));
        // The summaries show anna's current server profile before any change.
        assertEquals("Anna", summary(personal, "personal_first_name"));
        assertEquals("Andersson", summary(personal, "personal_last_name"));
        assertEquals("Female", summary(personal, "personal_gender"));
        assertEquals("1985", summary(personal, "personal_dob"));
        assertEquals("Stockholm", summary(personal, "personal_location"));
        assertEquals("anna@example.com", summary(personal, "personal_email"));

        tap(personal, "personal_first_name");
        // enter returns true only if OK was enabled and pressed, which sends the change.
        assertTrue(enter("Annika"));
        waitForToast("Your details have been saved.");
        assertEquals("Annika", anna.firstName);
        // The app's local user is updated as well as the server account.
        assertEquals("Annika", app.getLocalUser().getFirstName());
        assertEquals("Annika", summary(personal, "personal_first_name"));

        tap(personal, "personal_last_name");
        assertTrue(enter("Ek"));
        waitForToast("Your details have been saved.");
        assertEquals("Ek", anna.lastName);
        assertEquals("Ek", summary(personal, "personal_last_name"));

        tap(personal, "personal_gender");
        pick("Male");
        waitForToast("Your details have been saved.");
        // The picked label Male is expected as User.GENDER_MALE on the server.
        assertEquals(User.GENDER_MALE, anna.gender);
        assertEquals("Male", summary(personal, "personal_gender"));

        tap(personal, "personal_dob");
        pick("1990");
        waitForToast("Your details have been saved.");
        assertEquals(1990, anna.age);
        assertEquals("1990", summary(personal, "personal_dob"));

        tap(personal, "personal_location");
        pick("Uppsala");
        waitForToast("Your details have been saved.");
        // Uppsala is stored as location 3, and the local user gives back the label Uppsala.
        assertEquals(3, anna.location);
        assertEquals("Uppsala", app.getLocalUser().getLocationText());
        assertEquals("Uppsala", summary(personal, "personal_location"));

        tap(personal, "personal_email");
        assertTrue(enter("annika@example.org"));
        waitForToast("Your details have been saved.");
        assertEquals("annika@example.org", anna.email);
        assertEquals("annika@example.org", summary(personal, "personal_email"));
        // Each change sends the whole profile: the earlier changes stay.
        assertEquals("Annika", anna.firstName);
        assertEquals(1990, anna.age);
        assertEquals(User.GENDER_MALE, anna.gender);
    }

    @Test
    public void personalDataRefusedByDialogOrServerIsNotTaken() throws Exception {
        startMain();
        SettingsPersonalActivity personal = openFrom(openSettings(), "user_info", SettingsPersonalActivity.class);

        // Too short for the dialog: OK stays off, nothing is sent.
        tap(personal, "personal_first_name");
        // A single character keeps OK disabled, so nothing reaches the server.
        assertFalse(enter("A"));
        materialDialog().dismiss();
        assertEquals("Anna", anna.firstName);

        // The server refuses the address: its reason is shown, nothing changes here or there.
        tap(personal, "personal_email");
        assertTrue(enter("anna@nowhere"));
        // The toast text is the server's reason; the address stays unchanged on the server, in the
        // local user and in the summary.
        waitForToast("The e-mail address is not valid.");
        assertEquals("anna@example.com", anna.email);
        assertEquals("anna@example.com", app.getLocalUser().getEmail());
        assertEquals("anna@example.com", summary(personal, "personal_email"));

        // Another player's address, likewise.
        tap(personal, "personal_email");
        // The e-mail dialog opens with the e-mail address input type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                materialDialog().getInputEditText().getInputType());
        assertTrue(enter("bertil@example.com"));
        waitForToast("The e-mail address is already registered.");
        assertEquals("anna@example.com", anna.email);

        // A refusal without reasons: the general error.
        server.answerNext("update_profile.php", "{\"result\":false,\"list\":[]}");
        tap(personal, "personal_first_name");
        assertTrue(enter("Annika"));
        waitForToast(personal.getString(R.string.settings_personal_error));
        // Nothing is kept locally when the server refuses.
        assertEquals("Anna", app.getLocalUser().getFirstName());
    }

    @Test
    public void passwordChangeChecksFieldsThenStoresNewAuthKey() throws Exception {
        startMain();
        ActivityController<SettingsActivity> settings = openSettings();
        SettingsPasswordActivity screen = openFrom(settings, "user_password", SettingsPasswordActivity.class);
        assertEquals("Change password", String.valueOf(screen.getSupportActionBar().getTitle()));
        EditText current = screen.findViewById(R.id.input_current);
        EditText fresh = screen.findViewById(R.id.input_new);
        EditText repeat = screen.findViewById(R.id.input_repeat);
        // Kept so the test can show the key changes once the new password is taken.
        String oldKey = anna.authKey;

        // Short values and a mismatch are refused in the fields; nothing is sent.
        current.setText("anna123");
        fresh.setText("ab");
        repeat.setText("ab");
        screen.findViewById(R.id.btn_commit).performClick();
        // Both new-password fields are flagged because 2 characters is under the 3-character
        // minimum.
        assertEquals("At least 3 characters", String.valueOf(fresh.getError()));
        assertEquals("At least 3 characters", String.valueOf(repeat.getError()));
        // The current password is long enough, so it gets no error.
        assertNull(current.getError());
        fresh.setText("secret1");
        repeat.setText("secret2");
        screen.findViewById(R.id.btn_commit).performClick();
        assertEquals("The passwords do not match.", String.valueOf(fresh.getError()));
        assertEquals("The passwords do not match.", String.valueOf(repeat.getError()));
        // Idling runs anything the tap posted; the server password still being anna123 shows
        // nothing was sent.
        idle();
        assertEquals("anna123", anna.password);

        // A wrong current password: the server says so, the screen stays.
        current.setText("wrong-password");
        repeat.setText("secret1");
        screen.findViewById(R.id.btn_commit).performClick();
        // With matching new passwords the field error clears and the request goes out.
        assertNull(fresh.getError());
        waitForToast("The current password is wrong.");
        assertFalse(screen.isFinishing());
        assertEquals("anna123", anna.password);
        // The typed current password must not appear as plain text in the recorded query.
        assertFalse(server.lastQuery("update_pwd_with_current.php").contains("wrong-password"));

        // A refusal without reasons: the general error.
        server.answerNext("update_pwd_with_current.php", "{\"result\":false,\"code\":\"invalid_password\",\"list\":[]}");
        screen.findViewById(R.id.btn_commit).performClick();
        waitForToast(screen.getString(R.string.settings_password_error));
        assertFalse(screen.isFinishing());

        current.setText("anna123");
        screen.findViewById(R.id.btn_commit).performClick();
        // On success the screen finishes itself; the toast is read after that.
        Device.waitFor(screen::isFinishing);
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        assertEquals("secret1", anna.password);
        // A successful change gets a new auth key from the server, and the app stores it and the
        // new password.
        assertNotEquals(oldKey, anna.authKey);
        assertEquals(anna.authKey, preferences.getAuthKey());
        assertEquals("secret1", preferences.getPassword());

        // Back in the list, the next request goes with the new key and is answered.
        backToList(settings);
        NavigationView navigation = main.get().findViewById(R.id.navigation_view);
        list.selectDrawerItem(navigation.getMenu().findItem(R.id.list_nav_menu_rules));
        // Waits for the rules page to be started, or for the list to give up, whichever comes
        // first.
        Device.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null || main.get().isFinishing());
        assertTrue(nextScreen(main.get()).getDataString().endsWith("rules.html"));
        // Still logged in after a request with the new key, so the server accepted it.
        assertTrue(preferences.isAuthenticated());
    }

    @Test
    public void terminationAsksPasswordThenClosesEveryScreenAndForgetsLogin() throws Exception {
        startMain();
        ActivityController<SettingsActivity> settings = openSettings();
        SettingsTeminateActivity screen = openFrom(settings, "user_terminate", SettingsTeminateActivity.class);
        assertEquals("Delete account", String.valueOf(screen.getSupportActionBar().getTitle()));
        EditText password = screen.findViewById(R.id.input_current);

        // Two characters are refused in the field before any request.
        password.setText("ab");
        screen.findViewById(R.id.btn_commit).performClick();
        assertEquals("At least 3 characters", String.valueOf(password.getError()));

        password.setText("wrong-password");
        screen.findViewById(R.id.btn_commit).performClick();
        waitForToast("The password is wrong.");
        // After a wrong password the field is emptied and the screen stays open.
        assertEquals("", password.getText().toString());
        assertFalse(screen.isFinishing());
        assertFalse(anna.terminated);
        assertTrue(preferences.isAuthenticated());

        server.answerNext("update_pwd_with_current.php", "{\"result\":false,\"code\":\"refused\",\"list\":[]}");
        password.setText("anna123");
        screen.findViewById(R.id.btn_commit).performClick();
        // The termination screen shows its own general error and stays open; the account is not
        // terminated.
        waitForToast(screen.getString(R.string.settings_terminate_error));
        assertFalse(screen.isFinishing());
        assertFalse(anna.terminated);

        screen.findViewById(R.id.btn_commit).performClick();
        Device.waitFor(screen::isFinishing);
        assertEquals("Your account has been deleted.", ShadowToast.getTextOfLatestToast());
        // Only this last attempt terminates the account and clears the saved login.
        assertTrue(anna.terminated);
        assertFalse(preferences.isAuthenticated());

        // "Finish all" goes back through the settings to the game list: every screen closes.
        assertEquals(MyActivity.FINISH_ALL, shadowOf(screen).getResultCode());
        // Robolectric does not pass results between built activities, so the termination result is
        // delivered to settings by hand, for the intent that opened the screen.
        shadowOf(settings.get()).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        // Settings reacts to FINISH_ALL by finishing and passing FINISH_ALL on to the screen that
        // opened it.
        assertTrue(settings.get().isFinishing());
        assertEquals(MyActivity.FINISH_ALL, shadowOf(settings.get()).getResultCode());
        // Delivered to the list for the intent that started the settings; the list then finishes
        // too.
        shadowOf(main.get()).receiveResult(settingsIntent, MyActivity.FINISH_ALL, shadowOf(settings.get()).getResultIntent());
        idle();
        assertTrue(main.get().isFinishing());
    }

    // ---- profile picture ----

    /** A picture in the device's storage, as a gallery would hand it out. */
    private Uri galleryPicture() throws Exception {
        // A 300 × 300 picture filled with opaque red, so the centre of any crop is known to be
        // red.
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFFFF0000);
        File file = new File(app.getFilesDir(), "red.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; compress returns false if writing failed.
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        // A file URI, as a gallery pick would hand back.
        return Uri.fromFile(file);
    }

    /** Taps the picture row and an entry of the menu it opens. */
    private static void pictureMenu(SettingsActivity settings, String entry) {
        tap(settings, "user_profile_picture");
        // The picture row opens a platform AlertDialog with a plain list of entries.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                // performItemClick runs the list's click listener for the entry with a freshly
                // made row view.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        // Fails if no entry matches the exact text.
        throw new AssertionError("no menu entry " + entry);
    }

    /** The avatar the profile row of the game list shows, once Picasso has put one there. */
    private Bitmap shownAvatar() throws InterruptedException {
        // Row 0 is the profile row at the top of the game list.
        ImageView view = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.game_list_row_profile_img);
        // Picasso hands finished images to the main thread in batches, 200 ms after they are done,
        // timed by the device clock: let the clock run while waiting.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives Picasso's background thread time to decode while the device
            // clock is advanced.
            Thread.sleep(50);
        }
        assertNotNull("no avatar shown", view.getDrawable());
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Whether the profile row shows the uploaded picture: a circle cut from the 90 x 110 crop is
     * 90 px wide, the default avatars are 96 px.
     */
    private static boolean showsUploadedPicture(Bitmap avatar) {
        // Only the width is checked: 90 for an uploaded crop, 96 for a default avatar.
        return avatar.getWidth() == 90;
    }

    /** Picks a file in the chooser the picture menu opened, and lets the cropper answer. */
    private static Uri pickAndCrop(SettingsActivity settings, Uri picked) {
        // The picture menu first starts a chooser for a result.
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Answers the chooser with the picked URI, which the settings screen passes on to the
        // cropper.
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        ShadowActivity.IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The cropper is really built from the settings screen's intent, so its result code and
        // intent are the real outcome for that file.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper's own result is handed back to settings, which then uploads or reports a
        // failure.
        shadowOf(settings).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        CropImageView.CropResult result = CropImage.getActivityResult(shadowOf(cropper).getResultIntent());
        // null when the cropper returned no crop result, as with a file that cannot be read.
        return result == null ? null : result.getUri();
    }

    @Test
    public void pictureIsPickedCroppedUploadedAndRemoved() throws Exception {
        startMain();
        // Before the upload the profile row shows a default avatar.
        assertFalse(showsUploadedPicture(shownAvatar()));
        ActivityController<SettingsActivity> settings = openSettings();

        pictureMenu(settings.get(), "Upload new picture");
        Uri cropped = pickAndCrop(settings.get(), galleryPicture());
        // Waits for the upload to finish, shown by the androidx AlertDialog that reports it.
        Device.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Profile picture uploaded", ((TextView) done.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertNotNull(((ImageView) done.findViewById(R.id.dialog_profile_upload_profile_image_view)).getDrawable());
        // The app deletes its local cropped file once the upload is done.
        assertFalse("the cropped file is deleted", new File(cropped.getPath()).exists());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The server got the red picture cropped to 90 x 110 (multipart JPEG) and serves it as anna's avatar.
        assertTrue(anna.avatar.endsWith(".jpg"));
        Bitmap stored;
        // Fetches the avatar from the server under the avatar URL followed by the stored file
        // name.
        try (InputStream in = new URL(app.getString(R.string.url_avatar) + anna.avatar).openStream()) {
            stored = BitmapFactory.decodeStream(in);
        }
        assertEquals(90, stored.getWidth());
        assertEquals(110, stored.getHeight());
        // (45, 55) is the centre of the 90 × 110 image; limits of 240 and 16 leave room for JPEG
        // loss while still requiring red.
        int centre = stored.getPixel(45, 55);
        assertTrue(Color.red(centre) > 240 && Color.green(centre) < 16 && Color.blue(centre) < 16);
        // The local user learns the new avatar name asynchronously, so the test waits before going
        // back.
        Device.waitFor(() -> anna.avatar.equals(app.getLocalUser().getAvatar()));
        backToList(settings);
        assertTrue(showsUploadedPicture(shownAvatar()));

        settings = openSettings();
        pictureMenu(settings.get(), "Remove picture");
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove your profile picture?", ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Profile picture removed.");
        // Removal leaves an empty avatar name on the server, and the list goes back to a default
        // avatar.
        assertEquals("", anna.avatar);
        backToList(settings);
        assertFalse(showsUploadedPicture(shownAvatar()));
    }

    @Test
    public void pictureNotPickedNotReadableOrRemovalDeclinedChangesNothing() throws Exception {
        synchronized (server) {
            // A known avatar name, so any upload or removal would show as a change.
            anna.avatar = "kept.jpg";
        }
        startMain();
        SettingsActivity settings = openSettings().get();

        // The chooser closed without a pick: no cropper, no upload.
        pictureMenu(settings, "Upload new picture");
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        // A cancelled chooser returns no data.
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        idle();
        // No cropper was started after the cancel.
        assertNull(shadowOf(settings).getNextStartedActivityForResult());

        // A picked file that cannot be read (gone meanwhile): the cropper fails, the app says so
        // and sends nothing.
        pictureMenu(settings, "Upload new picture");
        // The file was never written, so the cropper has nothing to read and returns no crop.
        assertNull(pickAndCrop(settings, Uri.fromFile(new File(app.getFilesDir(), "gone.jpg"))));
        waitForToast("The upload failed.");
        assertEquals("kept.jpg", anna.avatar);

        // Removal answered with No.
        pictureMenu(settings, "Remove picture");
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button answers No; the dialog must close and no request go out.
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(question.isShowing());
        // Real time for a request that might still be running, then idling to let its reply land
        // before the final check.
        Thread.sleep(300);
        idle();
        assertEquals("kept.jpg", anna.avatar);
    }

    @Test
    public void unreachableServerLeavesEverythingAsItWas() throws Exception {
        startMain();
        ActivityController<SettingsActivity> settings = openSettings();
        // Saved before the server stops, to show a failed password change keeps the old key.
        String key = preferences.getAuthKey();
        // From here on no request gets an answer, so every job must report its failure and keep
        // the old values.
        GameServer.stop();

        pictureMenu(settings.get(), "Upload new picture");
        Uri cropped = pickAndCrop(settings.get(), galleryPicture());
        waitForToast("The upload failed.");
        // The cropped file is deleted even when the upload fails.
        assertFalse("the cropped file is deleted", new File(cropped.getPath()).exists());

        // Each screen in turn, as the user opens it from the settings.
        SettingsPersonalActivity personal = openFrom(settings, "user_info", SettingsPersonalActivity.class);
        tap(personal, "personal_first_name");
        assertTrue(enter("Annika"));
        // The failure message differs from the server-refusal one, and the first name stays Anna
        // locally.
        waitForToast("Your details could not be saved.");
        assertEquals("Anna", app.getLocalUser().getFirstName());
        assertEquals("Anna", summary(personal, "personal_first_name"));

        SettingsPasswordActivity password = openFrom(settings, "user_password", SettingsPasswordActivity.class);
        ((EditText) password.findViewById(R.id.input_current)).setText("anna123");
        ((EditText) password.findViewById(R.id.input_new)).setText("secret1");
        ((EditText) password.findViewById(R.id.input_repeat)).setText("secret1");
        password.findViewById(R.id.btn_commit).performClick();
        waitForToast("The password could not be changed.");
        assertFalse(password.isFinishing());
        // Neither the auth key nor the saved password changes.
        assertEquals(key, preferences.getAuthKey());
        assertEquals("anna123", preferences.getPassword());

        SettingsTeminateActivity terminate = openFrom(settings, "user_terminate", SettingsTeminateActivity.class);
        ((EditText) terminate.findViewById(R.id.input_current)).setText("anna123");
        terminate.findViewById(R.id.btn_commit).performClick();
        waitForToast("The account could not be deleted.");
        assertFalse(terminate.isFinishing());
        // The screen stays and the login is kept when the termination cannot reach the server.
        assertTrue(preferences.isAuthenticated());
    }
}
