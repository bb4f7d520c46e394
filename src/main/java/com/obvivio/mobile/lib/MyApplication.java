/*
 * Builds the app-wide preferences, toaster, sounds and vibrator once in onCreate and hands them
 * out through getters. The three helpers each receive the preferences, so preferences has to be
 * created first. It also keeps the application context in a static field for code that has no
 * Context of its own, and initializes Firebase. onTerminate applies preferences and releases
 * sounds.
 */
package com.obvivio.mobile.lib;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;

public class MyApplication extends MultiDexApplication
{
    private static final String TAG = "MyApplication";

    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    public static final int NO_PREMIUM = 0;
    public static final int PREMIUM = 2;

    public static final int LANGUAGE_EN = 1;
    public static final int LANGUAGE_DK = 45;
    public static final int LANGUAGE_SE = 46;
    public static final int LANGUAGE_NO = 47;


    private MyPreferences mMyPreferences;
    private MySounds mMySounds;
    private MyToaster mMyToaster;
    private MyVibrator mMyVibrator;


    public static Context getAppContext()
    {
        return MyApplication.mContext;
    }

    public int getLanguage()
    {
        return this.getResources().getInteger(R.integer.lang);
    }

    public MyPreferences getMyPreferences()
    {
        return mMyPreferences;
    }

    public MySounds getMySounds()
    {
        return mMySounds;
    }

    public MyToaster getMyToaster()
    {
        return mMyToaster;
    }

    public MyVibrator getMyVibrator()
    {
        return mMyVibrator;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Stored before the helpers are built, so that getAppContext already returns it during
        // their construction.
        mContext = getApplicationContext();

        mMyPreferences = new MyPreferences(this);
        mMyToaster = new MyToaster(this, mMyPreferences);
        mMySounds = new MySounds(this, mMyPreferences);
        mMyVibrator = new MyVibrator(this, mMyPreferences);

        FirebaseApp.initializeApp(this);
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();

        mMyPreferences.apply();
        mMySounds.release();
    }
}
