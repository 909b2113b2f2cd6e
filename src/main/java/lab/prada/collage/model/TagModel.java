/*
 * Tag block of a photo: whether it is a reply, and its Giphy id.
 */
package lab.prada.collage.model;

import com.google.gson.annotations.SerializedName;

public class TagModel {
    @SerializedName("is_reply")
    public boolean isReply;

    @SerializedName("giphy_id")
    public String giphyId;
}
