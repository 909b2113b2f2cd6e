/*
 * Gson shape of a collage: version, height, width and placed photos. On a new instance, scraps
 * starts as an empty list rather than null.
 */
package lab.prada.collage.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CollageStruct {

    @Expose
    @SerializedName("version")
    public String version;

    @Expose
    @SerializedName("height")
    public int height;

    @Expose
    @SerializedName("width")
    public int width;

    @Expose
    @SerializedName("scraps")
    public List<AnimatedPhotoModel> scraps = new ArrayList<>();
}
