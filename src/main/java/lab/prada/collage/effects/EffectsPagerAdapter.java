/*
 * ViewPager adapter that shows one full page per effect. instantiateItem inflates the effect's
 * view and adds it to the pager, and that same view is the key object that destroyItem removes and
 * isViewFromObject matches.
 */
package lab.prada.collage.effects;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class EffectsPagerAdapter extends PagerAdapter {

    private final List<IEffect> mEffects = new ArrayList<>();

    private final Context mContext;

    public EffectsPagerAdapter(Context ctx) {
        mContext = ctx;
    }

    public void setEffects(List<IEffect> effects) {
        mEffects.clear();
        mEffects.addAll(effects);
        notifyDataSetChanged();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        final IEffect effect = mEffects.get(position);
        // The container is passed as the layout parent, and every shown effect inflates with
        // attachToRoot false, so the view is added explicitly on the next line.
        View v = effect.inflate(LayoutInflater.from(mContext), container);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object here is the view that instantiateItem returned.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mEffects.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches a page only to the exact view that instantiateItem created.
        return (object instanceof View) && view.equals(object);
    }
}
