/*
 * Builds, in init, a vertical stack of a TabLayout over a ViewPager, sizes and colors both from
 * the MultiTabControl, and links them so that each adapter page becomes a tab. setValue keeps the
 * SContainerValue, whose page visibility decides which pages createPageAdapter puts in the
 * adapter. visibilityOfTabChanged later adds or removes single pages in that adapter, keeping the
 * control's page order. After binding and after each such change, styleTabs gives every current
 * tab a title view with the control's font.
 */
package com.solrafen.norranex.ui.view.MultiTab;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solrafen.norranex.config.controls.ContainerControl;
import com.solrafen.norranex.config.controls.ExpandedNorranexPage;
import com.solrafen.norranex.config.controls.MultiTabControl;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.values.SContainerValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.themes.common.Color;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.form.AbstractMultipageContainerView;
import com.solrafen.norranex.utils.StylingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Container that shows its pages as tabs over a pager, styled from its MultiTabControl. A page can
 * be hidden and shown again by its id (visibilityOfTabChanged), e.g. when a formula decides it.
 */
public class MultiTabView extends AbstractMultipageContainerView {

    private TabLayout tabLayout;
    private MultiTabControl multiTabControl;
    private SContainerValue containerValue;

    public MultiTabView(Context context) {
        super(context);
    }

    @Override
    public void init(ContainerControl control, double scale, SViewFactory viewFactory) {
        // super.init runs before the cast, and the cast throws ClassCastException for any control
        // that is not a MultiTabControl.
        super.init(control, scale, viewFactory);
        multiTabControl = (MultiTabControl) control;

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        tabLayout = new TabLayout(getContext());
        tabLayout.setTabMode(multiTabControl.getTabMode() == MultiTabControl.TabMode.SCROLLABLE
                ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        tabLayout.setVisibility(multiTabControl.isTabsVisible() ? View.VISIBLE : View.GONE);
        Color tabBackground = multiTabControl.getTabBackgroundDefaultColor();
        if (tabBackground != null) {
            tabLayout.setBackgroundColor(tabBackground.getValue());
        }
        Color contentDefault = multiTabControl.getTabContentDefaultColor();
        Color contentSelected = multiTabControl.getTabContentSelectedColor();
        if (contentDefault != null && contentSelected != null) {
            tabLayout.setTabTextColors(contentDefault.getValue(), contentSelected.getValue());
            tabLayout.setSelectedTabIndicatorColor(contentSelected.getValue());
        }
        // The control's heights are scaled to pixels: for example, 48 at scale 1.5 gives 72. A
        // height of zero or less lets the tabs wrap their content.
        int tabHeight = multiTabControl.getTabHeight() > 0
                ? (int) (multiTabControl.getTabHeight() * scale) : ViewGroup.LayoutParams.WRAP_CONTENT;
        root.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabHeight));

        ViewPager viewPager = getViewPager();
        // A content height of zero or less makes the pager match its parent's height.
        int contentHeight = multiTabControl.getContentHeight() > 0
                ? (int) (multiTabControl.getContentHeight() * scale) : ViewGroup.LayoutParams.MATCH_PARENT;
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
        viewPager.addOnPageChangeListener(this);
        // Makes one tab per adapter page, titled from the adapter, and keeps tab selection and
        // pager position in step in both directions.
        tabLayout.setupWithViewPager(viewPager);

        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected ViewPager createViewPager() {
        ViewPager viewPager = new ViewPager(getContext());
        viewPager.setId(View.generateViewId());
        return viewPager;
    }

    @Override
    public ColoredFormPageAdapter createPageAdapter(SViewFactory sViewFactory, SFormValue value) {
        ColoredFormPageAdapter adapter = new ColoredFormPageAdapter(sViewFactory);
        // The selected-tab background color becomes the background of every page.
        Color background = multiTabControl.getTabBackgroundSelectedColor();
        if (background != null) {
            adapter.setBackgroundColor(background.getValue());
        }
        adapter.setFormValue(value);
        adapter.setListener(this);
        // Only the pages that getVisiblePages keeps go into the adapter at first.
        adapter.addPageAll(getVisiblePages());
        return adapter;
    }

