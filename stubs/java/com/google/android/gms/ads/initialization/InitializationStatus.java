/*
 * Stand-in for Google Mobile Ads' InitializationStatus (SDK not served here): the value handed to
 * OnInitializationCompleteListener. The app reads nothing from it, so it has no members.
 */
package com.google.android.gms.ads.initialization;

/**
 * Has no members, unlike the Google Mobile Ads interface, which declares getAdapterStatusMap().
 */
public interface InitializationStatus
{
}
