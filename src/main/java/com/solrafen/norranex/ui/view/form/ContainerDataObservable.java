/*
 * Forwards container data changes to every registered ContainerDataObserver.
 */
package com.solrafen.norranex.ui.view.form;

import android.database.Observable;

import com.solrafen.norranex.config.values.SValue;

public class ContainerDataObservable extends Observable {

    /**
     * Goes from last to first, so an observer that unregisters itself mid-loop does not make the
     * loop skip another; every registered observer must implement ContainerDataObserver for the
     * cast.
     */
    public void notifyEnableChanged(String controlId, boolean enable) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            ((ContainerDataObserver) mObservers.get(i)).notifyEnableChanged(controlId, enable);
        }
    }

    public void notifyValueChanged(SValue value) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            ((ContainerDataObserver) mObservers.get(i)).notifyValueChanged(value);
        }
    }

    public void notifyVisibleChanged(String controlId, boolean visible) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            ((ContainerDataObserver) mObservers.get(i)).notifyVisibleChanged(controlId, visible);
        }
    }
}
