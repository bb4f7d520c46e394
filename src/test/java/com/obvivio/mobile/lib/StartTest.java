/*
 * Boots the app under Robolectric, checks which Application class the manifest put in place, lets
 * the splash screen run until it starts another activity, then builds that activity from the same
 * Intent to check that its handle and password fields are on screen.
 */
package com.obvivio.mobile.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.RuntimeEnvironment;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would here: the manifest's Application, then the launcher activity
 * SplashActivity, on a device that has current Google Play services.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void withoutSavedLoginSplashOpensLoginScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof com.obvivio.mobile.se.free.MyApplication);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash waits about three seconds on a background task, then opens the login screen.
        Intent next = null;
        // Each round moves the clock on 100 ms and runs the main-looper work that has come due, so
        // 100 rounds give the splash up to ten simulated seconds; the loop stops at the first
        // round that records a started activity.
        for (int i = 0; i < 100 && next == null; i++) {
            SystemClock.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(AuthenticatorActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.input_handle).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.input_password).getVisibility());
        // isShown also needs every ancestor to be visible and the view to be attached to a window,
        // which the getVisibility checks above do not cover.
        assertTrue(login.findViewById(R.id.input_handle).isShown());
    }
}
