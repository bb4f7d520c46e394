/*
 * Stand-in for Google Mobile Ads' AdError (SDK not served here): an error code and message
 * passed to the failure callbacks.
 */
package com.google.android.gms.ads;

public class AdError
{
    private final int mCode;
    private final String mMessage;

    /**
     * Takes no domain, unlike the Google Mobile Ads AdError, whose constructor also needs one.
     */
    public AdError(int code, String message)
    {
        mCode = code;
        mMessage = message;
    }

    public int getCode()
    {
        return mCode;
    }

    public String getMessage()
    {
        return mMessage;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "{code=" + mCode + ", message=" + mMessage + "}";
    }
}
