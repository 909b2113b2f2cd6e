/*
 * Checks that LogEventUtils and EventConsts pass each event to Flurry unchanged and to Firebase
 * with a cleaned name, and that an activity's lifecycle opens and closes one Flurry session.
 * Robolectric shadows replace FlurryAgent and FirebaseAnalytics, and each call is added as text to
 * one of two static lists. The @Before method empties both lists so records from one test never
 * reach the next, and each test then compares a whole list in order.
 */
package lab.prada.collage.consts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lab.prada.collage.CategoryListActivity;

import static org.junit.Assert.assertEquals;

/** Records what LogEventUtils passes on to Flurry and Firebase (their stand-ins only log). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LogEventUtilsTest.Flurry.class, LogEventUtilsTest.Firebase.class},
        instrumentedPackages = {"com.flurry.android", "com.google.firebase.analytics"})
public class LogEventUtilsTest {
    // Static because the shadow methods must reach the lists without a test instance. Parameter
    // maps are copied into a TreeMap so keys print sorted and the expected strings stay fixed.
    static final List<String> flurry = new ArrayList<>();
    static final List<String> firebase = new ArrayList<>();

    @Implements(FlurryAgent.class)
    public static class Flurry {
        @Implementation protected static void onStartSession(Context c) { flurry.add("start"); }
        @Implementation protected static void onEndSession(Context c) { flurry.add("end"); }
        @Implementation protected static void logEvent(String id) { flurry.add(id); }
        @Implementation protected static void logEvent(String id, Map<String, String> p) {
            flurry.add(id + " " + new TreeMap<>(p));
        }
    }

    @Implements(FirebaseAnalytics.class)
    public static class Firebase {
        /** Throws for names Firebase would refuse: anything but letters, digits and underscores. */
        @Implementation protected void logEvent(String name, Bundle b) {
            if (!name.matches("\\w+")) {
                throw new IllegalArgumentException(name);
            }
            TreeMap<String, Object> m = new TreeMap<>();
            // A null bundle records the bare name. Otherwise keys go through a TreeMap, so the
            // entry prints as "Rep {j=0, k=2}" whatever order the Bundle keeps.
            for (String k : b == null ? new ArrayList<String>() : b.keySet()) {
                m.put(k, b.get(k));
            }
            firebase.add(b == null ? name : name + " " + m);
        }
    }

    @Before
    public void clear() {
        flurry.clear();
        firebase.clear();
    }

    @Test
    public void eventsGoRawToFlurryAndCleanedToFirebase() {
        Activity a = Robolectric.buildActivity(Activity.class).get();
        // activityCreate adds nothing to either list: the expected Flurry list has no "start".
        LogEventUtils.activityCreate(a);
        EventConsts.SwitchCamera(a, "front");
        EventConsts.ShareToOtherApps(a);
        LogEventUtils.sendEvent(a, "a-b+c d");
        LogEventUtils.sendEvent(a, "An event name that is longer than 32 chars");
        // An odd count sends no parameters; a repeated key keeps its last value.
        LogEventUtils.sendEvent(a, "Odd", "k");
        LogEventUtils.sendEvent(a, "Rep", "k", "1", "j", "0", "k", "2");
        // Firebase refusing a name stops neither the caller nor Flurry.
        LogEventUtils.sendEvent(a, "Bad!");

        // Flurry gets each name as given, even with spaces, symbols or more than 32 characters.
        assertEquals(Arrays.asList("Switch Camera {facing=front}", "Share to Other Apps", "a-b+c d",
                "An event name that is longer than 32 chars", "Odd", "Rep {j=0, k=2}", "Bad!"), flurry);
        // Firebase names are rewritten: spaces and hyphens become underscores and "+" is dropped
        // ("a-b+c d" becomes "a_bc_d"), and long names are cut to 32 characters ("..._tha"). The
        // list ends at "Rep", so nothing was recorded for "Bad!", yet the call returned.
        assertEquals(Arrays.asList("Switch_Camera {facing=front}", "Share_to_Other_Apps", "a_bc_d",
                "An_event_name_that_is_longer_tha", "Odd", "Rep {j=0, k=2}"), firebase);
    }

    @Test
    public void activitySessionsArePaired() {
        // Driving the activity through its whole lifecycle must log exactly one start and then one
        // end.
        Robolectric.buildActivity(CategoryListActivity.class).setup().pause().stop().destroy();
        assertEquals(Arrays.asList("start", "end"), flurry);
    }
}
