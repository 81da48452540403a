/*
 * Shows one business as five stacked text rows with a reviews button below them. setValue casts
 * the incoming value to SBusinessValue and renders its business at once. When that business has a
 * non-empty Google reference, setValue also asks the requestor for details and renders the reply
 * over the same rows. The requestor is set only by createView, so a view that receives such a
 * business must come from createView. showReviews reads the stored value to build the next form.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrafen.norranex.common.BaseAsyncHandler;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.Address;
import com.solrafen.norranex.config.controls.Business;
import com.solrafen.norranex.config.controls.Phone;
import com.solrafen.norranex.config.values.SBusinessValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

/**
 * Detail screen of one nearby business: name, description, addresses, phones and web address,
 * completed from the place details when the business came from a Google search. The reviews
 * button opens the "review-list" screen for the same business.
 */
public class NearbyItemView extends LinearLayout implements SView {
    private final TextView nameView;
    private final TextView descriptionView;
    private final TextView addressView;
    private final TextView phoneView;
    private final TextView urlView;
    private String controlId;
    private NewNorranexRequestor requestor;
    /**
     * Last value given to setValue, null until then. While it is null, showReviews does nothing,
     * and the details callback compares against it to tell a current reply from a stale one.
     */
    private SBusinessValue value;

    public NearbyItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Rows are added in this order, so the screen reads name, description, addresses, phones
        // and URL from top to bottom, with the reviews button added last.
        nameView = addTextView(context);
        descriptionView = addTextView(context);
        addressView = addTextView(context);
        phoneView = addTextView(context);
        urlView = addTextView(context);
        Button reviewsButton = new Button(context);
        reviewsButton.setText(Utils.getLocalString("reviewsButton", "Reviews"));
        reviewsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showReviews();
            }
        });
        addView(reviewsButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Uses the fixed control id "nearby-item". This is the only place the requestor is set, and
     * setValue needs it whenever the business has a Google reference.
     */
    public static SView createView(Context context, NewNorranexRequestor requestor) {
        NearbyItemView view = new NearbyItemView(context);
        view.setControlId("nearby-item");
        view.requestor = requestor;
        return view;
    }

    private TextView addTextView(Context context) {
        TextView textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    private void showReviews() {
        if (value == null || value.getBusiness() == null) {
            return;
        }
        // The new "review-list" value holds the same Business object. It is wrapped in a
        // "review-list-wrapper" form, which is pushed under the form's own control id with the
        // nearby review-list navigation action.
        SBusinessValue reviewValue = new SBusinessValue("review-list");
        reviewValue.setBusiness(value.getBusiness());
        SFormValue formValue = new SFormValue("review-list-wrapper");
        formValue.addControlValue(reviewValue);
        GlobalApplication.getInstance().getAppFormManager().pushForm(formValue.getControlId(), formValue, NavigationAction.NEAR_BY_REVIEW_LIST_ENTER);
    }

    /**
     * Every row is overwritten, so the second call with the details reply fully replaces the first
     * rendering. A null address or phone list leaves that row empty.
     */
    private void render(Business business) {
        nameView.setText(business.getName());
        descriptionView.setText(business.getDescription());
        StringBuilder addresses = new StringBuilder();
        if (business.getAddresses() != null) {
            for (Address address : business.getAddresses()) {
                // A newline goes only between entries, so three addresses give two separators.
                if (addresses.length() > 0) {
                    addresses.append('\n');
                }
                // Each address becomes one line of five parts joined by ", ", and null parts
                // become empty strings. For example, street "1 Main St", city null, region "CA",
                // postal code null and country "US" give "1 Main St, , CA, , US".
                addresses.append(TextUtils.join(", ", new String[]{
                        nonNull(address.getStreet()), nonNull(address.getCity()), nonNull(address.getRegion()),
                        nonNull(address.getPostalCode()), nonNull(address.getCountry())}));
            }
        }
        addressView.setText(addresses);
        StringBuilder phones = new StringBuilder();
        if (business.getPhones() != null) {
            for (Phone phone : business.getPhones()) {
                if (phones.length() > 0) {
                    phones.append('\n');
                }
                phones.append(phone.getNumber());
            }
        }
        phoneView.setText(phones);
        urlView.setText(business.getUrl());
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * The listener is ignored; this view never reports value changes.
     */
    @Override
    public void setSViewListener(SViewListener viewListener) {
    }

    @Override
    public SBusinessValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        // Any other SValue type throws ClassCastException here.
        this.value = (SBusinessValue) value;
        final Business business = this.value.getBusiness();
        // With no business, the stored value still changes but the rows keep what they showed
        // before.
        if (business == null) {
            return;
        }
        render(business);
        if (!TextUtils.isEmpty(business.getGoogleReference())) {
            requestor.getBusinessDetailsFromGoogle(business, new BaseAsyncHandler<Business>() {
                @Override
                public void onSuccess(Business updated) {
                    // Checks by identity against the business captured when the request was made.
                    // If setValue has stored another value since then, the reply belongs to an
                    // earlier business and is dropped.
                    if (NearbyItemView.this.value == null || NearbyItemView.this.value.getBusiness() != business) {
                        return;
                    }
                    render(updated);
                }
            });
        }
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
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
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }
}
