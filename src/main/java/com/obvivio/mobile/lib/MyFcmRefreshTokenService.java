/*
 * Started by ListActivity when no push token exists yet. As an IntentService it runs
 * onHandleIntent on a worker thread named SERVICE_NAME, ignores the intent's contents, and makes
 * two FirebaseInstanceId calls. An IOException is only printed, so the caller gets no signal of
 * failure.
 */
package com.obvivio.mobile.lib;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class MyFcmRefreshTokenService extends IntentService {
    public static final String SERVICE_NAME = MyFcmRefreshTokenService.class.getSimpleName();

    public MyFcmRefreshTokenService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            FirebaseInstanceId.a().d();
            FirebaseInstanceId.a().e();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
