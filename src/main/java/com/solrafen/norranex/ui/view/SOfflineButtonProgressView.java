/*
 * Wraps a two-state offline-preload toggle in a progress wrapper so that one control can show both
 * its checked state and a loading indicator. createView builds the inner OfflineButtonView, gives
 * it the control id and both icon URIs, loads its icon, and then wraps it. A value set on the
 * wrapper goes to the superclass, and the indicator is then shown or hidden from the value's
 * loading flag. The inner view keeps its own copy of the value, mirrors the checked flag, and
 * disables itself while loading is in progress.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.view.View;

import com.solrafen.norranex.config.controls.DataPreloadButton;
import com.solrafen.norranex.config.values.SOfflineDataPreloadValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;

public class SOfflineButtonProgressView extends SViewProgressWrapper {

    public SOfflineButtonProgressView(OfflineButtonView view, DataPreloadButton control) {
        super(view, control);
    }

    public static SView createView(Context context, DataPreloadButton control) {
        OfflineButtonView view = new OfflineButtonView(context);
        view.setControlId(control.getControlId());

        // The offline image path becomes the "yes" image and the online path the "no" image, and
        // both are set before loadIcon is called.
        view.setYesImageUri(control.getOfflineImagePath());
        view.setNoImageUri(control.getOnlineImagePath());
        view.loadIcon();

        return new SOfflineButtonProgressView(view, control);
    }

    public void setValue(SOfflineDataPreloadValue value) {
        super.setValue(value);
        showLoadingIndicator(value.isLoadingInProgress());
    }

    @Override
    public void setValue(SValue value) {
        // The generic setter casts, so any other SValue subtype throws ClassCastException.
        setValue((SOfflineDataPreloadValue) value);
    }

    public static class OfflineButtonView extends TwoStateInputView implements SClickable, View.OnClickListener {
        private SOfflineDataPreloadValue value;

        private SButtonListener sButtonClickListener;

        public OfflineButtonView(Context context) {
            super(context);
        }

        @Override
        public void onClick(View view) {
            // Clicks do nothing until a listener has been set.
            if (sButtonClickListener != null)
                sButtonClickListener.onSButtonClick(this);
        }

        @Override
        public void setSButtonClickListener(SButtonListener listener) {
            this.sButtonClickListener = listener;
        }

        public void setValue(SOfflineDataPreloadValue value) {
            // A null value is ignored, and the previous value and visual state are kept.
            if (value == null) return;
            // Stores the clone made with this view's control id, not the object that was passed
            // in.
            this.value = value.clone(getControlId());
            // Runs after the field is assigned, so the listener notified by the setChecked
            // override receives the new value.
            setChecked(value.isChecked());
            // Enabled only when no loading is in progress and the value itself is enabled.
            setEnabled(!value.isLoadingInProgress() && value.isEnabled());
        }

        @Override
        public SOfflineDataPreloadValue getValue() {
            return value;
        }

        @Override
        public void setChecked(boolean checked) {
            super.setChecked(checked);
            // Notify the listener directly about the new state
            if (sViewListener != null && sViewListener.wantReceive())
                sViewListener.onValueChanged(value);
        }

        @Override
        public void setValue(SValue value) {
            setValue((SOfflineDataPreloadValue) value);
        }
    }
}
