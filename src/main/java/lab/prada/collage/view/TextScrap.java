package lab.prada.collage.view;

import android.content.Context;
import android.widget.TextView;

/**
 * Plain text view used for label scraps.
 */
public class TextScrap extends TextView {
    /**
     * There is only a code constructor, so the view cannot be inflated from XML.
     */
    public TextScrap(Context context) {
        super(context);
    }
}
