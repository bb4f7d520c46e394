package com.obvivio.mobile.lib;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFcmInstanceIDListenerService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        AppContext e = (AppContext) getApplication();
        // Get updated InstanceID token.
        String token = FirebaseInstanceId.a().e();
        // Broadcast the token so it can be sent to the protocol layer.
        Intent tokenIntent = new Intent(BroadcastActions.ACTION_TOKEN);
        tokenIntent.putExtra("token", token);
        android.support.v4.c.k.a(this).a(tokenIntent);
    }
}
