/*
 * Drives sign-up and Facebook log-in end to end through AuthenticatorActivity and
 * RegisterActivity, then checks what the in-process server recorded and what MyPreferences saved.
 * Each test taps real views, and the helpers at the bottom play the user's part: pressing the
 * intro's Next button, answering dialogs, picking list entries and hand-delivering activity
 * results, because Robolectric does not pass results between activities built separately.
 * Asynchronous server replies are awaited with Device.waitFor or by idling the main looper.
 * Snackbars are found by walking the view tree, and each one is let go before the next check, so
 * an old message cannot satisfy a new assertion.
 */
package com.obvivio.mobile.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.obvivio.mobile.server.Account;
import com.obvivio.mobile.server.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Sign-up from the login screen and log-in with Facebook, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The server state from Device after boot; tests read accounts from it and queue canned
     * replies on it.
     */
    private State server;

    /**
     * Device.boot must run before Device.server so every test starts from the same server accounts
     * and an empty app state.
     */
    @Before
    public void setUp() throws Exception {
        Device.boot();
        server = Device.server();
    }

    @Test
    public void signUpFromLoginScreenRegistersAndLogsIn() throws Exception {
        // The login screen's sign-up link only starts RegisterActivity for a result; the test
        // takes that intent and builds the activity itself.
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
        login.findViewById(R.id.link_signup).performClick();
        Intent signup = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), signup.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signup).setup().get();

        // Moves past the intro slide, so the privacy-policy slide and its checkbox are shown.
        next(register); // intro
        ((CheckBox) register.findViewById(R.id.fragment_register_privacy_policy_accept)).setChecked(true);
        next(register);

        ((EditText) register.findViewById(R.id.input_email)).setText("david@example.com");
        // The e-mail slide asks for confirmation and checks the address with the server before the
        // choices slide is added.
        confirmEmail(register);
        // The gender field exists only once the server has accepted the address, so the test waits
        // for it rather than for a fixed time.
        Device.waitFor(() -> register.findViewById(R.id.layout_gender) != null);

        // Each choice is made through the picker dialog, so the stored numbers come from the app's
        // own label-to-value mapping.
        pick(register.findViewById(R.id.layout_gender), "Female");
        pick(register.findViewById(R.id.layout_location), "Uppsala");
        pick(register.findViewById(R.id.layout_age), "1990");
        next(register);

        ((EditText) register.findViewById(R.id.input_first_name)).setText("David");
        ((EditText) register.findViewById(R.id.input_last_name)).setText("Dahl");
        next(register);

        ((EditText) register.findViewById(R.id.input_handle)).setText("david");
        ((EditText) register.findViewById(R.id.input_password)).setText("david123");
        next(register);
        // RegisterActivity finishes itself once register.php succeeds; the result code is read
        // only after that.
        Device.waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        Account david = server.account("david");
        assertNotNull(david);
        assertEquals("david123", david.password);
        // The account holds the typed password, yet the recorded register.php query must not
        // contain it as plain text.
        assertFalse(server.lastQuery("register.php").contains("david123"));
        assertEquals("david@example.com", david.email);
        assertEquals("David", david.firstName);
        assertEquals("Dahl", david.lastName);
        // The picked labels arrive as numbers: Female is expected as 2, Uppsala as 3, and the year
        // of birth is stored as the age field unchanged.
        assertEquals(2, david.gender);
        assertEquals(3, david.location);
        assertEquals(1990, david.age);

        // Hands the RESULT_OK back to the login screen as the platform would, which makes it log
        // in with the new account and open MainActivity.
        shadowOf(login).receiveResult(signup, Activity.RESULT_OK, null);
        Device.waitFor(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MyPreferences preferences = ((MyDataApplication) login.getApplication()).getMyPreferences();
        assertTrue(preferences.isAuthenticated());
        // The saved user id and auth key must be exactly the ones the server gave the new account.
        assertEquals(david.id, preferences.getLocalUserId());
        assertEquals(david.authKey, preferences.getAuthKey());
    }

    @Test
    public void everySlideRefusesWhatItMust() throws Exception {
        server.addAccount("taken", "taken123");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("hasData", false)).setup().get();
        // A short (Facebook) registration made meanwhile has its slides at other positions.
        Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("hasData", true)).setup();
        // Leaves the intro; the next tap on Next must not leave the policy slide while its box is
        // unticked.
        next(register);

        // The privacy policy holds until its box is ticked.
        next(register);
        // The checkbox is still found, which shows the slide did not move on.
        CheckBox accept = register.findViewById(R.id.fragment_register_privacy_policy_accept);
        assertNotNull(accept);
        accept.setChecked(true);
        next(register);

        // E-mail: too short, then what the server refuses (not valid, already used).
        EditText email = register.findViewById(R.id.input_email);
        email.setText("ab");
        next(register);
        assertSnackbar(register, "Email must be at least 3 characters");
        // A too-short address is refused before any question is asked, so no confirmation dialog
        // has been shown.
        assertNull(ShadowDialog.getLatestDialog());
        email.setText("not-an-address");
        confirmEmail(register);
        assertSnackbar(register, register.getString(R.string.register_email_incorrect));
        email.setText("taken@example.com");
        confirmEmail(register);
        assertSnackbar(register, register.getString(R.string.register_email_taken));
        // After the server refuses a used address the e-mail slide is still on screen.
        assertNotNull(register.findViewById(R.id.input_email));
        email.setText("erik@example.com");
        confirmEmail(register);
        Device.waitFor(() -> register.findViewById(R.id.layout_gender) != null);

        // Match: each choice is asked for, in order.
        next(register);
        // With nothing picked, Next names the first missing choice; each pick moves the complaint
        // on to the next field, in the order gender, location, year.
        assertSnackbar(register, register.getString(R.string.register_match_gender_select));
        pick(register.findViewById(R.id.layout_gender), "Male");
        next(register);
        assertSnackbar(register, register.getString(R.string.register_match_location_select));
        pick(register.findViewById(R.id.layout_location), "Gotland");
        next(register);
        assertSnackbar(register, register.getString(R.string.register_match_yob_select));
        pick(register.findViewById(R.id.layout_age), "1975");
        next(register);

        // Names: at least 2 characters each.
        EditText first = register.findViewById(R.id.input_first_name);
        first.setText("E");
        ((EditText) register.findViewById(R.id.input_last_name)).setText("Ek");
        next(register);
        assertSnackbar(register, "First name must be at least 2 characters");
        first.setText("Erik");
        next(register);

        // Handle 3..12 and password 3..50; then the server's own refusal (a taken handle).
        EditText handle = register.findViewById(R.id.input_handle);
        EditText password = register.findViewById(R.id.input_password);
        // Thirteen characters, one over the 12-character limit for a handle.
        handle.setText("erikerikerike");
        password.setText("erik123");
        next(register);
        assertSnackbar(register, "Username must be at most 12 characters");
        handle.setText("erik");
        // Two characters, one under the 3-character minimum for a password.
        password.setText("er");
        next(register);
        assertSnackbar(register, "Password must be at least 3 characters");
        handle.setText("taken");
        password.setText("erik123");
        next(register);
        // The handle refusal comes from the server asynchronously and quotes the handle, so the
        // test waits for that exact text.
        Device.waitFor(() -> snackbars(register).contains("The handle taken is taken."));
        assertFalse(register.isFinishing());
        // A refused registration must leave no account behind on the server.
        assertNull(server.account("erik"));

        // A refusal without reasons: the general error.
        server.answerNext("register.php", "{\"result\":false,\"list\":[]}");
        handle.setText("erik");
        next(register);
        assertSnackbar(register, register.getString(R.string.net_error));
        assertFalse(register.isFinishing());
    }

    @Test
    public void facebookNewUserRegistersThroughShortFlowAndLogsIn() throws Exception {
        // Sets what the server returns for this Facebook token, with no account of its own yet.
        server.setFacebookProfile("token-erik", "Erik", "Ek", "erik@example.com");
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();

        Intent facebook = tapFacebook(login);
        answer(login, facebook, Activity.RESULT_OK,
                LoginClient.Result.createTokenResult(request(facebook), token("token-erik")));
        // The login screen asks the server about the token first, so RegisterActivity is started
        // only after that reply; the test waits for it.
        Device.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent signup = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), signup.getComponent().getClassName());
        // hasData true selects the short registration, and the names and address from Facebook
        // ride along as extras.
        assertTrue(signup.getBooleanExtra("hasData", false));
        assertEquals("Erik", signup.getStringExtra("first_name"));
        assertEquals("Ek", signup.getStringExtra("last_name"));
        assertEquals("erik@example.com", signup.getStringExtra("email"));

        // The short registration: intro, privacy policy, choices, handle and password.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signup).setup().get();
        // No e-mail or name slides appear in the short flow, so the second Next after the policy
        // lands straight on the choices.
        next(register);
        ((CheckBox) register.findViewById(R.id.fragment_register_privacy_policy_accept)).setChecked(true);
        next(register);
        pick(register.findViewById(R.id.layout_gender), "Male");
        pick(register.findViewById(R.id.layout_location), "Stockholm");
        pick(register.findViewById(R.id.layout_age), "1980");
        next(register);
        ((EditText) register.findViewById(R.id.input_handle)).setText("erik");
        ((EditText) register.findViewById(R.id.input_password)).setText("erik123");
        next(register);
        Device.waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        Account erik = server.account("erik");
        assertEquals("Erik", erik.firstName);
        assertEquals("Ek", erik.lastName);
        assertEquals("erik@example.com", erik.email);
        // Male and Stockholm are expected to be stored as 1 each.
        assertEquals(1, erik.gender);
        assertEquals(1, erik.location);
        assertEquals(1980, erik.age);

        shadowOf(login).receiveResult(signup, Activity.RESULT_OK, null);
        Device.waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        MyPreferences preferences = ((MyDataApplication) login.getApplication()).getMyPreferences();
        assertTrue(preferences.isAuthenticated());
        assertEquals(erik.id, preferences.getLocalUserId());
        assertEquals(erik.authKey, preferences.getAuthKey());
    }

    @Test
    public void facebookKnownAccountLogsInDirectly() throws Exception {
        // anna already exists on the server; her Facebook profile uses the same address, so no
        // registration is needed.
        Account anna = server.account("anna");
        server.setFacebookProfile("token-anna", "Anna", "Andersson", anna.email);
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();

        Intent facebook = tapFacebook(login);
        answer(login, facebook, Activity.RESULT_OK,
                LoginClient.Result.createTokenResult(request(facebook), token("token-anna")));
        // The known account logs in at once: the login screen finishes and opens MainActivity
        // without RegisterActivity.
        Device.waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        MyPreferences preferences = ((MyDataApplication) login.getApplication()).getMyPreferences();
        assertTrue(preferences.isAuthenticated());
        assertEquals(anna.id, preferences.getLocalUserId());
        assertEquals(anna.authKey, preferences.getAuthKey());
        // After the server log-in the Facebook session is not kept as the current access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void facebookCancelErrorAndDeclinedPermissionStayOnLoginScreen() throws Exception {
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();

        // Cancelled: the buttons come back, nothing is shown.
        Intent facebook = tapFacebook(login);
        // Tapping Facebook disables the login buttons until the outcome arrives.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        answer(login, facebook, Activity.RESULT_CANCELED,
                LoginClient.Result.createCancelResult(request(facebook), "User canceled log in."));
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertTrue(login.findViewById(R.id.btn_facebook_login).isEnabled());
        assertNull(ShadowDialog.getLatestDialog());

        // Facebook's error: the network error message.
        facebook = tapFacebook(login);
        answer(login, facebook, Activity.RESULT_OK,
                LoginClient.Result.createErrorResult(request(facebook), "Login failed", null));
        // A Facebook error result arrives with RESULT_OK yet must show the network error dialog
        // and enable the buttons again.
        assertEquals(login.getString(R.string.net_error), dialogMessage());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());

        // The e-mail permission declined: logged out again and told why; the server is not asked.
        ShadowDialog.getLatestDialog().dismiss();
        facebook = tapFacebook(login);
        // The token lists email among the declined permissions, which the app must treat as a
        // refusal.
        answer(login, facebook, Activity.RESULT_OK, LoginClient.Result.createTokenResult(request(facebook),
                new AccessToken("token-declined", login.getString(R.string.facebook_app_id), "10001",
                        List.of("public_profile"), List.of("email"), null, AccessTokenSource.WEB_VIEW,
                        null, null, null)));
        assertEquals(login.getString(R.string.login_permissions_required), dialogMessage());
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        // No activity was started, which shows the server was never asked about the declined
        // token.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    // ---- helpers ----

    /** Taps the intro's Next (or Done) button. */
    private static void next(Activity intro) {
        // Searches every button in the window in tree order and taps the first labelled Next or
        // Done; the match is on the English labels.
        for (Button button : buttons(intro.getWindow().getDecorView())) {
            String text = button.getText().toString();
            if (text.equals("Next") || text.equals("Done")) {
                button.performClick();
                // Idling runs the click handler and any slide change it posts before the caller
                // checks the screen.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no Next button");
    }

    /** Next on the e-mail slide, Yes in its question, and the server's answer. */
    private static void confirmEmail(RegisterActivity register) throws Exception {
        next(register);
        // The Next tap has just opened the confirmation question, so it is the latest dialog.
        Dialog question = ShadowDialog.getLatestDialog();
        ((AlertDialog) question).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the server check has finished: either the latest dialog is no progress
        // dialog or it has closed.
        Device.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The texts of the snackbars on screen. */
    private static List<String> snackbars(Activity activity) {
        // Collects from the decor view, so snackbars attached anywhere in the window are found.
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Depth-first walk that adds the text of every view carrying the Material snackbar text id.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The snackbar with this text comes up (earlier ones are let go first). */
    private static void assertSnackbar(Activity activity, String text) {
        // Runs the device clock in 100 ms steps, at most 100 of them (10 s of device time), until
        // the text shows up.
        for (int i = 0; i < 100 && !snackbars(activity).contains(text); i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The failure message lists the snackbars that were on screen.
        assertTrue(snackbars(activity) + " lacks " + text, snackbars(activity).contains(text));
        // Let it go, so the next message is a new snackbar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Taps the Facebook button: the SDK starts its log-in activity for a result. */
    private static Intent tapFacebook(AuthenticatorActivity login) {
        // The Facebook SDK reacts to the button by starting its own activity for a result.
        login.findViewById(R.id.btn_facebook_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent facebook = shadowOf(login).getNextStartedActivity();
        // Only FacebookActivity is accepted here; the returned intent is what answer later replies
        // to.
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        return facebook;
    }

    /** The log-in request the SDK handed its activity. */
    private static LoginClient.Request request(Intent facebook) {
        // The SDK puts the request in a nested bundle under these keys.
        Bundle bundle = facebook.getBundleExtra(LoginFragment.REQUEST_KEY);
        // Without the SDK's class loader the nested bundle could not unparcel LoginClient.Request.
        bundle.setClassLoader(LoginClient.Request.class.getClassLoader());
        return bundle.getParcelable(LoginFragment.EXTRA_REQUEST);
    }

    /** Facebook's activity returns its outcome, as its LoginFragment does. */
    private static void answer(AuthenticatorActivity login, Intent facebook, int resultCode, LoginClient.Result result) {
        // Wraps the result under RESULT_KEY, where the SDK's result handling looks for it.
        Bundle bundle = new Bundle();
        bundle.putParcelable(LoginFragment.RESULT_KEY, result);
        shadowOf(login).receiveResult(facebook, resultCode, new Intent().putExtras(bundle));
        // Idling lets the login screen act on the result, including any server call it posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A token that grants both permissions asked for. */
    private static AccessToken token(String token) {
        // Expires 60 days from now: 60 × 24 × 3,600,000 ms = 5,184,000,000 ms, more than an int
        // holds, hence the long literal. The second list, the declined permissions, is null.
        Date now = new Date();
        return new AccessToken(token, RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id), "10001",
                List.of("email", "public_profile"), null, null, AccessTokenSource.WEB_VIEW,
                new Date(now.getTime() + 60L * 24 * 3600_000), now, null);
    }

    /**
     * Returns the message of the latest dialog, failing if there is none or it is no longer
     * showing.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Recursive collection of every Button under the view, parents before their children.
     */
    private static List<Button> buttons(View view) {
        List<Button> found = new ArrayList<>();
        if (view instanceof Button) found.add((Button) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(buttons(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    /** Opens a picker, scrolls to the item, taps it and then OK, as a user does. */
    private static void pick(View field, String item) {
        // Clicking the field opens a MaterialDialog list; idling lets it show.
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Fails with the item text if the picker does not offer that label.
        int index = dialog.getItems().indexOf(item);
        assertTrue(item, index >= 0);
        RecyclerView list = dialog.getRecyclerView();
        // Scrolling first makes the RecyclerView create the row; findViewHolderForAdapterPosition
        // returns null for rows not laid out.
        list.scrollToPosition(index);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(index);
        assertNotNull("row " + item + " not shown", row);
        row.itemView.performClick();
        // Tapping a row only selects it; the positive button confirms, and the dialog must then
        // close.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
