/*
 * Builds a vertical layout holding one TextView and hands the address value to an
 * AddressInputPresenter. The constructor registers the view with the presenter, taps forward to
 * presenter.listInputClick, and getValue and setValue read and write through the presenter.
 * setValue also passes the value to the SViewListener when that listener wants updates. clear goes
 * through setValue, so clearing notifies the listener like any other change.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrafen.norranex.config.controls.AddressInput;
import com.solrafen.norranex.config.values.SAddressInputValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.utils.ViewUtils;

/**
 * Shows the address chosen for an address input; a tap opens the list of saved addresses. The
 * value itself is held by the presenter.
 */
public class SAddressInputView extends LinearLayout implements SView, View.OnClickListener, SCanBeCleared {

    private final AddressInputPresenter presenter;
    private final TextView addressTextView;
    /**
     * Starts as SViewListener.DUMMY so setValue can call it before a real listener has been set.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    private String controlId;

    public SAddressInputView(Context context, AddressInputPresenter presenter) {
        super(context);
        this.presenter = presenter;
        setOrientation(VERTICAL);
        addressTextView = new TextView(context);
        addView(addressTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
        // Runs after addressTextView exists, so a setText call from the presenter finds the text
        // view in place.
        presenter.setView(this);
    }

    public static SAddressInputView createView(Context context, AddressInput control, AddressInputPresenter presenter) {
        SAddressInputView view = new SAddressInputView(context, presenter);
        // The id must be set before clear runs, because clear builds its empty value from
        // controlId.
        view.setControlId(control.getControlId());
        view.addressTextView.setHint(control.getEmptyMessage());
        return view;
    }

    public void setText(String text) {
        addressTextView.setText(text);
    }

    @Override
    public void onClick(View v) {
        presenter.listInputClick();
    }

    @Override
    public void clear() {
        // An SAddressInputValue holding only the control id stands for "no address" and replaces
        // the presenter's value.
        setValue(new SAddressInputValue(controlId));
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {
        this.sViewListener = viewListener;
    }

    @Override
    public SAddressInputValue getValue() {
        return presenter.getValue();
    }

    @Override
    public void setValue(SValue value) {
        // The value must be an SAddressInputValue, or the cast throws ClassCastException; the
        // listener then receives the value that was passed in, not a re-read from the presenter.
        presenter.setValue((SAddressInputValue) value);
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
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
