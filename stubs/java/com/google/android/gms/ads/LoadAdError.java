/*
 * Stand-in for Google Mobile Ads' LoadAdError (SDK not served here): the AdError given to
 * InterstitialAdLoadCallback.onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError
{
    public LoadAdError(int code, String message)
    {
        super(code, message);
    }
}
