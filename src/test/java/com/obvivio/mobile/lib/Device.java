/*
 * Shared setup for the screen tests. boot registers content providers from the manifest that
 * Robolectric leaves out, and server starts the local game server on the port of the app's
 * configured address and resets it. savedLogin writes a logged-in player into the app's
 * preferences; openMain adds the building of MainActivity and waits for its first loads. waitFor
 * is how tests wait for answers from the server's threads: it alternates draining the main looper
 * with short sleeps.
 */
package com.obvivio.mobile.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.obvivio.mobile.server.Account;
import com.obvivio.mobile.server.GameServer;
import com.obvivio.mobile.server.State;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * What a device does before the app's first screen that Robolectric leaves out: it starts the
 * content providers of the manifest (Facebook's SDK and Picasso initialise themselves in them).
 * Also starts the stand-in game server where R.string.server points, and waits for its answers.
 */
final class Device {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Device() {
    }

    static void boot() {
        // The authorities must match those the manifest declares for the app's package; each
        // provider's onCreate runs here.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.obvivio.mobile.se.free.FacebookInitProvider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.obvivio.mobile.se.free.com.squareup.picasso");
    }

    /** The game server on this machine, where R.string.server points, in its seeded state. */
    static State server() throws IOException {
        // Only the port is taken from R.string.server, so that the app's requests reach this
        // server. reset then restores the seeded state.
        GameServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server)).getPort());
        GameServer.reset();
        return GameServer.state();
    }

    /**
     * Stores a login as AuthenticatorActivity does after the server accepted it, with the privacy
     * policy that MainActivity shows once seen at an earlier start.
     */
    static void savedLogin(Account account) {
        MyPreferences preferences = ((MyDataApplication) RuntimeEnvironment.getApplication()).getMyPreferences();
        preferences.setHandle(account.handle);
        preferences.setPassword(account.password);
        preferences.setAuthenticated(true);
        preferences.setLocalUserId(account.id);
        preferences.setAuthKey(account.authKey);
        // Marking the policy as seen keeps MainActivity from showing it again at start.
        preferences.setDisplayedPrivacyPolicy();
        preferences.apply();
    }

    /**
     * MainActivity for a user whose login is saved, once its game list and board have loaded.
     */
    static ActivityController<MainActivity> openMain(Account account) throws InterruptedException {
        savedLogin(account);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        GameListFragment list = (GameListFragment) main.get().getSupportFragmentManager().findFragmentByTag("list");
        // The fragment's private flags are read by reflection. Both are set only after server
        // replies, so they are polled.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(list, "mListLoaded")
                && ReflectionHelpers.<Boolean>getField(list, "mRendererLoaded"));
        // MainActivity asks for the notification permission at start.
        shadowOf(main.get()).clearNextStartedActivities();
        return main;
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give about ten seconds before the final check.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after every idle, so a condition met by queued work returns without
            // sleeping.
            if (condition.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        // One last check after the loop, so a condition met during the final sleep still passes;
        // otherwise the test fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }
}
