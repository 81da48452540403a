package com.solrafen.norranex.interfaces;

/**
 * A view that follows its hosting activity: the form presenter forwards onPause and onResume to
 * every attached view that implements this.
 */
public interface ActivityLifecycleListener {

    void onPause();

    void onResume();
}
