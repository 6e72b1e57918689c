/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (Firebase is not
 * taken from a registry here). A started service: each Intent sent to it (action MESSAGING_EVENT)
 * is one push message whose extras are the data payload, handed to onMessageReceived; the service
 * then stops itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /**
     * The Intent that delivers message to the service class (to be passed to startService).
     */
    public static Intent newMessageIntent(Context context, Class<? extends FirebaseMessagingService> service, RemoteMessage message) {
        Intent intent = new Intent(context, service).setAction(ACTION_MESSAGING_EVENT);
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return intent;
    }

    public abstract void onMessageReceived(RemoteMessage message);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value != null) {
                        data.put(key, String.valueOf(value));
                    }
                }
            }
            onMessageReceived(new RemoteMessage(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Messages arrive through startService only; there is no binding.
        return null;
    }
}
