/*
 * Stand-in for the Play Licensing Library's Policy (library not served here): the license
 * answers passed as the reason to LicenseCheckerCallback.allow/dontAllow. The stand-in
 * LicenseChecker never consults a Policy to decide; it always refuses.
 */
package com.google.android.vending.licensing;

/**
 * Constants only, unlike the Play Licensing Policy, which also declares processServerResponse and
 * allowAccess.
 */
public interface Policy
{
    /** The server said the user holds a license. */
    int LICENSED = 0x100;
    /** The server said the user holds no license. */
    int NOT_LICENSED = 0x101;
    /** No definite answer could be had; the check may be retried later. */
    int RETRY = 0x102;
}
