/*
 * Stand-in for Google Mobile Ads' InterstitialAd (SDK not served here). There is no ad network
 * behind it: no ad is ever filled, so load() always ends, asynchronously on the main looper, in
 * onAdFailedToLoad with a "no fill" LoadAdError, and no instance is ever handed out. The abstract
 * setFullScreenContentCallback/show are the members the app calls on a loaded ad.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd
{
    /** Error code of a request that found no ad to show. */
    private static final int ERROR_CODE_NO_FILL = 3;

    public static void load(Context context, String adUnitId, AdRequest adRequest,
            final InterstitialAdLoadCallback loadCallback)
    {
        if (context == null)
            throw new IllegalArgumentException("context must not be null");
        if (adUnitId == null)
            throw new IllegalArgumentException("adUnitId must not be null");
        if (adRequest == null)
            throw new IllegalArgumentException("adRequest must not be null");
        if (loadCallback == null)
            throw new IllegalArgumentException("loadCallback must not be null");

        // The Google Mobile Ads SDK instead requests an ad for this unit and calls onAdLoaded with
        // it when one is filled.
        final LoadAdError error = new LoadAdError(ERROR_CODE_NO_FILL,
                "No ad to show: this build has no ad network (ad unit " + adUnitId + ")");

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                loadCallback.onAdFailedToLoad(error);
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
