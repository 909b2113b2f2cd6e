/*
 * Builds a preview with the blurred bitmap as the background of the effect_middle layout and the
 * thumbnail in its img view. The scale animation runs on the whole inflated view each time inflate
 * is called.
 */
package lab.prada.collage.effects;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import lab.prada.collage.CamiActivity;
import lab.prada.collage.R;

public class AnimatedBlurEffect extends BaseEffect {
    private final Bitmap mBlurBackground;

    public AnimatedBlurEffect(CamiActivity.BingResult result, Bitmap blurBackground) {
        super("animated-blur-1", result);
        mBlurBackground = blurBackground;
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.effect_middle, container, false);
        view.setBackground(new BitmapDrawable(mBlurBackground));
        Animation scaleAnim = AnimationUtils.loadAnimation(view.getContext(), R.anim.scale);

        // Clearing first drops any animation still attached to the view, so the scale always
        // restarts from its beginning.
        view.clearAnimation();
        view.startAnimation(scaleAnim);

        ImageView iv = (ImageView) view.findViewById(R.id.img);
        iv.setImageBitmap(mThumbnail);
        return view;
    }
}
