/*
 * Handles a stop-tracking button. execute first sends a STOP action to TrackingService for the
 * button's data source. Then, if the button asks for it and the parent view is a
 * FormPresenterBase, it submits the form. getButton and doSubmit are protected, so a subclass can
 * change the button source or the submit step.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.content.Intent;

import com.solrafen.norranex.config.controls.StopTrackingButton;
import com.solrafen.norranex.service.geotracking.TrackingService;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.form.FormPresenterBase;

public class StopTrackingButtonListener implements Executor {

    private StopTrackingButton button;
    private Context context;
    private SView parentView;

    public StopTrackingButtonListener(StopTrackingButton button, Context context, SView parentView) {
        this.button = button;
        this.context = context;
        this.parentView = parentView;
    }

    private void stopTracking() {
        // The data source id is converted with String.valueOf and sent as a string extra.
        final String dataSourceId = String.valueOf(getButton().getDatasourceId());
        final Intent trackingService = new Intent(context, TrackingService.class);
        trackingService.setAction("com.solrafen.norranex.ACTION.STOP");
        trackingService.putExtra("DATA_SOURCE_ID", dataSourceId);
        // The request is delivered through startService; how STOP is handled is decided by
        // TrackingService.
        context.startService(trackingService);
    }

    protected void doSubmit() {
        // The form is submitted only when the button requires it and the parent is a
        // FormPresenterBase; otherwise only the stop is sent.
        if (getButton().isNeedSubmitForm()) {
            if (parentView instanceof FormPresenterBase) {
                ((FormPresenterBase) parentView).formSubmit();
            }
        }
    }

    @Override
    public void execute() {
        stopTracking();
        doSubmit();
    }

    protected StopTrackingButton getButton() {
        return button;
    }
}
