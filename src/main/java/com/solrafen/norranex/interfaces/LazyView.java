/*
 * Value access through a callback that is handed an SValue, instead of a return value.
 */
package com.solrafen.norranex.interfaces;

import com.solrafen.norranex.config.values.SValue;

public interface LazyView {

    void getLazyValue(LazyValueCallback callback);

    interface LazyValueCallback {
        void onValueReceived(SValue value);
    }
}
