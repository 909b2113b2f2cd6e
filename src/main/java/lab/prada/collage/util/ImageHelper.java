package lab.prada.collage.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from URIs at a bounded size.
 */
public class ImageHelper {
    private static final int MAX_SIDE = 1280;

    /**
     * Decodes the image with a power-of-two sample size, so its longer side is at most 1280
     * pixels; for example 4000x3000 is sampled by 4 to 1000x750.
     */
    public static Bitmap loadSizeLimitedBitmapFromUri(Uri uri, ContentResolver resolver)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode returns no bitmap; it only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        try (InputStream is = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(is, null, options);
        }
        // If the image cannot be decoded, both sizes are -1, the sample size stays 1, and the
        // second decode returns null.
        int longerSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles until the sampled side fits: 2600 gives 4 (650 pixels), since a sample of 2
        // leaves 1300.
        while (longerSide > MAX_SIDE * options.inSampleSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // Opened again because the first decode consumed the stream.
        try (InputStream is = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(is, null, options);
        }
    }
}
