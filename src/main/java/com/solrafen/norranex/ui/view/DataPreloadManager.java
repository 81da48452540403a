/*
 * Holds process-wide offline-preload state: an offline flag, an overall in-progress flag and a
 * per-control in-progress map. changeOfflineState toggles the offline flag and setProgressState
 * changes the progress flag, and each notifies the registered listeners. updateValue copies both
 * flags into every SOfflineDataPreloadValue of a form value. clear resets all of it, including
 * listeners and subscriptions.
 */
package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SOfflineDataPreloadValue;
import com.solrafen.norranex.config.values.SValue;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DataPreloadManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DataPreloadManager instance;

    /**
     * Collects subscriptions handed in through addSubscription, so clear can dispose all of them
     * at once.
     */
    private final CompositeDisposable compositeSubscription = new CompositeDisposable();
    private Set<OfflineStateChangeListener> listeners = new HashSet<>();
    private boolean isOffline;
    private boolean inProgress;

    /**
     * Maps each control id to its own loading flag; ids never set read as false.
     */
    private Map<String, Boolean> preloadControls = new HashMap<>();

    private DataPreloadManager() {
    }

    public static DataPreloadManager getInstance() {
        if (instance == null) {
            synchronized (DataPreloadManager.class) {
                if (instance == null) {
                    instance = new DataPreloadManager();
                }
            }
        }
        return instance;
    }

    private void notifyOfflineStateChanged() {
        for (OfflineStateChangeListener listener : listeners) {
            listener.onOfflineStateChanged(isOffline);
        }
    }

    private void notifyProgressStateChanged() {
        for (OfflineStateChangeListener listener : listeners) {
            listener.onProgressStateChanged(inProgress);
        }
    }

    /**
     * Copies the manager's current flags into the form's preload values and marks each of them
     * non-empty; other values are left untouched.
     */
    public static void updateValue(SFormValue value) {
        DataPreloadManager instance = getInstance();
        boolean isOffline = instance.isOffline;
        boolean inProgress = instance.inProgress;
        for (SValue sValue : value.getValues()) {
            if (sValue instanceof SOfflineDataPreloadValue) {
                SOfflineDataPreloadValue preloadValue = (SOfflineDataPreloadValue) sValue;
                preloadValue.setChecked(isOffline);
                preloadValue.setEmpty(false);
                preloadValue.setLoadingInProgress(inProgress);
            }
        }
    }

    public void addSubscription(Disposable subscription) {
        this.compositeSubscription.add(subscription);
    }

    /**
     * A toggle always changes the flag, so listeners are notified on every call.
     */
    public void changeOfflineState() {
        isOffline = !isOffline;
        notifyOfflineStateChanged();
    }

    /**
     * Also removes listeners, so any that still need updates must register again.
     */
    public void clear() {
        compositeSubscription.clear();
        listeners.clear();
        preloadControls.clear();
        isOffline = false;
        inProgress = false;
    }

    public boolean getProgressStateByControlId(String controlId) {
        Boolean state = preloadControls.get(controlId);
        return state != null && state;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void registerStateChangedListener(OfflineStateChangeListener listener) {
        listeners.add(listener);
    }

    public void setProgressState(boolean inProgress) {
        // Setting the same state again does nothing, so listeners hear only real changes.
        if (this.inProgress == inProgress) {
            return;
        }
        this.inProgress = inProgress;
        notifyProgressStateChanged();
    }

    public void setProgressStateByControlId(boolean inProgress, String controlId) {
        preloadControls.put(controlId, inProgress);
    }

    public void unregisterStateChangedListener(OfflineStateChangeListener listener) {
        listeners.remove(listener);
    }

    public interface OfflineStateChangeListener {
        void onOfflineStateChanged(boolean isOffline);

        void onProgressStateChanged(boolean inProgress);
    }
}
