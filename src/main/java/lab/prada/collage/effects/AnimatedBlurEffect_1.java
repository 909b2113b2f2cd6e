/*
 * Builds an animated preview from the effect_animated layout, with the blurred bitmap in the bg
 * view and the thumbnail in the img view. The shift_right animation runs on the background and
 * shift_left runs on the thumbnail. Both are loaded and started on every inflate call.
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

public class AnimatedBlurEffect_1 extends BaseEffect {
    private final Bitmap mBlurBackground;

    public AnimatedBlurEffect_1(CamiActivity.BingResult result, Bitmap blurBackground) {
        super("animated-blur-1", result);
        mBlurBackground = blurBackground;
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.effect_animated, container, false);
        ImageView bg = (ImageView) view.findViewById(R.id.bg);
        bg.setImageBitmap(mBlurBackground);
        Animation rightAnim = AnimationUtils.loadAnimation(view.getContext(), R.anim.shift_right);
        Animation leftAnim = AnimationUtils.loadAnimation(view.getContext(), R.anim.shift_left);

        // Each view is cleared before it starts, so an animation left over from earlier is dropped
        // rather than stacked.
        bg.clearAnimation();
        bg.startAnimation(rightAnim);

        ImageView img = (ImageView) view.findViewById(R.id.img);
        img.setImageBitmap(mThumbnail);
        // The thumbnail gets the other shift animation, so the two layers move independently over
        // the same layout.
        img.clearAnimation();
        img.startAnimation(leftAnim);
        return view;
    }
}
