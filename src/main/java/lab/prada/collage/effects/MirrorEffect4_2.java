/*
 * Builds a 2x2 mirror effect view from the shared four-cell layout. The thumbnail goes in img1 and
 * img2 and one ORIENTATION_ROTATE_180 copy goes in img3 and img4, so the cells form two matching
 * pairs.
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

public class MirrorEffect4_2 extends BaseEffect {
    public MirrorEffect4_2(CamiActivity.BingResult result) {
        super("2x2-3", result);
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.effect_4_x, container, false);

        // One transformed bitmap is made and shared by the last two cells, so the transform runs
        // only once per inflate.
        Bitmap bm2 = BitmapUtils.flipImage(mThumbnail, ExifInterface.ORIENTATION_ROTATE_180);

        ((ImageView) layout.findViewById(R.id.img1))
                .setImageBitmap(mThumbnail);
        ((ImageView) layout.findViewById(R.id.img2))
                .setImageBitmap(mThumbnail);
        ((ImageView) layout.findViewById(R.id.img3))
                .setImageBitmap(bm2);
        ((ImageView) layout.findViewById(R.id.img4))
                .setImageBitmap(bm2);

        return layout;
    }
}
