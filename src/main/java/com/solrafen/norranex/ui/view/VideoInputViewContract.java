/*
 * Contract for a video input that exposes its current value and can clear it.
 */
package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.config.values.SVideoValue;

public interface VideoInputViewContract {

    SVideoValue getValue();

    void clear();
}
