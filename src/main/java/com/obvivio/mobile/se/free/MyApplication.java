/*
 * Application subclass whose onCreate only calls MyDataApplication's onCreate.
 */
package com.obvivio.mobile.se.free;

import com.obvivio.mobile.lib.MyDataApplication;

public class MyApplication extends MyDataApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
