/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceIdService, part of a push service that cannot
 * be had here and in no served version. A plain Service; onTokenRefresh is called when the token
 * changes (by a test).
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
