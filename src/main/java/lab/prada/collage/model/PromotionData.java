/*
 * Read-only Gson shape of a promotion: an id plus banner and click URLs. The class itself never
 * assigns them; Gson fills them from the named keys.
 */
package lab.prada.collage.model;

import com.google.gson.annotations.SerializedName;

public class PromotionData {
    @SerializedName("promotion_id")
    private String promotionId;

    @SerializedName("banner_url")
    private String bannerUrl;

    @SerializedName("click_url")
    private String clickUrl;

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getPromotionId() {
        return promotionId;
    }
}
