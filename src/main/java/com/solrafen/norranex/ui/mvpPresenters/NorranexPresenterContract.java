/*
 * Declares what a presenter exposes to callers: its control id, its current value, a listener
 * hookup and enabling of its view.
 */
package com.solrafen.norranex.ui.mvpPresenters;

import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;

public interface NorranexPresenterContract {
    String getControlId();
    SValue getValue();
    void setValue(SValue value);
    void setSViewListener(SViewListener sViewListener);
    void setViewEnabled(boolean enabled);
}