    @Override
    public void bindContent(SFormValue value) {
        super.bindContent(value);
        // Styles the tabs once the pages are bound.
        styleTabs();
    }

    /**
     * The value of a tab container is its SContainerValue (which pages are visible); the pages
     * themselves are bound to the form value it belongs to.
     */
    @Override
    public void setValue(SValue value) {
        // A container value is kept for page visibility. Its parent value, when there is one, goes
        // through setValue again so the pages bind to that form value. Any other value goes
        // straight to the superclass.
        if (value instanceof SContainerValue) {
            containerValue = (SContainerValue) value;
            if (value.getParentValue() != null) {
                setValue(value.getParentValue());
            }
        } else {
            super.setValue(value);
        }
    }

    /**
     * Shows or hides the tab of the page itemId. The other tabs keep their place and order.
     */
    public void visibilityOfTabChanged(String itemId, boolean show) {
        ColoredFormPageAdapter adapter = getPagerAdapter();
        if (adapter == null) {
            return;
        }
        NorranexPage page = findPage(itemId);
        if (page == null) {
            return;
        }
        // A negative index means the page is not in the adapter now.
        int position = adapter.indexOf(page);
        if (show && position < 0) {
            // The insert index is the number of pages that come before this one in the control's
            // order and are currently shown. For example, with control pages A, B, C, D and only A
            // and C shown, showing D counts A and C, so insertAt is 2 and the result is A, C, D.
            int insertAt = 0;
            for (NorranexPage p : multiTabControl.getPages()) {
                if (p == page) {
                    break;
                }
                if (adapter.indexOf(p) >= 0) {
                    insertAt++;
                }
            }
            adapter.addPage(insertAt, page);
        } else if (!show && position >= 0) {
            adapter.removePage(page);
        }
        // Showing a page that is already shown, or hiding one that is not, changes nothing but
        // still restyles the tabs.
        styleTabs();
    }

    private NorranexPage findPage(String pageId) {
        for (NorranexPage p : multiTabControl.getPages()) {
            // Only ExpandedNorranexPage carries an id, so plain pages are never found and
            // visibilityOfTabChanged ignores them.
            if (p instanceof ExpandedNorranexPage && pageId.equals(((ExpandedNorranexPage) p).getPageId())) {
                return p;
            }
        }
        return null;
    }

    private List<NorranexPage> getVisiblePages() {
        List<NorranexPage> pages = new ArrayList<>();
        for (NorranexPage p : multiTabControl.getPages()) {
            // A page counts as visible when no container value is set, when it is not an expanded
            // page, or when the value has no entry for its id. Only an entry marked invisible
            // drops it.
            if (containerValue != null && p instanceof ExpandedNorranexPage) {
                SContainerValue.Page pageValue = containerValue.getPageById(((ExpandedNorranexPage) p).getPageId());
                if (pageValue != null && !pageValue.isVisible()) {
                    continue;
                }
            }
            pages.add(p);
        }
        return pages;
    }

    /**
     * Applies the tab font of the control to the tab titles.
     */
    private void styleTabs() {
        if (tabLayout == null) {
            return;
        }
        // With no font name the typeface is null, and setTypeface with a style then falls back to
        // the default typeface in that style.
        Typeface typeface = multiTabControl.getTabFontName() == null ? null
                : StylingUtils.getTypeFaceOneOf(multiTabControl.getTabFontName());
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            // A new title view is built for each tab on every call and replaces the tab's previous
            // custom view.
            TextView title = new TextView(getContext());
            title.setText(tab.getText());
            title.setGravity(android.view.Gravity.CENTER);
            title.setTypeface(typeface, multiTabControl.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
            // A font size of zero or less keeps the TextView's default size.
            if (multiTabControl.getTabFontSize() > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, multiTabControl.getTabFontSize());
            }
            // The tab marks its custom view selected, so the selected color follows the selection.
            title.setTextColor(tabLayout.getTabTextColors());
            tab.setCustomView(title);
        }
    }
}
