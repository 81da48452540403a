/*
 * Preload button that doubles as an offline switch. When DataPreloadManager reports offline mode,
 * a tap only toggles the offline state. Otherwise the tap runs the normal preload, and a
 * successful preload then toggles the state. Progress is written both to the manager's global
 * progress flag and to the view's loading indicator.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;

import com.solrafen.norranex.config.controls.DataPreloadButton;
import com.solrafen.norranex.config.values.SSearchableValue;
import com.solrafen.norranex.ui.view.DataPreloadManager;
import com.solrafen.norranex.ui.view.SOfflineButtonProgressView;

public class DataPreloadSwitchableClickListener extends DataPreloadClickListenerBase {
    private final SOfflineButtonProgressView view;

    public DataPreloadSwitchableClickListener(Context context,
                                              DataPreloadButton button,
                                              SOfflineButtonProgressView view,
                                              SSearchableValue value) {
        super(context, button, value);
        this.view = view;
    }

    @Override
    public void execute() {
        boolean isOffLine = DataPreloadManager.getInstance().isOffline();
        if (isOffLine) {
            DataPreloadManager.getInstance().changeOfflineState();
        } else {
            super.execute();
        }
    }

    @Override
    protected void onSuccessLoading() {
        super.onSuccessLoading();
        // Runs after the base success handling has already cleared the loading flags.
        DataPreloadManager.getInstance().changeOfflineState();
    }

    @Override
    protected void updateLoadingProgress(boolean isLoading) {
        DataPreloadManager.getInstance().setProgressState(isLoading);
        view.showLoadingIndicator(isLoading);
    }
}
