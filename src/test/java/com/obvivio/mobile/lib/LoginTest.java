/*
 * Drives the login screen and the forgotten-password screen under Robolectric, against the server
 * State that Device hands out after boot. Each test first enters input that the screen rejects by
 * itself, and checks that nothing reaches the next step: no started activity, no mail. Then it
 * enters input the server judges, and waits with Device.waitFor because the answer arrives later
 * than a click. setUp boots Device before asking it for the server, and keeps that State for the
 * assertions.
 */
package com.obvivio.mobile.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivio.mobile.server.Account;
import com.obvivio.mobile.server.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in and the forgotten password, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Server-side state the assertions read: accounts, the last query to a script, and the last
     * mail sent.
     */
    private State server;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        server = Device.server();
    }

    @Test
    public void logInChecksFieldsThenServer() throws Exception {
        // setup() runs the activity through create, start and resume, so its views exist and can
        // be clicked.
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
        EditText handle = login.findViewById(R.id.input_handle);
        EditText password = login.findViewById(R.id.input_password);

        // A one-letter handle fails the screen's own check: an error is set on the field and no
        // MainActivity is started.
        handle.setText("a");
        password.setText("anna123");
        login.findViewById(R.id.btn_login).performClick();
        assertNotNull(handle.getError());
        assertNull(shadowOf(login).getNextStartedActivity());

        handle.setText("anna");
        password.setText("wrong-password");
        login.findViewById(R.id.btn_login).performClick();
        // The server's refusal shows only as a toast, so the test waits on that text, not on a
        // fixed idle.
        Device.waitFor(() -> "Wrong handle or password.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(login).getNextStartedActivity());

        password.setText("anna123");
        login.findViewById(R.id.btn_login).performClick();
        // A successful login finishes the screen, and only then is the started intent read.
        Device.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The preferences must hold exactly the id and key the server has for anna, since later
        // calls are signed with them.
        Account anna = server.account("anna");
        MyPreferences preferences = ((MyDataApplication) login.getApplication()).getMyPreferences();
        assertTrue(preferences.isAuthenticated());
        assertEquals(anna.id, preferences.getLocalUserId());
        assertEquals(anna.authKey, preferences.getAuthKey());
        // The password went in the request's body, not in its URL.
        assertFalse(server.lastQuery("login.php").contains("anna123"));
    }

    @Test
    public void forgottenPasswordChecksEmailThenServer() throws Exception {
        EmailPwdActivity screen = Robolectric.buildActivity(EmailPwdActivity.class).setup().get();
        EditText email = screen.findViewById(R.id.input_email);

        // "a@" fails the local email check: a snackbar appears once the looper has run, and the
        // server sends no mail.
        email.setText("a@");
        screen.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(snackbar);
        assertNull(server.lastMail());

        email.setText(server.account("anna").email);
        screen.findViewById(R.id.btn_send).performClick();
        // The server's answer comes as an AlertDialog, so the mail is checked only after the
        // dialog shows.
        Device.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNotNull(server.lastMail());
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's neutral button closes the screen; idling lets that click run before
        // isFinishing is read.
        answer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
