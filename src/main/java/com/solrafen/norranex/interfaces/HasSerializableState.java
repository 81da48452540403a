package com.solrafen.norranex.interfaces;

import java.io.Serializable;

/**
 * Something whose state survives navigation: getState is kept on the navigation stack and handed
 * back to loadState when the screen is shown again.
 */
public interface HasSerializableState {

    Serializable getState();

    void loadState(Serializable state);
}
