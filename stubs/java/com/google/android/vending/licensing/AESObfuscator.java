/*
 * Stand-in for the Play Licensing Library's AESObfuscator (library not served here): keeps the
 * salt, package name and device id it is made with. Nothing in the app reads or writes through
 * it, and the stand-in license check never stores anything, so it does no encryption.
 */
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator
{
    private final byte[] mSalt;
    private final String mApplicationId;
    private final String mDeviceId;

    /**
     * @param salt          bytes mixed into the key; copied
     * @param applicationId the package name (or another per-app string)
     * @param deviceId      a per-device string; may be null (e.g. ANDROID_ID not available)
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId)
    {
        if (salt == null)
            throw new IllegalArgumentException("salt must not be null");

        mSalt = salt.clone();
        mApplicationId = applicationId;
        mDeviceId = deviceId;
    }
}
