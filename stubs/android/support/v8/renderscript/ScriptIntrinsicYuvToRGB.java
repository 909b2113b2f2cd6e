package android.support.v8.renderscript;

/**
 * Plain stand-in for the RenderScript support library's YUV to RGB script (no RenderScript
 * runtime here; see {@link RenderScript#create}).
 */
public class ScriptIntrinsicYuvToRGB {

    private ScriptIntrinsicYuvToRGB() {
    }

    public static ScriptIntrinsicYuvToRGB create(RenderScript rs, Element element) {
        return new ScriptIntrinsicYuvToRGB();
    }

    public void setInput(Allocation input) {
    }

    /**
     * Output stays unwritten, unlike RenderScript's.
     */
    public void forEach(Allocation output) {
    }

    public void destroy() {
    }
}
