/*
 * The layout is effect_2_2, with the original in img1 and the transformed copy in img2.
 */
package lab.prada.collage.effects;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lab.prada.collage.CamiActivity;
import lab.prada.collage.R;
import lab.prada.collage.util.BitmapUtils;

/**
 * Two-panel layout: the original thumbnail beside a copy mirrored top to bottom.
 */
public class MirrorEffect2_2 extends BaseEffect {
    public MirrorEffect2_2(CamiActivity.BingResult result) {
        super("white-vertical", result);
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.effect_2_2, container, false);
        // ORIENTATION_FLIP_VERTICAL is passed to BitmapUtils.flipImage, so only the vertical order
        // of rows changes and left and right stay the same. It is recomputed on every inflate
        // call.
        Bitmap mirroredBm = BitmapUtils.flipImage(mThumbnail, ExifInterface.ORIENTATION_FLIP_VERTICAL);
        ImageView iv = (ImageView) view.findViewById(R.id.img1);
        iv.setImageBitmap(mThumbnail);

        iv = (ImageView) view.findViewById(R.id.img2);
        // The second panel shows only the transformed copy; the first panel shows the original
        // bitmap unchanged.
        iv.setImageBitmap(mirroredBm);
        return view;
    }
}
