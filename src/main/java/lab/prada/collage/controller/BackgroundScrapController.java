/*
 * Controls the single background image of a collage, reusing ScrapController's model and view and
 * adding ways to load, clear and test the image. The model's source URL records whether a
 * background is set: clean clears it and isEmpty checks it.
 */
package lab.prada.collage.controller;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import bolts.Task;

import com.cardinalblue.android.piccollage.model.gson.ImageScrapModel;

import lab.prada.collage.view.AnimatedPhotoView;

public class BackgroundScrapController extends ScrapController {
    public BackgroundScrapController(AnimatedPhotoView view, ImageScrapModel model) {
        super(view, model, null);
    }

    public Task<Object> loadBackgroundImage(Uri path) {
        Task<Object> task;
        // A null path yields an already-failed Task instead of throwing, so callers see the error
        // through the Task chain.
        if (path == null) {
            task = Task.forError(new IllegalArgumentException("path should not be null"));
        } else {
            mModel.getImage().setSourceUrl(path.toString());
            task = loadImage(mModel.getImage());
        }
        return task;
    }

    public void clean() {
        mModel.getImage().setSourceUrl(null);
        //reset imageview
        mView.getImageView().setImageBitmap(null);
    }

    public boolean isEmpty() {
        return mModel.getImage() == null || TextUtils.isEmpty(mModel.getImage().getSourceUrl());
    }

    /**
     * Only the view changes; the model's source URL stays as it was, so isEmpty and the saved
     * collage do not reflect this bitmap.
     */
    public void loadBackgroundImage(Bitmap bitmap) {
        mView.getImageView().setImageBitmap(bitmap);
    }
}
