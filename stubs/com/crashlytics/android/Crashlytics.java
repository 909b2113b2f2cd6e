package com.crashlytics.android;

import android.util.Log;

/**
 * Plain stand-in for the Crashlytics crash reporter (not served by any reachable registry): the
 * kit handed to Fabric.with, and exceptions go to the Android log.
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
