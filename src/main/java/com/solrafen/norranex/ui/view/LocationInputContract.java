/*
 * Declares what a location input exposes: map type, location value, clearing and emptiness.
 */
package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.config.values.SLocationValue;

public interface LocationInputContract {

    int getMapType();
    SLocationValue getValue();
    void onClearInput();
    boolean isEmpty();


}
