package com.solrafen.norranex.ui.mvpPresenters;

import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;

/**
 * Holds a label's value and styles its view; the view hands it its value and its lifecycle.
 */
public interface LabelPresenter {

    String getControlId();

    STextValue getValue();

    void setValue(SValue value);

    /**
     * The label's view was attached to a window.
     */
    void onAttachedView();

    /**
     * The screen turned.
     */
    void onOrientationChanged();
}
