/*
 * Builds a preview from the effect_middle layout, with the blurred bitmap as the view background
 * and the thumbnail in the img view.
 */
package lab.prada.collage.effects;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lab.prada.collage.CamiActivity;
import lab.prada.collage.R;

public class BlurEffect_0 extends BaseEffect {
    private final Bitmap mBlurBackground;

    public BlurEffect_0(CamiActivity.BingResult result, Bitmap blurBackground) {
        super("blur-1", result);
        mBlurBackground = blurBackground;
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.effect_middle, container, false);
        // The background bitmap is wrapped in a new BitmapDrawable each time inflate is called.
        view.setBackground(new BitmapDrawable(mBlurBackground));
        ImageView iv = (ImageView) view.findViewById(R.id.img);
        iv.setImageBitmap(mThumbnail);
        return view;
    }
}
