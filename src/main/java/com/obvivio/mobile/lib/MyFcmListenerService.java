/*
 * Receives a Firebase Cloud Messaging message and takes the value under "payload" as a string. It
 * puts that string in an Intent with action BroadcastActions.ACTION_PAYLOAD and passes it to the
 * broadcast call on the last line.
 */
package com.obvivio.mobile.lib;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String payload = message.a().get("payload").toString();
        // Broadcast the payload so we can trigger the update event.
        Intent updateIntent = new Intent(BroadcastActions.ACTION_PAYLOAD);
        updateIntent.putExtra("payload", payload);
        android.support.v4.c.k.a(this).a(updateIntent);
    }
}
