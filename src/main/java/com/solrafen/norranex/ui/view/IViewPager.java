package com.solrafen.norranex.ui.view;

import androidx.viewpager.widget.ViewPager;

import com.solrafen.norranex.ui.adapters.BaseFormPageAdapter;
import com.solrafen.norranex.ui.view.form.FormLayout;

/**
 * What a form layout needs from the holder of its pages, whether it pages (MultiplePageViewPager)
 * or shows a single page (SinglePageViewPager).
 */
public interface IViewPager {

    void setAdapter(BaseFormPageAdapter adapter);

    int getCurrentPage();

    void setCurrentPage(int position);

    /**
     * @return the page built for position, or null while it is not built
     */
    FormLayout getPageView(int position);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
