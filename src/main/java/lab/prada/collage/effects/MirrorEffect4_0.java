/*
 * Builds a four-panel preview from the effect_4_x layout with the same thumbnail in img1 through
 * img4. Unlike the two-panel mirror effects, no panel gets a flipped or rotated copy.
 */
package lab.prada.collage.effects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lab.prada.collage.CamiActivity;
import lab.prada.collage.R;

public class MirrorEffect4_0 extends BaseEffect {

    public MirrorEffect4_0(CamiActivity.BingResult result) {
        super("2x2-1", result);
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.effect_4_x, container, false);
        ImageView iv = (ImageView) view.findViewById(R.id.img1);
        // All four views share one Bitmap object, so no extra bitmaps are made for the grid.
        iv.setImageBitmap(mThumbnail);

        iv = (ImageView) view.findViewById(R.id.img2);
        iv.setImageBitmap(mThumbnail);

        iv = (ImageView) view.findViewById(R.id.img3);
        iv.setImageBitmap(mThumbnail);

        iv = (ImageView) view.findViewById(R.id.img4);
        iv.setImageBitmap(mThumbnail);
        return view;
    }
}
