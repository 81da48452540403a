/*
 * Stands in for a ViewPager on one-page forms: setAdapter asks the adapter for item 0 straight
 * into the container and reports it to the page-change listener as page 0. Calling setAdapter
 * again removes the page built before, so pages never stack. Positions passed in are ignored.
 */
package com.solrafen.norranex.ui.view;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.solrafen.norranex.ui.adapters.BaseFormPageAdapter;
import com.solrafen.norranex.ui.view.form.FormLayout;

/**
 * Holder of a form with one page: the page is built straight into the container, with no paging.
 * Positions are ignored; the page is always page 0.
 */
public class SinglePageViewPager implements IViewPager {

    private final ViewGroup container;
    private FormLayout pageView;
    private ViewPager.OnPageChangeListener listener;

    public SinglePageViewPager(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void setAdapter(BaseFormPageAdapter adapter) {
        // The previous page comes out first, so even a null or empty adapter leaves no stale page
        // behind.
        if (pageView != null) {
            container.removeView(pageView);
            pageView = null;
        }
        // No page is built and the listener is not told when the adapter is null or has no items;
        // pageView then stays null.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        pageView = adapter.instantiateItem(container, 0);
        // Follows the PagerAdapter order of instantiateItem, then finishUpdate, as a real
        // ViewPager would.
        adapter.finishUpdate(container);
        // A listener set after setAdapter is not told about a page that is already built.
        if (listener != null) {
            listener.onPageSelected(0);
        }
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public void setCurrentPage(int position) {
    }

    @Override
    public FormLayout getPageView(int position) {
        return pageView;
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }
}
