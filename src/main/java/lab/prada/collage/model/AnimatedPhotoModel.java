/*
 * Describes one photo placed in a collage: its position, scale, rotation, background flag, image
 * URLs and a tag block, all mapped to JSON by Gson under the serialized names. Static factories
 * build an item from a URI, from a URL with a screen-based default placement and size, or from a
 * Giphy image. The setters for position, scale and rotation mark the model changed and notify its
 * observers. Writing the public fields directly notifies no one.
 */
package lab.prada.collage.model;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Observable;
import java.util.Random;

import lab.prada.collage.util.Utils;

public class AnimatedPhotoModel extends Observable {

    @Expose
    @SerializedName("center_x")
    public float centerX;
    @Expose
    @SerializedName("center_y")
    public float centerY;
    @Expose
    @SerializedName("scale_x")
    public float scaleX;
    @Expose
    @SerializedName("scale_y")
    public float scaleY;
    @Expose
    @SerializedName("rotation")
    public float rotation;
    @Expose
    @SerializedName("rotation_y")
    public float rotationY;
    @Expose
    @SerializedName("is_background")
    public boolean isBackground;
    @Expose
    @SerializedName("url")
    public String url;
    @Expose
    @SerializedName("thumb_url")
    public String thumbUrl;
    @Expose
    @SerializedName("tags")
    public TagModel tags = new TagModel();

    private static Random sRandom = new Random();

    /** Construct empty instance */
    public AnimatedPhotoModel() {

    }

    /**
     * Sets only url, the background flag and rotation. Centre and scale stay 0, and url stays null
     * when uri is null.
     */
    public static AnimatedPhotoModel create(Uri uri, boolean isBackground, int rotation) {
        AnimatedPhotoModel item = new AnimatedPhotoModel();
        if (uri != null) {
            item.url = uri.toString();
        }

        item.isBackground = isBackground;
        item.rotation = rotation;

        return item;
    }

    public static AnimatedPhotoModel create(Context context, String url, int rotation) {

        Point screenSize = Utils.getScreenSize(context);
        // y / 4 is integer division done before dividing by 200. A 1920-pixel-high screen gives
        // 480 / 200 = 2.4, and 1922 gives the same.
        float scale = screenSize.y / 4 / 200.0f;

        AnimatedPhotoModel item = new AnimatedPhotoModel();
        Point center = Utils.initialCenterPosition(screenSize);
        item.centerX = center.x;
        item.centerY = center.y;
        // Adds a random offset from -9 to 9 degrees: nextInt(10) gives 0 to 9 and the sign is
        // random, so a rotation of 90 lands between 81 and 99.
        item.rotation = rotation + (sRandom.nextInt(10) * (sRandom.nextBoolean() ? 1 : -1));
        item.scaleX = scale;
        item.scaleY = scale;
        item.url = url;

        return item;
    }

    public static AnimatedPhotoModel create(Context context, GifhyImage gifhyImage, int rotation) {
        AnimatedPhotoModel model = create(context, gifhyImage.getOriginalImage(), rotation);
        model.setGiphyId(gifhyImage.getGiphyId());
        return model;
    }

    public void setIsReply(boolean isReply) {
        if (this.tags == null) {
            this.tags = new TagModel();
        }
        this.tags.isReply = isReply;
    }

    public boolean isReply() {
        return tags == null ? false : tags.isReply;
    }

    public String getGiphyId() {
        return tags == null ? null : tags.giphyId;
    }

    public AnimatedPhotoModel clone(int rotation) {
        AnimatedPhotoModel item = new AnimatedPhotoModel();
        item.centerX = centerX;
        item.centerY = centerY;
        item.scaleX = scaleX;
        item.scaleY = scaleY;
        item.rotation = rotation + this.rotation;
        item.rotationY = rotationY;
        item.isBackground = isBackground;
        item.url = url;
        // The TagModel is shared, not copied, so setIsReply or setGiphyId on either model changes
        // both.
        item.tags = tags;
        return item;
    }

    public void setPos(float x, float y) {
        centerX = x;
        centerY = y;
        // Without setChanged, Observable.notifyObservers does nothing.
        setChanged();
        notifyObservers();
    }

    public void setScale(float scale) {
        scaleX = scale;
        scaleY = scale;
        setChanged();
        notifyObservers();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        setChanged();
        notifyObservers();
    }

    public void setGiphyId(String giphyId) {
        if (this.tags == null) {
            this.tags = new TagModel();
        }

        this.tags.giphyId = giphyId;
    }
}
