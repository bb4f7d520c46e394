package com.obvivio.mobile.device;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services (Robolectric has none, and its shadows-playservices
 * is not served for 4.18.1): answers as a device with current Play services would.
 * Registered in src/test/resources/robolectric.properties.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS with the context ignored; the real GoogleApiAvailability checks the
        // installed Play services.
        return ConnectionResult.SUCCESS;
    }
}
