/*
 * ViewPager adapter that builds one TemplateFragment per template and passes the template's
 * structure URL under key_template_url. getItemPosition always returns POSITION_NONE, so each
 * notifyDataSetChanged from setTemplates or clean discards and rebuilds every page. The list is a
 * synchronized wrapper: single calls are atomic, but a size check followed by get is not.
 */
package lab.prada.collage.view.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lab.prada.collage.TemplateFragment;
import lab.prada.collage.model.TemplatesResponse;

public class TemplateAdapter extends FragmentStatePagerAdapter {

    private List<TemplatesResponse.Template> mTemplates = Collections.synchronizedList(new ArrayList<TemplatesResponse.Template>());

    public TemplateAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public TemplateFragment getItem(int position) {
        TemplateFragment fragment = new TemplateFragment();
        Bundle b = new Bundle();
        // A position past the end yields a fragment with no arguments at all.
        if (position < mTemplates.size()) {
            b.putString("key_template_url", mTemplates.get(position).structureUrl);

            fragment.setArguments(b);
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mTemplates.size();
    }

    /**
     * Copies the templates into the existing list rather than keeping the caller's list, then
     * refreshes the pager.
     */
    public void setTemplates(List<TemplatesResponse.Template> templates) {
        this.mTemplates.clear();
        for (TemplatesResponse.Template t : templates) {
            this.mTemplates.add(t);
        }
        notifyDataSetChanged();
    }

    public void clean() {
        this.mTemplates.clear();

        notifyDataSetChanged();
    }

    public TemplatesResponse.Template getTemplate(int position) {
        // Positions at or past the end throw IllegalArgumentException, while negative positions
        // reach get and throw IndexOutOfBoundsException.
        if (position >= mTemplates.size()) {
            throw new IllegalArgumentException("template size is under position " + mTemplates.size
                    () + " vs " + position);
        }
        return mTemplates.get(position);
    }
}
