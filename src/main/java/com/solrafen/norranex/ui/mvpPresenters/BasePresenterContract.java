package com.solrafen.norranex.ui.mvpPresenters;

/**
 * A presenter that follows the life of its view's window.
 */
public interface BasePresenterContract {

    /**
     * The presenter's view was attached to a window.
     */
    void onAttachedView();

    /**
     * The presenter's view was detached from its window.
     */
    void onDetachedView();
}
