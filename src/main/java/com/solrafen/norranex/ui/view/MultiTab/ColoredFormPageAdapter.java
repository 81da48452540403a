package com.solrafen.norranex.ui.view.MultiTab;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.solrafen.norranex.config.controls.ExpandedNorranexPage;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.ui.adapters.BaseFormPageAdapter;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.form.FormLayout;

/**
 * Page adapter of a container whose pages (tabs) are drawn on one background color. Pages scroll
 * when they are taller than the pager.
 */
public class ColoredFormPageAdapter extends BaseFormPageAdapter {

    private int backgroundColor = Color.TRANSPARENT;

    public ColoredFormPageAdapter(SViewFactory sViewFactory) {
        super(sViewFactory);
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    protected FormLayout createFormLayout(NorranexPage page, Context context, ViewGroup container, int position) {
        FormLayout layout = new FormLayout(context);
        layout.setBackgroundColor(backgroundColor);
        if (page != null) {
            layout.setFormView(createScrollableContainer(createPageLayout(context, page, position), context));
        }
        return layout;
    }

    /**
     * The id of the page at position, or null when the page has none.
     */
    public String getPageId(int position) {
        NorranexPage page = getPage(position);
        return page instanceof ExpandedNorranexPage ? ((ExpandedNorranexPage) page).getPageId() : null;
    }

    /**
     * The icon of the page at position, or null when the page has none.
     */
    public String getPageIcon(int position) {
        NorranexPage page = getPage(position);
        return page instanceof ExpandedNorranexPage ? ((ExpandedNorranexPage) page).getIcon() : null;
    }
}
