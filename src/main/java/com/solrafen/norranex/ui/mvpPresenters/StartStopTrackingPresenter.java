/*
 * Enabled and visible follow only the form's external state, so the button can be tapped whether
 * or not tracking runs; updateState then sets the title and icon text from isRunning, a localized
 * "Stop tracking" while running and the button's own title otherwise.
 */
package com.solrafen.norranex.ui.mvpPresenters;

import android.content.Context;

import com.solrafen.norranex.config.controls.TrackingButton;
import com.solrafen.norranex.ui.mvpView.TrackingViewContract;
import com.solrafen.norranex.utils.Utils;

/**
 * A button that starts tracking and, once it runs, stops it: its title says which a tap does.
 */
public class StartStopTrackingPresenter extends TrackingPresenter {

    public StartStopTrackingPresenter(Context context, TrackingButton button, TrackingViewContract view) {
        super(context, button, view);
    }

    @Override
    public boolean isEnabled() {
        return isExternalEnabled();
    }

    @Override
    public boolean isVisible() {
        return isExternalVisible();
    }

    @Override
    public void updateState() {
        // Enabled and visible are applied first, through this class's isEnabled and isVisible.
        super.updateState();
        String text = isRunning()
                ? Utils.getLocalString("stopTrackingButton", "Stop tracking")
                : getButton().getTitle();
        getView().setIcon(getButton().getImageUrl(), text);
        getView().setText(text);
    }
}
