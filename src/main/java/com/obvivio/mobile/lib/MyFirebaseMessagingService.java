/*
 * Relays Firebase Cloud Messaging callbacks into the app as local broadcasts. Each message's data
 * map becomes a JSON string under "payload", and each new registration token is sent under
 * "token". Receivers tell the two apart by the action names defined on MyDataApplication.
 */
package com.obvivio.mobile.lib;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        Map<String, String> data = message.getData();
        String dataJson = new Gson().toJson(data);

        Intent messageReceived = new Intent(MyDataApplication.FCM_MESSAGE_RECEIVED);

        messageReceived.putExtra("payload", dataJson);
        LocalBroadcastManager.getInstance(this).sendBroadcast(messageReceived);
    }

    @Override
    public void onNewToken(String token)
    {
        Intent registrationComplete = new Intent(MyDataApplication.FCM_REGISTRATION_COMPLETE);

        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
