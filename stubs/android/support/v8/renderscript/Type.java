package android.support.v8.renderscript;

/**
 * Plain stand-in for the RenderScript support library's type (no RenderScript runtime here; see
 * {@link RenderScript#create}).
 */
public class Type {

    private Type() {
    }

    public static class Builder {
        public Builder(RenderScript rs, Element element) {
        }

        /**
         * Ignores x, unlike RenderScript.
         */
        public Builder setX(int x) {
            return this;
        }

        public Type create() {
            return new Type();
        }
    }
}
