/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a push service that cannot be
 * had here (the served firebase-messaging needs Google Play services and Google's servers). A plain
 * Service; a message is handed to onMessageReceived by whoever delivers it (a test).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
