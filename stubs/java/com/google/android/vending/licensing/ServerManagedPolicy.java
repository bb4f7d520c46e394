/*
 * Stand-in for the Play Licensing Library's ServerManagedPolicy (library not served here): holds
 * the context and obfuscator it is made with. It has no say in the answer: the stand-in
 * LicenseChecker always refuses.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy
{
    private final Context mContext;
    private final Obfuscator mObfuscator;

    public ServerManagedPolicy(Context context, Obfuscator obfuscator)
    {
        if (context == null)
            throw new IllegalArgumentException("context must not be null");
        if (obfuscator == null)
            throw new IllegalArgumentException("obfuscator must not be null");

        mContext = context;
        mObfuscator = obfuscator;
    }
}
