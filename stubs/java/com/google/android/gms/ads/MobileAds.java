/*
 * Stand-in for Google Mobile Ads' MobileAds (SDK not served here): initialize() reports
 * completion asynchronously on the main looper; there is no ad network behind it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds
{
    private MobileAds()
    {
    }

    /**
     * Posts onInitializationComplete to the main looper, as the real SDK answers later and not
     * inside this call. A null listener is allowed and simply not called.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener)
    {
        if (context == null)
            throw new IllegalArgumentException("context must not be null");

        if (listener == null)
            return;

        // Empty, unlike the Google Mobile Ads status, which reports each adapter's state through
        // getAdapterStatusMap().
        final InitializationStatus status = new InitializationStatus()
        {
        };

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onInitializationComplete(status);
            }
        });
    }
}
