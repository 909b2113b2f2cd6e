/*
 * Builds a 2x2 mirror effect view in which no two cells show the same bitmap. Three of the
 * versions come from BitmapUtils.flipImage, each called with a different EXIF orientation
 * constant.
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
 * Each of the four cells shows a different orientation: the original, turned 180
 * degrees, mirrored left to right and mirrored top to bottom.
 */
public class MirrorEffect4_3 extends BaseEffect {
    public MirrorEffect4_3(CamiActivity.BingResult result) {
        super("2x2-4", result);
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the container only supplies layout params and the caller must
        // add the returned view itself.
        View layout = inflater.inflate(R.layout.effect_4_x, container, false);

        ((ImageView) layout.findViewById(R.id.img1))
                .setImageBitmap(mThumbnail);

        // Three separate bitmaps are made here, one per transformed cell, so each inflate runs the
        // transform three times.
        Bitmap bm2 = BitmapUtils.flipImage(mThumbnail, ExifInterface.ORIENTATION_ROTATE_180);
        ((ImageView) layout.findViewById(R.id.img2))
                .setImageBitmap(bm2);

        Bitmap bm3 = BitmapUtils.flipImage(mThumbnail, ExifInterface.ORIENTATION_FLIP_HORIZONTAL);
        ((ImageView) layout.findViewById(R.id.img3))
                .setImageBitmap(bm3);

        Bitmap bm4 = BitmapUtils.flipImage(mThumbnail, ExifInterface.ORIENTATION_FLIP_VERTICAL);
        ((ImageView) layout.findViewById(R.id.img4))
                .setImageBitmap(bm4);

        return layout;
    }
}
