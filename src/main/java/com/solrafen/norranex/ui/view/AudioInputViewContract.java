/*
 * Contract for an audio input view: clearing its audio and reading its current audio value.
 */
package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.config.values.SAudioValue;

public interface AudioInputViewContract {
    void clearAudio();

    SAudioValue getValue();

}
