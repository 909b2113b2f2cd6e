/*
 * Sends named analytics events to both Flurry and Firebase Analytics and reports caught exceptions
 * to Crashlytics. activityCreate stores the Firebase instance that send uses, so it must run
 * before any event is sent. activityStart and activityStop bracket a Flurry session for each
 * activity. Flurry receives event names unchanged, while Firebase receives a normalized name and
 * the parameters converted to a Bundle.
 */
package lab.prada.collage.consts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class LogEventUtils {
    private static FirebaseAnalytics mFirebaseAnalytics;
    public static void activityStart(Activity act) {
        FlurryAgent.onStartSession(act);
    }

    public static void activityStop(Activity act) {
        FlurryAgent.onEndSession(act);
    }

    public static void activityCreate(Activity act) {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
        } catch (Throwable t) {
        }
    }

    static void sendEvent(Context cxt, String category) {
        send(cxt, category, null);
    }

    /**
     * Flurry gets the raw name; Firebase gets trimString(action, 32), and an
     * IllegalArgumentException thrown by Firebase is swallowed so a rejected name or parameter
     * does not reach the caller.
     */
    private static void send(Context cxt, String action, Map<String, String> params) {
        if (params != null) {
            FlurryAgent.logEvent(action, params);
            try {
                mFirebaseAnalytics.logEvent(trimString(action, 32), toBundle(params));
            } catch (IllegalArgumentException e) {
            }
        } else {
            FlurryAgent.logEvent(action);
            try {
                mFirebaseAnalytics.logEvent(trimString(action, 32), null);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Cuts to the first length characters: "abcdef" with length 4 gives "abcd", while strings
     * already within the limit come back unchanged.
     */
    public static String truncate(String value, int length) {
        if (value.length() > length) {
            return value.substring(0, length);
        }
        return value;
    }

    /**
     * Spaces and hyphens become underscores and plus signs are removed before cutting; for example
     * "Become Launch First Time" becomes "Become_Launch_First_Time", 24 characters, so the
     * 32-character cut leaves it whole.
     */
    private static String trimString(String key, int maxLength) {
        key = key.replace(" ", "_")
                .replace("-", "_")
                .replace("+", "");
        key = truncate(key, maxLength);
        return key;
    }

    private static Bundle toBundle(Map<String, String> params) {
        Bundle b = new Bundle();
        for (String key : params.keySet()) {
            b.putString(key, params.get(key));
        }
        return b;
    }

    /**
     * Reads the arguments as key, value pairs, so ("name", "Sepia") gives {name=Sepia} and a
     * repeated key keeps its last value. An odd count returns null, so the event goes out without
     * parameters; zero arguments give an empty map.
     */
    private static Map<String, String> generateParams(String... parameters) {
        Map<String, String> result = null;
        if (parameters != null && parameters.length % 2 != 1) {
            result = new HashMap<>();
            for (int i = 0; i < parameters.length; i += 2) {
                result.put(parameters[i], parameters[i + 1]);
            }
        }
        return result;
    }

    static void sendEvent(Context cxt, String category, String... parameters) {
        send(cxt, category, generateParams(parameters));
    }

    /**
     * Prints the stack trace locally and forwards the throwable to Crashlytics; a null argument is
     * ignored.
     */
    public static void sendException(Throwable cur) {
        if (cur != null) {
            cur.printStackTrace();
            Crashlytics.logException(cur);
        }
    }

    private static class Logger {
        public static void D(String msg) {
            Log.w("PC", msg);
        }

        public static void L(Context cxt, String msg) {
        }
    }
}
