package lab.prada.collage.model;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The categories list, read by Gson from {"categories": {"data": [...]}}.
 */
public class CategoryResponse {
    /**
     * Null when the JSON has no "categories".
     */
    @SerializedName("categories")
    public CategoriesData categoriesData;

    public static class CategoriesData {
        @SerializedName("data")
        public List<Category> data;
    }

    /**
     * Serializable because it is passed to TemplateActivity as an Intent extra. Colours are
     * "#RRGGBB" strings; pressedColor may be null.
     */
    public static class Category implements Serializable {
        /**
         * Matched against a template's category_id in TemplateActivity.
         */
        @SerializedName("id")
        public String id;

        @SerializedName("thumbnail_url")
        public String thumbnailUrl;

        @SerializedName("background_color")
        public String backgroundColor;

        @SerializedName("pressed_color")
        public String pressedColor;

        /**
         * Color.parseColor throws for a null or malformed background colour.
         */
        public int getBackground() {
            // For example, "#FF0000" gives 0xFFFF0000, fully opaque.
            return Color.parseColor(backgroundColor);
        }
    }
}
