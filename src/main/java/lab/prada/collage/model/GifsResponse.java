/*
 * Gson shape of a GIF search reply: the gifs key fills data, and promotion holds banner details
 * for the same reply.
 */
package lab.prada.collage.model;

import com.google.gson.annotations.SerializedName;

public class GifsResponse {
    @SerializedName("gifs")
    private GifsData data;

    @SerializedName("promotion")
    private PromotionData promotion;

    public PromotionData getPromotion() {
        return promotion;
    }

    public GifsData getData() {
        return data;
    }
}
