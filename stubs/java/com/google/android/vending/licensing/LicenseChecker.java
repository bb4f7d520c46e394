/*
 * Stand-in for the Play Licensing Library's LicenseChecker (library not served here). There is
 * no license server behind it, so it ALWAYS refuses: every checkAccess() answers
 * dontAllow(Policy.NOT_LICENSED), later, from a handler on the main looper, as a server answer
 * would arrive. No key, policy, setting or path makes it call allow(). onDestroy() drops answers
 * that have not been delivered yet.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker
{
    private final Context mContext;
    private final Policy mPolicy;
    private final String mEncodedPublicKey;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
    {
        if (context == null)
            throw new IllegalArgumentException("context must not be null");
        if (policy == null)
            throw new IllegalArgumentException("policy must not be null");

        mContext = context;
        mPolicy = policy;
        // Kept undecoded, unlike the Play Licensing LicenseChecker, which decodes the key in its
        // constructor and throws on an invalid one.
        mEncodedPublicKey = encodedPublicKey;
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback)
    {
        if (callback == null)
            throw new IllegalArgumentException("callback must not be null");

        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    /** Cancels answers still pending, so a destroyed caller is not called back. */
    public synchronized void onDestroy()
    {
        mHandler.removeCallbacksAndMessages(null);
    }
}
