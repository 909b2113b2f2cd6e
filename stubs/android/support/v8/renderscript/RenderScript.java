package android.support.v8.renderscript;

import android.content.Context;

/**
 * Plain stand-in for the RenderScript support library's context (that library is not served and
 * there is no RenderScript runtime here): {@link #create} always throws, so callers take their
 * software path and no other RenderScript object is ever made.
 */
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        throw new RSRuntimeException("No RenderScript runtime");
    }

    public void destroy() {
    }
}
