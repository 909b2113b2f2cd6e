/*
 * The layout is effect_2_1, with the original in img1 and the transformed copy in img2.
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
 * Two-panel layout: the original thumbnail beside a copy turned 180 degrees.
 */
public class MirrorEffect2_1 extends BaseEffect {
    public MirrorEffect2_1(CamiActivity.BingResult result) {
        super("white-horizontal", result);
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.effect_2_1, container, false);
        // ORIENTATION_ROTATE_180 is passed to BitmapUtils.flipImage. Because a half turn equals
        // flipping on both axes, the copy is upside down and reversed left to right. It is
        // recomputed on every inflate call.
        Bitmap mirroredBm = BitmapUtils.flipImage(mThumbnail, ExifInterface.ORIENTATION_ROTATE_180);
        ImageView iv = (ImageView) view.findViewById(R.id.img1);
        iv.setImageBitmap(mThumbnail);

        iv = (ImageView) view.findViewById(R.id.img2);
        // The second panel shows only the transformed copy; the first panel shows the original
        // bitmap unchanged.
        iv.setImageBitmap(mirroredBm);
        return view;
    }
}
