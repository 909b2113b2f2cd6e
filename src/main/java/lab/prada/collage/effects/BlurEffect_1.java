/*
 * Builds a preview from the effect_mid_blur_1 layout, with the blurred bitmap as the view
 * background and the thumbnail in the img view.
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

public class BlurEffect_1 extends BaseEffect {
    private final Bitmap mBlurBackground;

    public BlurEffect_1(CamiActivity.BingResult result, Bitmap blurBackground) {
        super("blur-2", result);
        mBlurBackground = blurBackground;
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.effect_mid_blur_1, container, false);
        view.setBackground(new BitmapDrawable(mBlurBackground));
        // The same blurred bitmap also fills the img_border view, so the bitmap appears both as
        // the background and inside the layout.
        ImageView blurBgView = (ImageView) view.findViewById(R.id.img_border);
        blurBgView.setImageBitmap(mBlurBackground);

        ImageView iv = (ImageView) view.findViewById(R.id.img);
        iv.setImageBitmap(mThumbnail);
        return view;
    }
}
