/*
 * Listener for SValue changes. Its shared no-op DUMMY instance turns values down by returning
 * false from wantReceive.
 */
package com.solrafen.norranex.interfaces;

import com.solrafen.norranex.config.values.SValue;

public interface SViewListener {
    boolean wantReceive();

    void onValueChanged(SValue val);

    Dummy DUMMY = new Dummy();

    class Dummy implements SViewListener {
        @Override
        public boolean wantReceive() {
            return false;
        }

        @Override
        public void onValueChanged(SValue val) {
        }
    }
}
