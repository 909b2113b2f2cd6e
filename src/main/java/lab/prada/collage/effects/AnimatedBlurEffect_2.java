/*
 * Builds an animated preview from the effect_animated layout, with the blurred bitmap in the bg
 * view and the thumbnail in the img view. The shift_top_down animation runs on the background and
 * shift_bottom_top runs on the thumbnail. Both animations restart each time inflate is called.
 */
package lab.prada.collage.effects;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import lab.prada.collage.CamiActivity;
import lab.prada.collage.R;

public class AnimatedBlurEffect_2 extends BaseEffect {
    private final Bitmap mBlurBackground;

    public AnimatedBlurEffect_2(CamiActivity.BingResult result, Bitmap blurBackground) {
        super("animated-blur-1", result);
        mBlurBackground = blurBackground;
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.effect_animated, container, false);
        ImageView bg = (ImageView) view.findViewById(R.id.bg);
        bg.setImageBitmap(mBlurBackground);
        Animation downAnim = AnimationUtils.loadAnimation(view.getContext(), R.anim.shift_top_down);
        Animation upAnim = AnimationUtils.loadAnimation(view.getContext(), R.anim.shift_bottom_top);

        // Each view is cleared before it starts, so an animation left over from earlier is dropped
        // rather than stacked.
        bg.clearAnimation();
        bg.startAnimation(downAnim);

        ImageView img = (ImageView) view.findViewById(R.id.img);
        img.setImageBitmap(mThumbnail);
        img.clearAnimation();
        // The thumbnail gets the other shift animation, so the two layers move independently over
        // the same layout.
        img.startAnimation(upAnim);
        return view;
    }
}
