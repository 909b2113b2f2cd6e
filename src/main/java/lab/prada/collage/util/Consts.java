package lab.prada.collage.util;

import android.content.Context;

import lab.prada.collage.R;

/**
 * App-wide constant values read from resources.
 */
public class Consts {
    public static String getAppName(Context context) {
        // Also names the Pictures subfolder for public files, so changing app_name moves where new
        // ones go.
        return context.getString(R.string.app_name);
    }
}
