/*
 * RecyclerView adapter over a list of categories. Each row is a CardView whose image is loaded
 * asynchronously with Ion from the category's thumbnail URL. Clicks and the selected state are
 * delegated to an optional OnCategoryListener. After a successful load, the card background is set
 * to either a dark transparent colour or the category's own background colour. The list mutators
 * change the data without calling any notify method, so callers must notify the RecyclerView
 * themselves.
 */
package lab.prada.collage.view.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.ImageViewBitmapInfo;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import lab.prada.collage.R;
import lab.prada.collage.model.CategoryResponse;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * isSelected is asked only after an image finishes loading, and onCategoryClicked fires when
     * the row's image is clicked.
     */
    public interface OnCategoryListener {
        boolean isSelected(final CategoryResponse.Category category);

        void onCategoryClicked(final CategoryResponse.Category category);

    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public CategoryViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final Context mContext;

    /**
     * Live backing list; getData returns this same list rather than a copy.
     */
    private List<CategoryResponse.Category> mData = new ArrayList<>();

    private OnCategoryListener mListener;

    public CategoryAdapter(Context ctx) {
        this.mContext = ctx;

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_category, parent,
                false));
    }

    /**
     * Each bind installs a fresh click listener that captures the category at this position, so
     * recycled rows never report a stale item.
     */
    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {
        final CategoryResponse.Category data = mData.get(position);
        ImageView iv = (ImageView) holder.itemView.findViewById(R.id.image);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onCategoryClicked(data);
                }
            }
        });

        Ion.with(iv)
                .load(data.thumbnailUrl)
                .withBitmapInfo()
                .setCallback(new FutureCallback<ImageViewBitmapInfo>() {
                    @Override
                    public void onCompleted(Exception e, ImageViewBitmapInfo result) {
                        // The background is updated only when loading succeeds; on failure the
                        // card keeps whatever colour it already had.
                        if (e == null) {
                            int c = mContext.getResources().getColor(R.color.dark_transparent);
                            // The category colour is used only when a listener exists, reports the
                            // category as selected, and pressedColor is non-null.
                            if (mListener != null && mListener.isSelected(data)
                                    && data.pressedColor != null) {
                                c = data.getBackground();
                            }
                            ((CardView) holder.itemView).setCardBackgroundColor(c);
                        }
                    }
                });
    }

    /**
     * Replaces the contents in place; a null list would throw NullPointerException from addAll.
     */
    public void clearAndSetCategories(List<CategoryResponse.Category> categories) {
        mData.clear();
        mData.addAll(categories);
    }

    public List<CategoryResponse.Category> getData() {
        return mData;
    }

    /**
     * pos must be between 0 and size inclusive, or the list throws IndexOutOfBoundsException.
     */
    public void addCategoryAt(int pos, final CategoryResponse.Category category) {
        mData.add(pos, category);
    }

    public CategoryResponse.Category getCategoryAt(int pos) {
        return mData.get(pos);
    }

    public CategoryResponse.Category delCategoryAt(int pos) {
        return mData.remove(pos);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public void setListener(final OnCategoryListener listener) {
        this.mListener = listener;
    }

    /**
     * Matching uses Category.equals and returns -1 when the category is absent.
     */
    public int indexOf(final CategoryResponse.Category objId) {
        return this.mData.indexOf(objId);
    }
}
