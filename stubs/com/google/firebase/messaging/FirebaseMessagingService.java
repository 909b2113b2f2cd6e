package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Plain stand-in for Firebase's messaging service (Firebase needs Play services, which are not on
 * this machine): a Service whose received messages go to the Android log.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("FirebaseMessaging", "message received: " + remoteMessage);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
