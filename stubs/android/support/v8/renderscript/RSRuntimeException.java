package android.support.v8.renderscript;

/**
 * Plain stand-in for the RenderScript support library's error (that library is not served and
 * there is no RenderScript runtime here).
 */
public class RSRuntimeException extends RuntimeException {
    public RSRuntimeException(String message) {
        super(message);
    }
}
