/*
 * Metadata for a collage, decoded by Gson through the nested deserializer that the JsonAdapter
 * annotation registers for this type. The deserializer accepts two JSON shapes. One has a
 * top-level collage key and is read whole as a version 2 Android structure. The other is flat,
 * with client_type, version, source_urls and a structure that may be absent. In the flat shape,
 * the version string decides whether structure is decoded, left null, or the whole parse fails.
 */
package lab.prada.collage.model;

import com.cardinalblue.android.piccollage.model.gson.CollageRoot;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@JsonAdapter(FBCollageMetadata.MetadataDeserializer.class)
public class FBCollageMetadata {
    @Expose
    @SerializedName("client_type")
    public String clientType;

    @Expose
    @SerializedName("source_urls")
    public List<String> sourceUrls = new ArrayList<>();

    @Expose
    @SerializedName("structure")
    public CollageRoot structure;

    @Expose
    @SerializedName("version")
    public String version;

    public static class MetadataDeserializer implements JsonDeserializer<FBCollageMetadata> {
        @Override
        public FBCollageMetadata deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            FBCollageMetadata fbCollageMetadata = new FBCollageMetadata();
            JsonObject obj = jsonElement.getAsJsonObject();

            // In this shape the whole object, not a child of it, is passed to CollageRoot, and
            // sourceUrls keeps its empty default list.
            if (obj.has("collage")) {
                fbCollageMetadata.clientType = "android";
                fbCollageMetadata.version = "2";
                fbCollageMetadata.structure = context.deserialize(obj, CollageRoot.class);
            }
            else {
                // A missing client_type or version makes get return null, so getAsString throws
                // NullPointerException rather than JsonParseException.
                String clientType = obj.get("client_type").getAsString();
                String version = obj.get("version").getAsString();
                fbCollageMetadata.clientType = clientType;
                fbCollageMetadata.version = version;
                fbCollageMetadata.sourceUrls = context.deserialize(obj.get("source_urls"), new TypeToken<List<String>>(){}.getType());
                fbCollageMetadata.structure = null;

                // Versions are compared as strings. JSON 2 and "2" both match, but 2.0 becomes
                // "2.0" and fails. Version 1 always yields a null structure.
                if ("1".equals(version)) {
                    if ("android".equals(clientType)) {
                        // Version 1 Android structures are not decoded
                        fbCollageMetadata.structure = null;
                    }
                }
                else if ("2".equals(version)){
                    fbCollageMetadata.structure = context.deserialize(obj.get("structure"), CollageRoot.class);
                }
                else {
                    throw new JsonParseException("version code should be 1 or 2");
                }
            }

            return fbCollageMetadata;
        }
    }
}
