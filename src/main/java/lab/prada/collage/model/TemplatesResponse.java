package lab.prada.collage.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The templates list, read by Gson; each template names its category and the url of its collage
 * structure.
 */
public class TemplatesResponse {
    /**
     * Null when the JSON has no "templates".
     */
    @SerializedName("templates")
    public List<Template> templates;

    public static class Template {
        @SerializedName("category_id")
        public String categoryId;

        /**
         * The address from which a template's collage json is read.
         */
        @SerializedName("structure_url")
        public String structureUrl;
    }
}
