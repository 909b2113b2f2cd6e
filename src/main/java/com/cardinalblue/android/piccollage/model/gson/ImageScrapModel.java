package com.cardinalblue.android.piccollage.model.gson;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;

import lab.prada.collage.model.AnimatedPhotoModel;

/**
 * An image scrap, the only kind of scrap the collage holds. The setters taking degrees store the
 * angle in radians.
 */
public class ImageScrapModel extends BaseScrapModel {
    @SerializedName("image")
    private ImageModel image = new ImageModel();

    @SerializedName("is_background")
    private boolean isBackground;

    /**
     * Centre, scale and tilt come from AnimatedPhotoModel.create; the base size is the 200 x 200
     * its scale is computed for.
     */
    public static ImageScrapModel create(Context context, String url, int rotation) {
        // Only the centre, scaleX and rotation of this model are used.
        AnimatedPhotoModel old = AnimatedPhotoModel.create(context, url, rotation);

        ImageScrapModel item = new ImageScrapModel();
        item.setPos(old.centerX, old.centerY);
        item.setScale(old.scaleX);
        // The rotation is taken as degrees and stored as radians.
        item.setRotation(old.rotation);
        item.frame.setSize(new float[]{200, 200});
        // The thumbnail url stays null and isBackground stays false.
        item.image.sourceUrl = url;
        return item;
    }

    public ImageModel getImage() {
        return image;
    }

    public boolean isBackground() {
        return isBackground;
    }

    public void setBackground(boolean isBackground) {
        this.isBackground = isBackground;
    }

    public void setPos(float x, float y) {
        frame.setCenter(new float[]{x, y});
    }

    public void setScale(float scale) {
        transform.setScale(scale);
    }

    public void setRotation(float degree) {
        transform.setAngleByDegree(degree);
    }

    /**
     * A deep copy turned by orientation degrees more. Nothing here throws JSONException; it is
     * declared for the callers, which catch it.
     */
    public ImageScrapModel clone(int orientation) throws JSONException {
        // A new scrap starts with its own frame, transform, image and tag list, so copying fields
        // one by one shares no objects with this scrap.
        ImageScrapModel item = new ImageScrapModel();
        item.frame.setCenter(new float[]{frame.centerX, frame.centerY});
        item.frame.setSize(new float[]{frame.baseWidth, frame.baseHeight});
        // The angle is not wrapped: 0.5 radians turned by 90 degrees gives about 2.0708.
        item.transform.angle = transform.angle + (float) Math.toRadians(orientation);
        item.transform.scale = transform.scale;
        item.transform.isFlipped = transform.isFlipped;
        item.zIndex = zIndex;
        // Each tag is copied, so changing a tag on the copy leaves the original alone.
        for (TagModel tag : tags) {
            TagModel copy = new TagModel();
            copy.isReply = tag.isReply;
            copy.giphyId = tag.giphyId;
            item.tags.add(copy);
        }
        item.image.sourceUrl = image.sourceUrl;
        item.image.thumbnailUrl = image.thumbnailUrl;
        item.isBackground = isBackground;
        return item;
    }

    /**
     * The source is the image shown; the thumbnail, when set, is loaded first as a placeholder.
     */
    public static class ImageModel {
        @SerializedName("source_url")
        private String sourceUrl;

        @SerializedName("thumbnail_url")
        private String thumbnailUrl;

        public String getSourceUrl() {
            return sourceUrl;
        }

        public void setSourceUrl(String sourceUrl) {
            this.sourceUrl = sourceUrl;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }
    }
}
