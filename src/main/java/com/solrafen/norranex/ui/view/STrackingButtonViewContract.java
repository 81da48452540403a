/*
 * Drives a custom button whose enabled and visible state is decided by a TrackingPresenter:
 * setEnabled and setVisible record an external request and then apply the presenter's result,
 * while setButtonEnabled and setButtonVisible apply a state directly. The presenter is told when
 * the view attaches to and detaches from its window. setPresenter must run before any of these
 * calls, since each one uses the presenter.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;

import com.solrafen.norranex.config.controls.StopTrackingButton;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.ui.mvpPresenters.BasePresenterContract;
import com.solrafen.norranex.ui.mvpPresenters.TrackingPresenter;
import com.solrafen.norranex.ui.mvpView.TrackingViewContract;

public class STrackingButtonViewContract extends SCustomButtonView implements TrackingViewContract {

    private TrackingPresenter trackingPresenter;

    public STrackingButtonViewContract(Context context, StopTrackingButton buttonDelegate) {
        super(context, buttonDelegate);
    }

    public boolean isRunning() {
        return trackingPresenter.isRunning();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        trackingPresenter.onAttachedView();
    }

    @Override
    protected void onDetachedFromWindow() {
        trackingPresenter.onDetachedView();
        super.onDetachedFromWindow();
    }

    @Override
    public void refresh() {
        trackingPresenter.updateState();
    }

    @Override
    public void setButtonEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }


    @Override
    public void setEnabled(boolean enabled) {
        // The external request is stored first, and the view then shows whatever the presenter
        // reports, which may differ from the argument.
        trackingPresenter.setExternalEnabled(enabled);
        super.setEnabled(trackingPresenter.isEnabled());
    }

    @Override
    public void setButtonVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    public void setIcon(String url) {
        super.setIcon(url);
    }

    @Override
    public void setIcon(String url, String text) {
        // The text goes to the linked label when one exists, and that label's value must be an
        // STextValue.
        super.setIcon(url);

        SView linkedLabel = getLinkedLabel();
        if (linkedLabel != null) {
            STextValue value = (STextValue) linkedLabel.getValue();
            value.setTextValue(text);
            linkedLabel.setValue(value);
        }

    }

    @Override
    public void setPresenter(BasePresenterContract presenter) {
        setPresenter((TrackingPresenter) presenter);
    }

    public void setPresenter(TrackingPresenter presenter) {
        this.trackingPresenter = presenter;
    }

    @Override
    public void setText(String text) {
        super.setText(text);
    }

    @Override
    public void setVisible(boolean value) {
        trackingPresenter.setExternalVisible(value);
        super.setVisible(trackingPresenter.isVisible());
    }

}
