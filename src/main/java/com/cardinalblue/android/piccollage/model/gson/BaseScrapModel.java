package com.cardinalblue.android.piccollage.model.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrap's place in the collage: frame (centre and base size), transform (angle in radians, scale,
 * flip), z-index and tags. Frame, transform and tags start non-null, and Gson keeps them when the
 * JSON leaves them out.
 */
public class BaseScrapModel {
    /**
     * The frame is replaced wholesale when the JSON has "frame"; its fields not in the JSON then
     * stay 0.
     */
    @SerializedName("frame")
    protected FrameModel frame = new FrameModel();

    @SerializedName("transform")
    protected TransformModel transform = new TransformModel();

    @SerializedName("z_index")
    protected int zIndex;

    @SerializedName("tags")
    protected List<TagModel> tags = new ArrayList<>();

    /**
     * Returns the live object, so changes made through it change this scrap.
     */
    public FrameModel getFrame() {
        return frame;
    }

    public TransformModel getTransform() {
        return transform;
    }

    public int getzIndex() {
        return zIndex;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    /**
     * The live list; adding or removing tags here changes this scrap.
     */
    public List<TagModel> getTags() {
        return tags;
    }

    /**
     * The centre is in view pixels; the base size is the unscaled size of the scrap's image.
     */
    public static class FrameModel {
        @SerializedName("center_x")
        float centerX;

        @SerializedName("center_y")
        float centerY;

        @SerializedName("base_width")
        float baseWidth;

        @SerializedName("base_height")
        float baseHeight;

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        /** Takes {x, y}. */
        public void setCenter(float[] center) {
            // Needs at least two elements; a shorter array throws ArrayIndexOutOfBoundsException,
            // and any extra elements are ignored.
            centerX = center[0];
            centerY = center[1];
        }

        public float getBaseWidth() {
            return baseWidth;
        }

        public float getBaseHeight() {
            return baseHeight;
        }

        /** Takes {width, height}. */
        public void setSize(float[] size) {
            // Same rule as setCenter: width at 0, height at 1.
            baseWidth = size[0];
            baseHeight = size[1];
        }
    }

    /**
     * The angle is stored in radians; setAngleByDegree converts from the degrees views use.
     */
    public static class TransformModel {
        @SerializedName("angle")
        float angle;

        /**
         * Stays 0 until set or read from JSON, so a new TransformModel has scale 0, not 1.
         */
        @SerializedName("scale")
        float scale;

        @SerializedName("is_flipped")
        boolean isFlipped;

        public float getAngle() {
            return angle;
        }

        public void setAngleByDegree(float degree) {
            // For example, 90 degrees is stored as about 1.5708.
            angle = (float) Math.toRadians(degree);
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public boolean isFlipped() {
            return isFlipped;
        }

        public void setIsFlipped(boolean isFlipped) {
            this.isFlipped = isFlipped;
        }
    }
}
