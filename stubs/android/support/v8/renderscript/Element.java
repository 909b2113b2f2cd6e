package android.support.v8.renderscript;

/**
 * Plain stand-in for the RenderScript support library's element (no RenderScript runtime here;
 * see {@link RenderScript#create}).
 */
public class Element {

    private Element() {
    }

    public static Element U8(RenderScript rs) {
        return new Element();
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
