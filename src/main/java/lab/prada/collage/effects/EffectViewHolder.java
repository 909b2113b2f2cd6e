/*
 * Plain RecyclerView holder for an effect item; EffectsAdapter replaces its children on every
 * bind.
 */
package lab.prada.collage.effects;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EffectViewHolder extends RecyclerView.ViewHolder {
    public EffectViewHolder(View itemView) {
        super(itemView);
    }
}
