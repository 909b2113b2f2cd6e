/*
 * Creates a new scrap view for a type constant. Images are inflated from the animated_scrap
 * layout, while stickers and labels are constructed directly. Any other type returns null. The
 * result is an unchecked cast to the caller's T, so a type mismatch fails with ClassCastException
 * where the result is assigned.
 */
package lab.prada.collage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import lab.prada.collage.R;

public class ScrapFactory {
    public static final int COMPONENT_IMAGE = 0;

    public static final int COMPONENT_STICKER  = 1;
    public static final int COMPONENT_LABEL = 2;

    public static <T extends View> T create(final int type, Context ctx) {
        View view = null;
        switch (type) {
            case COMPONENT_IMAGE:
                // Inflating with a null root means the layout's root layout parameters are not
                // applied.
                view = LayoutInflater.from(ctx).inflate(R.layout.animated_scrap, null);
                break;
            case COMPONENT_STICKER:
                view = new StickerScrap(ctx);
                break;
            case COMPONENT_LABEL:
                view = new TextScrap(ctx);
        }

        return (T) view;
    }
}
