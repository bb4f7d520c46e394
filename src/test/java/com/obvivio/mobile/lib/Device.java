package com.obvivio.mobile.lib;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;

/**
 * What a device does before the app's first screen that Robolectric leaves out: it starts the
 * content providers of the manifest (Facebook's SDK initialises itself in one).
 */
final class Device {

    private Device() {
    }

    static void boot() {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.obvivio.mobile.se.free.FacebookInitProvider");
    }
}
