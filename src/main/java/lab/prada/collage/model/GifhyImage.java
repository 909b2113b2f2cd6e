/*
 * Holds three image strings and a Giphy id for one Giphy image. Gson fills them from the
 * serialized names, and the object travels between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor form a pair that must stay in step.
 */
package lab.prada.collage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GifhyImage  implements Parcelable {
    @SerializedName("image_original")
    private String originalImage;

    @SerializedName("image_thumb")
    private String thumbnailImage;

    @SerializedName("image_thumb_still")
    private String stillThumbImage;

    @SerializedName("giphy_id")
    private String giphyId;

    public String getOriginalImage() {
        return originalImage;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public String getStillThumbImage() {
        return stillThumbImage;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the reads in the Parcel constructor: original, thumbnail,
     * still thumbnail, then id. A mismatch silently swaps values.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.originalImage);
        dest.writeString(this.thumbnailImage);
        dest.writeString(this.stillThumbImage);
        dest.writeString(this.giphyId);
    }

    public GifhyImage() {
    }

    private GifhyImage(Parcel in) {
        this.originalImage = in.readString();
        this.thumbnailImage = in.readString();
        this.stillThumbImage = in.readString();
        this.giphyId = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel and to size
     * arrays of them.
     */
    public static final Parcelable.Creator<GifhyImage> CREATOR = new Parcelable.Creator<GifhyImage>() {
        @Override public GifhyImage createFromParcel(Parcel source) {
            return new GifhyImage(source);
        }

        @Override public GifhyImage[] newArray(int size) {
            return new GifhyImage[size];
        }
    };

    public String getGiphyId() {
        return giphyId;
    }
}
