/*
 * Hosts the main screen: a game fragment and a game list fragment share one frame layout, and the
 * activity switches between them by hiding the list over the game or showing it again. onCreate
 * does its startup work in this order: a license check on full builds, a one-time performance
 * estimate, ads and billing setup, fragment setup, the privacy policy dialog and the notification
 * permission prompt. mCurrentFragment holds the front fragment, and it decides where back presses,
 * key handling, pause and resume hooks and data events go. onResume rebuilds the renderer whenever
 * the stored board type or performance level changes.
 */
package com.obvivio.mobile.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class MainActivity extends MyActivity implements DataListener, AndroidFragmentApplication.Callbacks
{
    // Salt for the license obfuscator; set the app's own values here
    private static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Board type the renderer was last built for. It starts at -1 so the first onResume compares
     * the stored value against it and, unless the stored value is also -1, builds the renderer.
     */
    private int mBoardType = -1;

    /**
     * Fragment currently in front. onCreate sets it to the list, and showGame and showGameList
     * switch it. Its runtime type routes back presses, key handling, pause and resume hooks and
     * forwarded events.
     */
    private Fragment mCurrentFragment;
    private GameFragment mGameFragment;
    private GameListFragment mGameListFragment;
    private LicenseChecker mLicenseChecker;
    /**
     * Performance level the renderer was last built for. It is checked together with mBoardType in
     * onResume and also starts at -1.
     */
    private int mPerformance = -1;
    /**
     * Set by the load callback when an interstitial is ready, and reset to null when loading
     * fails.
     */
    protected InterstitialAd mInterstitialAd;
    protected boolean mInitialized;
    /**
     * Request code sent with the notification permission request so that its result can be matched
     * to it.
     */
    final int mNotificationRequestCode = 112;


    /**
     * Shows a privacy policy dialog that can't be cancelled until it has been accepted once.
     * Accepting stores the flag and applies preferences. Denying finishes the activity without
     * storing anything, so the dialog appears again on the next launch.
     */
    private void displayPrivacyPolicy()
    {
        if (!getMyPreferences().hasDisplayedPrivacyPolicy())
        {
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .customView(R.layout.dialog_privacy_policy, false)
                    .cancelable(false)
                    .positiveText(R.string.privacy_policy_accept)
                    .onPositive((materialDialog, dialogAction) ->
                    {
                        getMyPreferences().setDisplayedPrivacyPolicy();
                        getMyPreferences().apply();
                    })
                    .negativeText(R.string.privacy_policy_deny)
                    .onNegative((materialDialog, dialogAction) -> finish())
                    .build();

            // The WebView lives in the dialog's custom layout, so the dialog has to be built
            // before the view can be found.
            WebView view = dialog.getCustomView().findViewById(R.id.dialog_privacy_policy_web_view);

            // A transparent background lets the dialog's own background show behind the bundled
            // HTML page.
            view.setBackgroundColor(Color.TRANSPARENT);
            view.loadUrl("file:///android_asset/privacy_policy.html");

            dialog.show();
        }
    }


    @SuppressLint("HardwareIds")
    private String generateDeviceId()
    {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Animations count as enabled only when both the animator duration scale and the transition
     * animation scale are non-zero; a missing setting defaults to 1. For example, animator scale 0
     * set in developer options turns off the fades in showGame and showGameList.
     */
    private boolean isSystemAnimationsEnabled()
    {
        float animatorDurationScale = Settings.Global.getFloat(getApplicationContext().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1);

        float transitionAnimationDurationScale = Settings.Global.getFloat(getApplicationContext().getContentResolver(),
                Settings.Global.TRANSITION_ANIMATION_SCALE, 1);


        return (animatorDurationScale != 0) && (transitionAnimationDurationScale != 0);
    }

    private void verifyFullAppLicense()
    {
        String deviceId = generateDeviceId();
        String securesourceid = getResources().getString(R.string.license_check_package_name);
        MyLicenseCheckerCallback callback = new MyLicenseCheckerCallback();
        AESObfuscator obfuscator = new AESObfuscator(SALT, securesourceid, deviceId);
        ServerManagedPolicy policy = new ServerManagedPolicy(this, obfuscator);

        mLicenseChecker = new LicenseChecker(this, policy, dataApplication.getResources().getString(R.string.base64_public_key));
        // The checker is kept in a field so that onDestroy can release it.
        mLicenseChecker.checkAccess(callback);
    }


    /**
     * The base class handles its shared event types first. Every event is then also forwarded to
     * the current fragment, so whichever fragment is current has to implement DataListener for the
     * cast to succeed.
     */
    @Override
    public void event(int type, boolean completed, boolean success, Bundle args)
    {
        super.event(type, completed, success, args);

        DataListener fragment = (DataListener) mCurrentFragment;
        fragment.event(type, completed, success, args);
    }

    /**
     * The request is made only above API 32, because POST_NOTIFICATIONS is a runtime permission
     * only from API 33 on.
     */
    public void getNotificationPermission()
    {
        if (android.os.Build.VERSION.SDK_INT > 32)
        {
            String[] permissions = {"android.permission.POST_NOTIFICATIONS"};
            ActivityCompat.requestPermissions(this, permissions, mNotificationRequestCode);
        }
    }

    /**
     * Returns 0 only when the device has fewer than 6 cores and runs below Android N; otherwise it
     * returns 1. For example, 4 cores on API 23 gives 0, 4 cores on API 24 gives 1, and 8 cores on
     * API 21 gives 1.
     */
    public int heuristicPerformanceCheck()
    {
        if (Utils.getNumberOfCores() < 6 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return 0;
        else
            return 1;
    }


    /**
     * Mutes the music stream, which MyActivity.onCreate set as the volume-control stream. Nothing
     * happens if the audio service is unavailable.
     */
    public void muteSound()
    {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null)
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    @Override
    public void onBackPressed()
    {
        // From the game, back returns to the list instead of leaving the activity.
        if (mCurrentFragment instanceof GameFragment)
            showGameList();
        else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        dataApplication.setLocalUserId();

        // The license check runs only when the full_application boolean resource is true.
        if (isFullApplication())
            verifyFullAppLicense();

        // The heuristic runs once. Its result and the done flag are stored in preferences, so
        // later launches reuse the stored level, which onResume reads.
        if (!preferences.getPerformanceCheck())
        {
            int performance = heuristicPerformanceCheck();
            preferences.setPerformance(performance);
            preferences.setPerformanceCheck(true);
            preferences.apply();
        }

        mInitialized = false;

        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
                return;
            }
        });

        // Loading starts right away so that an interstitial can be ready in mInterstitialAd later.
        loadInterstitialAd();

        // Billing connects and, once setup succeeds, checks whether the remove-ads product was
        // purchased.
        MyBilling billing = new MyBilling(dataApplication);
        billing.initialize(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // After the activity is recreated, the fragment manager already holds the tagged
        // fragments. They are reused, and new ones are added only when the tag lookup finds
        // nothing, so no duplicate is stacked.
        mGameFragment = (GameFragment)getSupportFragmentManager().findFragmentByTag("game");

        if (mGameFragment == null)
        {
            mGameFragment = new GameFragment();
            ft.add(R.id.frame_layout, mGameFragment, "game");
        }

        mGameListFragment = (GameListFragment)getSupportFragmentManager().findFragmentByTag("list");

        if (mGameListFragment == null)
        {
            mGameListFragment = new GameListFragment();
            ft.add(R.id.frame_layout, mGameListFragment, "list");
        }

        // The list is added after the game, so it sits above the game in the frame. Both are
        // shown, and the list counts as current.
        mCurrentFragment = mGameListFragment;
        ft.show(mGameFragment).show(mGameListFragment).commitAllowingStateLoss();

        displayPrivacyPolicy();

        if (android.os.Build.VERSION.SDK_INT > 32)
        {
            // Asks for the permission only when Android doesn't report that a rationale should be
            // shown first.
            if (!shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS"))
            {
                getNotificationPermission();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The checker is null when verifyFullAppLicense never ran, as on builds that aren't full.
        if (mLicenseChecker != null)
            mLicenseChecker.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A back key while the list is in front clears the data listener before normal handling.
        // For the list, normal handling leaves the activity through onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mCurrentFragment instanceof GameListFragment))
            dataApplication.clearDataListener();

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The game gets its hide hook on pause only if it is the fragment in front.
        if (mCurrentFragment instanceof GameFragment)
            mGameFragment.onHide();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        int performance = preferences.getPerformance();
        int boardType = preferences.getBoardType();

        // For example, on the first resume both fields are -1, so stored board 2 with performance
        // 1 triggers a build and those values are recorded. Later resumes rebuild only after a
        // setting changes.
        if ((boardType != mBoardType) || (performance != mPerformance))
        {
            mBoardType = boardType;
            mPerformance = performance;
            mGameFragment.createRenderer();
        }


        // Mirrors onPause: only a game in front gets its show hook.
        if (mCurrentFragment instanceof GameFragment)
            mGameFragment.onShow();
    }

    @Override
    public void exit()
    {
        ;
    }

    /**
     * Requests one interstitial for the ad unit id in resources. The outcome arrives
     * asynchronously and leaves the ad or null in mInterstitialAd.
     */
    void loadInterstitialAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.admob_ad_unit_id), adRequest, new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
            {
                mInterstitialAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
            {
                mInterstitialAd = interstitialAd;
            }
        });
    }

    public void rendererLoaded()
    {
        // The renderer-loaded notice goes to the list fragment, not the game fragment.
        mGameListFragment.rendererLoaded();
    }

    /**
     * Looks up the game by id in the application's game list and sets the game fragment's renderer
     * up for it.
     */
    protected void setGame(int gameId)
    {
        Game game = dataApplication.getGameList().getFromId(gameId);
        mGameFragment.initRenderer(game);
    }


    /**
     * Nothing changes when loadGame rejects the game id. Otherwise the state switches before the list
     * is hidden.
     */
    protected void showGame(int gameId)
    {
        if (isFinishing())
            return;

        if (!mGameFragment.loadGame(gameId))
            return;

        mCurrentFragment = mGameFragment;
        invalidateOptionsMenu();
        mGameFragment.onShow();
        mGameFragment.initRenderer();

        boolean enableTransitionAnimations = isSystemAnimationsEnabled();

        // Hiding the list reveals the game fragment under it. The fades are used only when system
        // animations are on; otherwise 0 means no animation.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations((enableTransitionAnimations ? android.R.anim.fade_in : 0),
                        (enableTransitionAnimations ? android.R.anim.fade_out : 0))
                .hide(mGameListFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Does the reverse of showGame: the game gets its hide hook, the list its show hook, and the
     * list is shown again over the game with the same animation rule.
     */
    protected void showGameList()
    {
        if (isFinishing())
            return;

        mCurrentFragment = mGameListFragment;
        invalidateOptionsMenu();
        mGameFragment.onHide();
        mGameListFragment.onShow();

        boolean enableTransitionAnimations = isSystemAnimationsEnabled();

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations((enableTransitionAnimations ? android.R.anim.fade_in : 0),
                        (enableTransitionAnimations ? android.R.anim.fade_out : 0))
                .show(mGameListFragment)
                .commitAllowingStateLoss();
    }

    public void unmuteSound()
    {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null)
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * Handles the results of the check started in verifyFullAppLicense. It records only a true or
     * false full-app flag, and application errors also show a long toast naming the error.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback
    {
        /**
         * Indexed directly by the error code passed to applicationError, so the entry order has to
         * match the code values, with index 0 unused by the named codes.
         */
        private final String[] errorCodeString =
                {
                    "ERROR_UNKNOWN",
                    "ERROR_INVALID_PACKAGE_NAME",
                    "ERROR_NON_MATCHING_UID",
                    "ERROR_NOT_MARKET_MANAGED",
                    "ERROR_CHECK_IN_PROGRESS",
                    "ERROR_INVALID_PUBLIC_KEY",
                    "ERROR_MISSING_PERMISSION"
                };


        @Override
        public void allow(int reason)
        {
            dataApplication.setFullAppLicense(true);
        }

        @Override
        public void applicationError(int errorCode)
        {
            dataApplication.setFullAppLicense(false);

            toaster.toastLong(1, R.string.license_error, errorCodeString[errorCode]);
        }

        @Override
        public void dontAllow(int reason)
        {
            dataApplication.setFullAppLicense(false);
        }

    }
}
