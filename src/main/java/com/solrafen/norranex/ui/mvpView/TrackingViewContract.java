package com.solrafen.norranex.ui.mvpView;

import com.solrafen.norranex.ui.mvpPresenters.BasePresenterContract;

/**
 * The view of a tracking button, as its presenter drives it. setButtonEnabled and setButtonVisible
 * apply a state as it is, without asking the presenter.
 */
public interface TrackingViewContract {

    void setPresenter(BasePresenterContract presenter);

    void setButtonEnabled(boolean enabled);

    void setButtonVisible(boolean visible);

    void setIcon(String url);

    /**
     * The icon, with a text for the button's linked label.
     */
    void setIcon(String url, String text);

    void setText(String text);

    /**
     * Shows the presenter's current state again.
     */
    void refresh();
}
