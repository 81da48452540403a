package com.solrafen.norranex.interfaces;

/**
 * A view or controller told when the screen holding it destroys its views, to release what it
 * holds.
 */
public interface ViewLifecycleListener {

    void onDestroyView();
}
