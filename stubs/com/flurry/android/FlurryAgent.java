package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Plain stand-in for the Flurry analytics agent (the served versions lack init(Context, String)):
 * sessions and events go to the Android log.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init");
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "start session " + context);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "end session " + context);
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, eventId + " " + parameters);
    }
}
