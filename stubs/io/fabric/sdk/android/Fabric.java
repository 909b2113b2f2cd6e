package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Plain stand-in for Fabric's setup (not served by any reachable registry): the kits it is given
 * go to the Android log.
 */
public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "with " + Arrays.toString(kits));
    }
}
