/*
 * Builds a 2x2 mirror effect view. It inflates the shared four-cell layout, puts the thumbnail in
 * cells img1 and img3, and puts one ORIENTATION_ROTATE_180 copy in img2 and img4, so the two
 * versions alternate from cell to cell.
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

public class MirrorEffect4_1 extends BaseEffect {
    public MirrorEffect4_1(CamiActivity.BingResult result) {
        super("2x2-2", result);
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.effect_4_x, container, false);

        // Created once and set on two cells, so both ImageViews show the same Bitmap object.
        Bitmap bm2 = BitmapUtils.flipImage(mThumbnail, ExifInterface.ORIENTATION_ROTATE_180);

        ((ImageView) layout.findViewById(R.id.img1))
                .setImageBitmap(mThumbnail);
        ((ImageView) layout.findViewById(R.id.img2))
                .setImageBitmap(bm2);
        ((ImageView) layout.findViewById(R.id.img3))
                .setImageBitmap(mThumbnail);
        ((ImageView) layout.findViewById(R.id.img4))
                .setImageBitmap(bm2);

        return layout;
    }

}
