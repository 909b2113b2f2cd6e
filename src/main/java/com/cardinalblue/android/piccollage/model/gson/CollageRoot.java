package com.cardinalblue.android.piccollage.model.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Serialized collage: the canvas size it was made on and its scraps. Scraps starts empty so it is
 * never null.
 */
public class CollageRoot {
    /**
     * Width and height stay 0 when the JSON leaves them out.
     */
    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("scraps")
    private List<BaseScrapModel> scraps = new ArrayList<>();

    /**
     * V5 is the only version.
     */
    public enum VersionEnum {
        V5
    }

    /**
     * Every scrap is read as an ImageScrapModel, the only kind of scrap here; writing uses each
     * scrap's own class, so image fields are kept.
     */
    public static Gson versionedTypeAdapterGson(VersionEnum version) {
        return new GsonBuilder()
                .registerTypeAdapter(BaseScrapModel.class, new JsonDeserializer<BaseScrapModel>() {
                    @Override
                    public BaseScrapModel deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
                        // Asking for ImageScrapModel rather than BaseScrapModel keeps this adapter
                        // from calling itself, since registerTypeAdapter matches the exact type
                        // only.
                        return context.deserialize(json, ImageScrapModel.class);
                    }
                })
                .create();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The live list; changes to it change this collage.
     */
    public List<BaseScrapModel> getScraps() {
        return scraps;
    }
}
