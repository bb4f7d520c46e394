/*
 * Robolectric tests that start the app through SplashActivity with a login already stored in
 * preferences and check what MainActivity hosts: a libGDX board that renders only on request and
 * has its view's size, and a game list shown over it. startWithSavedLogin writes the login, runs
 * SplashActivity, takes the intent it started and builds MainActivity from that intent; idle runs
 * queued main-looper work; assertDraws requests one frame and checks the frame counter moved by
 * exactly one. Device.boot runs before each test.
 */
package com.obvivio.mobile.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.preference.PreferenceManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as a user with a saved login: SplashActivity opens MainActivity, which hosts the
 * libGDX board (GameFragment with its GameRenderer) under the game list. The board runs on the
 * device stand-ins in stubs/robolectric; the game server is not running, so the list stays empty.
 * The screen is a common phone's: on Robolectric's default 320x470dp screen the board area is
 * wider than tall, which GameRenderer.resize ignores (portrait only).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class BoardHostTest {

    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void savedLoginShowsGameListOverTheDrawingBoard() {
        MainActivity main = startWithSavedLogin().get();

        // findFragmentByTag gives null for a tag MainActivity did not use, and the calls below
        // would then throw NullPointerException.
        GameFragment game = (GameFragment) main.getSupportFragmentManager().findFragmentByTag("game");
        AndroidGraphics board = (AndroidGraphics) game.getGraphics();
        assertTrue(game.getApplicationListener() instanceof GameRenderer);
        // create() switched libGDX to rendering on request; resize() got the board view's size
        assertFalse(board.isContinuousRendering());
        assertTrue(board.getWidth() > 0);
        assertEquals(board.getView().getWidth(), board.getWidth());
        assertEquals(board.getView().getHeight(), board.getHeight());
        assertDraws(board);

        // GameRenderer's first resize -> GameFragment.rendererLoaded -> MainActivity -> the list
        GameListFragment list = (GameListFragment) main.getSupportFragmentManager().findFragmentByTag("list");
        // mRendererLoaded is private, so it is read by reflection; renaming that field breaks this
        // test only at run time.
        assertTrue(ReflectionHelpers.<Boolean>getField(list, "mRendererLoaded"));
        assertTrue(list.isVisible());
        assertTrue(list.getView().isShown());
    }

    @Test
    public void boardTypeAndPerformanceChangeRebuildsTheRendererThatStillDraws() {
        ActivityController<MainActivity> controller = startWithSavedLogin();
        GameFragment game = (GameFragment) controller.get().getSupportFragmentManager().findFragmentByTag("game");
        ApplicationListener before = game.getApplicationListener();

        // The user goes to the settings screen, picks the grass board and the low performance
        // style (stored as its ListPreferences store them), and comes back.
        controller.pause().stop();
        // apply updates the in-memory preferences at once, so whatever reads them during the
        // restart sees the new values even before they reach disk.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(MyPreferences.PREFS_FIELD_PLAYING_BOARD_TYPE, "3")
                .putString(MyPreferences.PREFS_FIELD_PLAYING_PERFORMANCE, "0")
                .apply();
        // The activity was stopped while the values changed; restart and resume are the only
        // lifecycle steps between the edit and the checks, so the new renderer must come from them
        // or from work they post.
        controller.restart().resume();
        idle();

        assertNotSame(before, game.getApplicationListener());
        assertTrue(game.getApplicationListener() instanceof GameRenderer);
        AndroidGraphics board = (AndroidGraphics) game.getGraphics();
        FrameLayout textureView = game.getView().findViewById(R.id.texture_view);
        // Exactly one child in the container: the new board view replaced the old one rather than
        // being added beside it.
        assertEquals(1, textureView.getChildCount());
        assertSame(board.getView(), textureView.getChildAt(0));
        assertFalse(board.isContinuousRendering());
        assertEquals(board.getView().getWidth(), board.getWidth());
        assertDraws(board);
    }

    /** SplashActivity, for a user whose login is saved, opens MainActivity. */
    private static ActivityController<MainActivity> startWithSavedLogin() {
        MyPreferences preferences = ((MyApplication) RuntimeEnvironment.getApplication()).getMyPreferences();
        // What AuthenticatorActivity stores on a successful login; such a user has also accepted
        // the privacy policy that MainActivity shows once.
        preferences.setAuthenticated(true);
        preferences.setLocalUserId(4711);
        preferences.setAuthKey("0fabf4db4fc9e28984e52b5d08b5f9df");
        preferences.setDisplayedPrivacyPolicy();
        // Called before SplashActivity is built, so its read of the login sees the values set
        // above.
        preferences.apply();

        // setup runs create, start, post-create and resume, so the splash screen has already
        // chosen where to go when get returns.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getNextStartedActivity takes the recorded intent; it is reused below so MainActivity
        // starts with exactly what SplashActivity sent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return controller;
    }

    /** A requested frame reaches GameRenderer.render. */
    private static void assertDraws(AndroidGraphics board) {
        assertEquals(View.VISIBLE, board.getView().getVisibility());
        // The frame id grows by one per drawn frame; with continuous rendering off nothing else
        // draws between the two reads, so exactly one more means the request was served once.
        long frame = board.getFrameId();
        board.requestRendering();
        idle();
        assertEquals(frame + 1, board.getFrameId());
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock, so delayed
        // tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
