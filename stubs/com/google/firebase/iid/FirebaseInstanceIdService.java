package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Plain stand-in for Firebase's instance id service (Firebase needs Play services, which are not
 * on this machine): a Service whose token refresh goes to the Android log.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
        Log.i("FirebaseInstanceId", "token refresh");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
