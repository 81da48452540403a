/*
 * Shows one deal notification in a scrolling layout: its text with clickable links, an optional
 * image and an optional button that opens the deal's URL. The constructor inflates and styles the
 * child views, and setValue(SDealValue) fills them from the deal. The SValue overload casts and
 * delegates, so only SDealValue instances may be passed in. The button's click handler parses the
 * URL only when it is pressed, adding an http scheme when none is given. It opens the address with
 * an ACTION_VIEW intent, or shows an error toast when no Uri comes back.
 */
package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.values.SDealValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.imageloader.GlideApp;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SNotificationItemView extends ScrollView implements SView {
    /**
     * Last deal passed to setValue. getValue returns it, and the button's click handler reads its
     * URL again when pressed rather than when the handler was bound.
     */
    private SDealValue deal;

    private TextView txtDetails;
    private ImageView imgLogo;
    private Button btnUrl;

    public SNotificationItemView(Context context) {
        super(context);
        GlobalApplication.getInstance().getAppConfig().getControlById("notification-item");

        final Typeface typeFace = StylingUtils.getAppTypeFace();

        // The context must be an Activity, otherwise this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        // attachToRoot is true, so the inflated views become children of this ScrollView. A
        // ScrollView accepts only one direct child, so the layout must have a single root.
        inflater.inflate(R.layout.notification_item_layout, this, true);

        GlobalApplication.getInstance().getAppConfig();

        txtDetails = findViewById(R.id.txt_notification_text);
        txtDetails.setTextColor(NorranexApplication.getAppTheme().getForegroundColor());
        txtDetails.setLinksClickable(true);
        txtDetails.setTypeface(typeFace);

        imgLogo = findViewById(R.id.img_notification_details);
        imgLogo.setAdjustViewBounds(true);

        btnUrl = findViewById(R.id.txt_notification_url);
        btnUrl.setTypeface(typeFace);
    }

    @Override
    public void setValue(SValue value) {
        // Passing any SValue that is not an SDealValue throws ClassCastException here.
        setValue((SDealValue) value);
    }

    @Override
    public SDealValue getValue() {
        return deal;
    }

    @Override
    public void setControlId(String controlId) {

    }

    @Override
    public String getControlId() {
        // Same id that SNotificationView assigns to a tapped item before pushing it as a form.
        return "notification-item";
    }

    @Override
    public void setViewEnabled(boolean viewEnabled) {
        setEnabled(viewEnabled);
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {

    }

    public void setValue(SDealValue deal) {
        this.deal = deal;
        txtDetails.setText(deal.getNotificationText());
        // Runs after setText because Linkify scans the text already set and turns web addresses,
        // email addresses and phone numbers into clickable spans.
        Linkify.addLinks(txtDetails, Linkify.ALL);
        String img = this.deal.getNotificationImage();
        // A null or blank image hides the image view. Otherwise Glide loads it asynchronously and
        // fitCenter scales it to fit inside the view while keeping its aspect ratio.
        if (StringUtils.isNotBlank(img)) {
            GlideApp.with(getContext())
                    .load(img)
                    .fitCenter()
                    .into(imgLogo);
        } else {
            imgLogo.setVisibility(GONE);
        }

        if (StringUtils.isNotBlank(this.deal.getNotificationURL())) {
            String url = Utils.getLocalString("offersLinkText") + " " + this.deal.getNotificationURL();
            // Caps the caption at 40 characters. For example, a 55-character string becomes its
            // first 37 characters plus "...", which is 40 in total, while a 40-character string is
            // kept whole.
            String caption = url.length() > 40 ? (url.substring(0, 37) + "...") : url;
            btnUrl.setText(caption);
            btnUrl.setOnClickListener(v -> {
                // A null result comes from tryToParseUrl when the URL is blank or parsing threw,
                // and leads to the toast instead of an intent.
                Uri uri = tryToParseUrl(this.deal.getNotificationURL());
                if (uri != null) {
                    Intent appInfo = new Intent(Intent.ACTION_VIEW).setData(uri);
                    getContext().startActivity(appInfo);
                } else {
                    Toast.makeText(v.getContext(), Utils.getLocalString("Error", "Error"), Toast.LENGTH_LONG).show();
                }
            });
            btnUrl.setVisibility(VISIBLE);
        }
    }

    private Uri tryToParseUrl(String url) {
        Uri uri = null;
        if (StringUtils.isNotBlank(url)) {
            try {
                uri = Uri.parse(url);
                if (uri.getScheme() == null) { // In case an url without scheme/protocol is provided add the http scheme
                    uri = Uri.parse("http://" + url.trim());
                }
            } catch (Exception e) {
                Timber.e("Invalid URL: " + url);
            }
        } else {
            Timber.w("Blank URL!");
        }
        return uri;
    }
}
