/*
 * RecyclerView holder that only wraps its item view and adds nothing.
 */
package lab.prada.collage.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PhotoViewHolder extends RecyclerView.ViewHolder {
    public PhotoViewHolder(View itemView) {
        super(itemView);
    }
}
