/*
 * Adapts a ViewPager to IViewPager: pages map to pager items. The view keeps its own typed
 * reference to the adapter so it can find page views by their id tag.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.solrafen.norranex.ui.adapters.BaseFormPageAdapter;
import com.solrafen.norranex.ui.view.form.FormLayout;

/**
 * Pager of a form with several pages (declared in layout form_view).
 */
public class MultiplePageViewPager extends ViewPager implements IViewPager {

    private BaseFormPageAdapter formPageAdapter;

    public MultiplePageViewPager(Context context) {
        super(context);
    }

    public MultiplePageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(BaseFormPageAdapter adapter) {
        // Kept as BaseFormPageAdapter because getPageView needs getId, which the plain pager
        // adapter lacks.
        this.formPageAdapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public int getCurrentPage() {
        return getCurrentItem();
    }

    @Override
    public void setCurrentPage(int position) {
        setCurrentItem(position);
    }

    /**
     * Pages carry the adapter's id of their page as tag; only pages the pager keeps are found.
     */
    @Override
    public FormLayout getPageView(int position) {
        // Returns null when there is no adapter or the position is outside the adapter's pages.
        if (formPageAdapter == null || position < 0 || position >= formPageAdapter.getCount()) {
            return null;
        }
        String id = formPageAdapter.getId(position);
        // Only the pages the ViewPager currently holds as children are searched, so a page far
        // from the current one gives null.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FormLayout && id != null && id.equals(child.getTag())) {
                return (FormLayout) child;
            }
        }
        return null;
    }
}
