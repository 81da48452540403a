package com.solrafen.norranex.ui.mvpPresenters;

import android.content.Context;

import com.solrafen.norranex.config.controls.StopTrackingButton;
import com.solrafen.norranex.ui.mvpView.TrackingViewContract;

/**
 * A button that only stops tracking: it can be tapped only while tracking of its data source runs.
 */
public class StopTrackingPresenter extends TrackingPresenter {

    public StopTrackingPresenter(Context context, StopTrackingButton button, TrackingViewContract view) {
        super(context, button, view);
    }

    @Override
    public boolean isEnabled() {
        return isExternalEnabled() && isRunning();
    }

    @Override
    public boolean isVisible() {
        return isExternalVisible();
    }
}
