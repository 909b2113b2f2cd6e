/*
 * Plain ImageView subclass that ScrapFactory creates for sticker scraps.
 */
package lab.prada.collage.view;

import android.content.Context;
import android.widget.ImageView;

public class StickerScrap extends ImageView {
    public StickerScrap(Context context) {
        super(context);
    }
}
