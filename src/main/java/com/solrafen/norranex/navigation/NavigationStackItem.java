/*
 * One serializable entry of a navigation stack: the screen id, the action that opened it, a saved
 * screen state, a value and whether the opener awaits a result.
 */
package com.solrafen.norranex.navigation;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class NavigationStackItem implements Serializable {
    private static final long serialVersionUID = 2489382018347658L;

    public final String screenId;
    public NavigationAction action;

    public Serializable screenState;


    @Deprecated
    public Serializable value;

    public boolean isForResult;

    /**
     * Transient, so Java serialization skips it and a deserialized item has null extras.
     */
    public transient Bundle launchExtras;

    /**
     * screenState is left null here; setState fills it later.
     */
    NavigationStackItem(final String screenId, final NavigationAction action,
                        final Serializable value, @Nullable final Bundle launchExtras,
                        final boolean isForResult) {
        this.screenId = screenId;
        this.value = value;
        this.action = action;
        this.isForResult = isForResult;
        this.launchExtras = launchExtras;
    }

    public void setState(final Serializable state) {
        this.screenState = state;
    }
}
