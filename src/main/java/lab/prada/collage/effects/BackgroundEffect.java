/*
 * Builds a preview of the effect_middle layout on a solid background color, with the thumbnail in
 * the img view.
 */
package lab.prada.collage.effects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lab.prada.collage.CamiActivity;
import lab.prada.collage.R;

public class BackgroundEffect extends BaseEffect {
    /**
     * A packed ARGB color int, for example 0xFF000000 for opaque black.
     */
    private final int mColor;

    public BackgroundEffect(CamiActivity.BingResult result, int color) {
        super("background-color", result);
        mColor = color;
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.effect_middle, container, false);
        // Uses a plain color instead of a blurred bitmap, so this effect needs no background
        // image.
        view.setBackgroundColor(mColor);
        ImageView iv = (ImageView) view.findViewById(R.id.img);
        iv.setImageBitmap(mThumbnail);
        return view;
    }
}
