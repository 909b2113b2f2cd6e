/*
 * Holds scrap views inside the child frame with id frame_images, where child order is drawing
 * order. pushToBottom reinserts a view at index 0 so it is drawn first, behind the others.
 * bringToTop appends it so it is drawn last, on top. Every method looks the frame up by id, so the
 * layout must contain it, and dispose removes all scraps at once.
 */
package lab.prada.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import lab.prada.collage.R;

public class PhotoProtoView extends FrameLayout {
    public PhotoProtoView(Context context) {
        super(context);
        init();
    }

    public PhotoProtoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoProtoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    public void pushToBottom(View v) {
        if (v != null) {
            // The view is removed first because adding a view that already has a parent throws
            // IllegalStateException.
            getView().removeView(v);
            getView().addView(v, 0);
        }
    }

    private ViewGroup getView() {
        return (ViewGroup) findViewById(R.id.frame_images);
    }

    public void bringToTop(View v) {
        if (v != null) {
            getView().removeView(v);
            getView().addView(v);
        }
    }

    public void removeScrap(View v) {
        getView().removeView(v);
    }

    public void addScrap(View v) {
        getView().addView(v);
    }

    public void dispose() {
        getView().removeAllViews();
    }
}
