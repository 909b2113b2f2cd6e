package lab.prada.collage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap transforms: rotation, mirroring, blur, and reading a photo's EXIF rotation. The
 * transforms return a new bitmap and leave their input unchanged.
 */
public class BitmapUtils {
    public static Bitmap rotateBitmap(Bitmap source, int degrees) {
        return rotateBitmap(source, degrees, false);
    }

    /**
     * When mirror is set (front camera), mirrors the bitmap left to right first, as a front
     * camera's preview is, then turns it clockwise by degrees.
     */
    public static Bitmap rotateBitmap(Bitmap source, int degrees, boolean mirror) {
        Matrix matrix = new Matrix();
        if (mirror) {
            // Mirroring comes before rotating; the other order would mirror the rotated image,
            // which differs for 90 or 270 degrees.
            matrix.postScale(-1, 1);
        }
        matrix.postRotate(degrees);
        return transform(source, matrix);
    }

    /**
     * Mirrors left to right.
     */
    public static Bitmap flip(Bitmap source) {
        return rotateBitmap(source, 0, true);
    }

    /**
     * Applies an EXIF orientation code: 2 mirrors left to right, 3 turns 180 degrees, 4 mirrors
     * top to bottom; other codes give an unchanged copy.
     */
    public static Bitmap flipImage(Bitmap source, int mode) {
        Matrix matrix = new Matrix();
        switch (mode) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
        }
        return transform(source, matrix);
    }

    private static Bitmap transform(Bitmap source, Matrix matrix) {
        // With filter false, pixels are sampled without smoothing. createBitmap may return source
        // itself when the matrix is the identity and the bitmap is immutable.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
    }

    /**
     * Writes a blurred copy of source into out, which must have the same size: a box blur of
     * 2 * radius + 1 pixels along rows, then along columns, with edge pixels repeated.
     */
    public static void fastblur(Context context, Bitmap source, Bitmap out, int radius) {
        // out must be mutable and at least w by h, or setPixels throws. Radius 0 gives a plain
        // copy.
        int w = source.getWidth();
        int h = source.getHeight();
        // Two int arrays of w * h each; 1280 by 960 is 1,228,800 pixels, about 4.9 MB per array.
        int[] src = new int[w * h];
        int[] dst = new int[w * h];
        source.getPixels(src, 0, w, 0, 0, w, h);
        // For example, radius 2 averages 5 pixels.
        int div = 2 * radius + 1;
        for (int pass = 0; pass < 2; pass++) {
            // Pass 0 walks the rows (neighbours 1 apart), pass 1 the columns (neighbours w apart).
            int lines = pass == 0 ? h : w;
            int len = pass == 0 ? w : h;
            int step = pass == 0 ? 1 : w;
            int lineStep = pass == 0 ? w : 1;
            for (int line = 0; line < lines; line++) {
                int base = line * lineStep;
                int a = 0, r = 0, g = 0, b = 0;
                // Sums the window centred on pixel 0, with indexes below 0 clamped: for radius 2,
                // pixel 0 counts three times, then pixels 1 and 2.
                for (int i = -radius; i <= radius; i++) {
                    // Clamping also keeps a radius longer than the line in range.
                    int p = src[base + Math.min(Math.max(i, 0), len - 1) * step];
                    // The unsigned shift stops an alpha of 128 or more from turning negative.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                for (int i = 0; i < len; i++) {
                    // Integer division truncates, so each channel can drop by up to 1 per pass.
                    dst[base + i * step] = (a / div) << 24 | (r / div) << 16 | (g / div) << 8 | b / div;
                    // Slides the window one pixel: adds the one at i + radius + 1 and drops the
                    // one at i - radius, both clamped to the line's ends.
                    int entering = src[base + Math.min(i + radius + 1, len - 1) * step];
                    int leaving = src[base + Math.max(i - radius, 0) * step];
                    a += (entering >>> 24) - (leaving >>> 24);
                    r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                    g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                    b += (entering & 0xff) - (leaving & 0xff);
                }
            }
            // After the swap, src holds this pass's output; pass 1 reads the row-blurred pixels,
            // and after it src holds the result.
            int[] swap = src;
            src = dst;
            dst = swap;
        }
        out.setPixels(src, 0, w, 0, 0, w, h);
    }

    /**
     * The EXIF rotation of the image in degrees (0, 90, 180 or 270); 0 when it has none.
     */
    public static int getPhotoOrientaion(Context context, Uri uri) throws IOException {
        // The stream is closed on every exit. This ExifInterface constructor needs API level 24.
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            int orientation = new ExifInterface(is).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Flip and transpose codes, like a missing tag, give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }
    }
}
