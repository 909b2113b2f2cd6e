package lab.prada.collage.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import lab.prada.collage.consts.LogEventUtils;

/**
 * Small app-wide helpers: the application context, preferences, output files, dialogs, streams,
 * network state, screen geometry and frame rates.
 */
public class Utils {
    private static Context sApplicationContext;

    public static void setApplicationContext(Context context) {
        // A static field keeps this object alive for the whole process.
        sApplicationContext = context;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static SharedPreferences getDefaultPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Creates an empty, uniquely named file with the given extension (no dot) in the app's
     * private files folder.
     */
    public static File generatePrivateFile(Context context, String ext) throws IOException {
        // Named "IMG_" plus a unique number, e.g. IMG_123456.jpg for "jpg". Files are not deleted
        // automatically.
        return File.createTempFile("IMG_", "." + ext, context.getFilesDir());
    }

    /**
     * Creates an empty, uniquely named file with the given extension (no dot) in the shared
     * Pictures folder, under a folder named after the app.
     */
    public static File generatePublicFile(Context context, String ext) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), Consts.getAppName(context));
        // The result is not checked; if the folder cannot be made, createTempFile throws
        // IOException.
        dir.mkdirs();
        return File.createTempFile("IMG_", "." + ext, dir);
    }

    /**
     * Shows the dialog unless the activity is finishing; a show after the state was saved is
     * reported instead of crashing.
     */
    public static void checkAndShow(FragmentActivity activity, DialogFragment dialog, String tag) {
        // A dialog for a finishing activity is dropped without notice.
        if (activity.isFinishing()) {
            return;
        }
        try {
            dialog.show(activity.getSupportFragmentManager(), tag);
        } catch (IllegalStateException e) {
            LogEventUtils.sendException(e);
        }
    }

    /**
     * Reads the whole stream and closes it; an IOException is rethrown as a RuntimeException.
     */
    public static byte[] toBytes(InputStream is) {
        // The stream is closed even when reading fails.
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Null when there is no active network, e.g. in airplane mode.
        return info != null && info.isConnected();
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static Point initialCenterPosition(Point screenSize) {
        // Integer halves: 1081 wide gives 540.
        return new Point(screenSize.x / 2, screenSize.y / 2);
    }

    public static boolean isGifFile(String url) {
        // Locale.US keeps lower-casing stable in every locale, so ".GIF" matches; a url with a
        // query after ".gif" does not.
        return !TextUtils.isEmpty(url) && url.toLowerCase(Locale.US).endsWith(".gif");
    }

    /**
     * The largest positive value, or 5 (the default frame rate) when there is none.
     */
    public static int getBestFps(List<Integer> fpsList) {
        // Starting at 0 ignores zero and negative values; a null element throws when unboxed.
        int best = 0;
        for (int fps : fpsList) {
            best = Math.max(best, fps);
        }
        // For example, [15, 30] gives 30, while an empty list or [0, -1] gives 5.
        return best > 0 ? best : 5;
    }
}
