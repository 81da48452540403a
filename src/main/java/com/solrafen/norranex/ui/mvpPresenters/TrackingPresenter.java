package com.solrafen.norranex.ui.mvpPresenters;

import android.content.Context;

import com.solrafen.norranex.config.controls.StopTrackingButton;
import com.solrafen.norranex.service.geotracking.TrackingService;
import com.solrafen.norranex.ui.mvpView.TrackingViewContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps a tracking button in step with the tracking of its data source. The enabled and visible
 * state the form asks for is kept apart; subclasses say what running tracking adds to it. While its
 * view is attached it follows TrackingService's state changes.
 */
public abstract class TrackingPresenter implements BasePresenterContract {

    private final Context context;
    private final StopTrackingButton button;
    private final TrackingViewContract view;
    private boolean externalEnabled = true;
    private boolean externalVisible = true;

    protected TrackingPresenter(Context context, StopTrackingButton button, TrackingViewContract view) {
        this.context = context;
        this.button = button;
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Whether tracking runs for the button's data source.
     */
    public boolean isRunning() {
        return TrackingService.isRunning(String.valueOf(button.getDatasourceId()));
    }

    public void setExternalEnabled(boolean enabled) {
        externalEnabled = enabled;
    }

    public void setExternalVisible(boolean visible) {
        externalVisible = visible;
    }

    protected boolean isExternalEnabled() {
        return externalEnabled;
    }

    protected boolean isExternalVisible() {
        return externalVisible;
    }

    public abstract boolean isEnabled();

    public abstract boolean isVisible();

    /**
     * Applies the current state to the view.
     */
    public void updateState() {
        view.setButtonEnabled(isEnabled());
        view.setButtonVisible(isVisible());
    }

    @Override
    public void onAttachedView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        updateState();
    }

    @Override
    public void onDetachedView() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrackingStateChanged(TrackingService.TrackingStateChanged event) {
        updateState();
    }

    protected Context getContext() {
        return context;
    }

    protected StopTrackingButton getButton() {
        return button;
    }

    protected TrackingViewContract getView() {
        return view;
    }
}
