/*
 * A RecyclerView adapter over its own list of photos. Each bind loads the photo's file into the
 * cell's image with Ion and sets a click listener for that photo. setItems and clear change only
 * the list, so callers must notify the adapter themselves.
 */
package lab.prada.collage.controller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lab.prada.collage.R;
import lab.prada.collage.model.PhotoInfo;
import lab.prada.collage.view.PhotoViewHolder;

/**
 * Recycler adapter of the gallery's photo grid; each cell shows its photo and a tap reports it to
 * the listener. Changing the items does not notify; callers do.
 */
public class AdderPhotosGridViewAdapter extends RecyclerView.Adapter<PhotoViewHolder> {
    private final Context mContext;
    private final List<PhotoInfo> mItems = new ArrayList<>();
    private OnPhotoSelectedListener mListener;

    public AdderPhotosGridViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * The items are copied into mItems, so later changes to the caller's collection don't reach
     * the grid.
     */
    public void setItems(Collection<PhotoInfo> items) {
        mItems.clear();
        mItems.addAll(items);
    }

    public void clear() {
        mItems.clear();
    }

    public void setOnItemClickListener(OnPhotoSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        final PhotoInfo item = mItems.get(position);
        Ion.with((ImageView) holder.itemView.findViewById(R.id.image))
                .load("file://" + item.getPhotoPath());
        // A recycled holder gets a new listener on each bind, so a tap reports the photo bound to
        // it at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so it can be set after binding; taps
                // made while it is null are dropped.
                if (mListener != null) {
                    mListener.onPhotoSelected(item);
                }
            }
        });
    }

    public interface OnPhotoSelectedListener {
        void onPhotoSelected(PhotoInfo item);
    }
}
