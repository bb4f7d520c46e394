/*
 * Stand-in for the Play Licensing Library's LicenseCheckerCallback (library not served here):
 * the three answers of a license check and the applicationError codes 1..6, in the order the
 * app's MainActivity indexes them (0 is unused there: "ERROR_UNKNOWN").
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback
{
    int ERROR_INVALID_PACKAGE_NAME = 1;
    int ERROR_NON_MATCHING_UID = 2;
    int ERROR_NOT_MARKET_MANAGED = 3;
    int ERROR_CHECK_IN_PROGRESS = 4;
    int ERROR_INVALID_PUBLIC_KEY = 5;
    int ERROR_MISSING_PERMISSION = 6;

    /** Access is granted; reason is a Policy constant. */
    void allow(int reason);

    /** Access is refused; reason is a Policy constant. */
    void dontAllow(int reason);

    /** The check could not be made; errorCode is one of the ERROR_ constants above. */
    void applicationError(int errorCode);
}
