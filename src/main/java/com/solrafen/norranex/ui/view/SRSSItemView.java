/*
 * Displays one RSS item: its title, its publication date, and an HTML description with inline
 * images. The constructor inflates the layout, applies the app typeface and foreground color to
 * the three text views, and prepares a Glide request manager and a placeholder drawable for
 * description images. setValue stores a clone of the value and, unless that clone is empty, fills
 * the views from its RssItem. createView sets the control id first so that the stored clone
 * carries it.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.values.SRSSItemValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.imageloader.GlideApp;
import com.solrafen.norranex.imageloader.GlideRequests;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.rssfeeds.RssItem;
import com.solrafen.norranex.ui.adapters.RSSArrayAdapter;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.ViewUtils;

public class SRSSItemView extends FrameLayout implements SView {

    private String controlId;
    private SRSSItemValue value;
    TextView tvTitle;
    TextView tvPubDate;
    TextView tvDescription;
    /**
     * Bound to this view's context and reused for every image in the description.
     */
    private final GlideRequests requests;
    private LayerDrawable imgPlaceholder;

    public SRSSItemView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(com.norranex.forms.R.layout.rss_item_layout, this, true);
        Typeface typeface = StylingUtils.getAppTypeFace();
        int fgColor = NorranexApplication.getAppTheme().getForegroundColor();

        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(typeface);
        tvTitle.setTextColor(fgColor);

        tvPubDate = findViewById(R.id.tv_pub_date);
        tvPubDate.setTypeface(typeface);
        tvPubDate.setTextColor(fgColor);

        tvDescription = findViewById(R.id.tv_description);
        tvDescription.setTypeface(typeface);
        tvDescription.setTextColor(fgColor);

        requests = GlideApp.with(context);
        // The cast requires img_rss_placeholder to be a layer drawable, otherwise
        // ClassCastException is thrown. It is shown while inline images are loading.
        imgPlaceholder = (LayerDrawable) context.getResources().getDrawable(R.drawable.img_rss_placeholder);
    }

    public static SRSSItemView createView(Context context, Control control) {
        SRSSItemView rssView = new SRSSItemView(context);
        // Must come before setValue, because setValue clones the value with the current control
        // id.
        rssView.setControlId(control.getControlId());
        return rssView;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String id) {
        this.controlId = id;
    }

    @Override
    public void setValue(SValue value) {
        // Any other SValue subtype throws ClassCastException here.
        setValue((SRSSItemValue)value);
    }

    @Override
    public SRSSItemValue getValue() {
        return value;
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setValue(SRSSItemValue value) {
        this.value = value.clone(getControlId());

        // An empty value is stored, but the views keep whatever text they were showing before.
        if (!this.value.isEmpty())
            updateView();
    }


    private void updateView() {
        RssItem item = getValue().getRssItem();
        tvTitle.setText(item.getTitle());
        // The publication date is shown exactly as it appears in the feed, without reformatting.
        tvPubDate.setText(item.getPubDate());
        String html = item.getDescription();

        // Do RSS contain some description text?
        if (!html.isEmpty()) {
            // Render the HTML description, loading inline images through Glide
            Spanned spanned = Html.fromHtml(html, new RSSArrayAdapter.RssImageGetter(imgPlaceholder, requests, tvDescription), null);
            tvDescription.setText(spanned);
        }
    }
}
