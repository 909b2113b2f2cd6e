/*
 * RecyclerView adapter that shows one preview per effect and highlights the selected item. Each
 * bind clears the recycled item, inflates the effect's view into it, and sets the highlight color
 * from mSelectedPosition. A click records the new position, tells the listener, and rebinds every
 * item so the old highlight goes away.
 */
package lab.prada.collage.effects;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import lab.prada.collage.R;

public class EffectsAdapter extends RecyclerView.Adapter<EffectViewHolder> {

    private final List<IEffect> mEffects = new ArrayList<>();

    private final Context mContext;
    /**
     * Starts at 0, so the first effect is highlighted until a click or an updateSelectPos call
     * changes it.
     */
    private int mSelectedPosition = 0;
    private final int mSelectedColor;
    private final OnEffectListener mListener;

    public EffectsAdapter(Context ctx, OnEffectListener listener) {
        mContext = ctx;
        mListener = listener;
        mSelectedColor = ctx.getResources().getColor(R.color.light_purple);
    }

    /**
     * Copies the given effects into its own list, so later changes to the caller's list do not
     * affect the adapter.
     */
    public void setEffects(List<IEffect> effects) {
        mEffects.clear();
        mEffects.addAll(effects);
        notifyDataSetChanged();
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_effect, parent, false);
        return new EffectViewHolder(view);
    }

    /**
     * Records the position only; the highlight does not move until the caller triggers a rebind.
     */
    public void updateSelectPos(int pos){
        mSelectedPosition = pos;
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, final int position) {
        final ViewGroup root = (ViewGroup) holder.itemView;
        // Recycled holders still contain the previous effect's view, so without this the views
        // would pile up in one item.
        root.removeAllViews();
        final IEffect effect = mEffects.get(position);
        // Inflates a new view on every bind, which also restarts any animation the effect starts
        // in inflate.
        View v = effect.inflate(LayoutInflater.from(mContext), root);
        root.addView(v);
        // Items that are not selected get a transparent background, so a recycled item does not
        // keep a stale highlight.
        holder.itemView.setBackgroundColor(position == mSelectedPosition ? mSelectedColor : Color.TRANSPARENT);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this item was bound.
                mSelectedPosition = position;
                if (mListener != null) {
                    mListener.OnEffectClicked(position, effect);
                }
                // Rebinds every item, which repaints both the newly selected highlight and the one
                // that was cleared.
                notifyDataSetChanged();
            }
        });

        root.requestLayout();
    }

    public IEffect getItem(int pos) {
        return mEffects.get(pos);
    }

    @Override
    public int getItemCount() {
        return mEffects.size();
    }

    public interface OnEffectListener {
        void OnEffectClicked(int position, IEffect effect);
    }
}
