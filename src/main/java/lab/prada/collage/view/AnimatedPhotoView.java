/*
 * Mirrors an ImageScrapModel onto a frame view. setModel stores the model and applies it at once.
 * updateView converts the model's centre point into a top-left position and applies scale, minimum
 * size, rotation and a horizontal flip of the inner image. A null model or a background model
 * leaves the view untouched, and dispose clears the model so later updates do nothing.
 */
package lab.prada.collage.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cardinalblue.android.piccollage.model.gson.ImageScrapModel;

import lab.prada.collage.R;

public class AnimatedPhotoView extends FrameLayout {
    private ImageScrapModel mModel;

    public AnimatedPhotoView(Context context) {
        super(context);
    }

    public AnimatedPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageView getImageView() {
        return (ImageView) findViewById(R.id.image);
    }

    public void setModel(final ImageScrapModel model) {
        mModel = model;
        updateView();
    }

    public void updateView() {
        if (mModel == null || mModel.isBackground()) {
            return;
        }

        // The frame stores a centre, so half the base size is subtracted: with centerX 300 and
        // baseWidth 200, x is 200.
        float x = mModel.getFrame().getCenterX() - mModel.getFrame().getBaseWidth() / 2;
        float y = mModel.getFrame().getCenterY() - mModel.getFrame().getBaseHeight() / 2;
        ViewCompat.setX(this, x);
        ViewCompat.setY(this, y);

        setScaleX(mModel.getTransform().getScale());
        setScaleY(mModel.getTransform().getScale());
        setMinimumWidth((int) mModel.getFrame().getBaseWidth());
        setMinimumHeight((int) mModel.getFrame().getBaseHeight());

        // The model's angle is in radians, while View rotation expects degrees.
        setRotation((float) Math.toDegrees(mModel.getTransform().getAngle()));
        // Rotating only the inner image 180 degrees about the Y axis mirrors it horizontally
        // without moving the frame.
        getImageView().setRotationY(mModel.getTransform().isFlipped() ? 180 : 0);
    }

    public void dispose() {
        mModel = null;
    }
}
