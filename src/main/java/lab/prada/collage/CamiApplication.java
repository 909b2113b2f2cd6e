/*
 * At process start, initializes Dexter, stores the application context in Utils for later static
 * access, and starts Flurry and Crashlytics through Fabric.
 */
package lab.prada.collage;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.karumi.dexter.Dexter;

import io.fabric.sdk.android.Fabric;

import lab.prada.collage.util.Utils;

public class CamiApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Dexter.initialize(this);
        Utils.setApplicationContext(this);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        Fabric.with(this, new Crashlytics());
    }
}
