package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * Plain stand-in for the RenderScript support library's allocation (no RenderScript runtime here;
 * see {@link RenderScript#create}).
 */
public class Allocation {
    public static final int USAGE_SCRIPT = 1;

    private Allocation() {
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation();
    }

    public static Allocation createTyped(RenderScript rs, Type type, int usage) {
        return new Allocation();
    }

    public void copyFrom(byte[] data) {
    }

    /**
     * Leaves the bitmap untouched here, unlike RenderScript's copyTo, which fills it.
     */
    public void copyTo(Bitmap bitmap) {
    }

    public void destroy() {
    }
}
