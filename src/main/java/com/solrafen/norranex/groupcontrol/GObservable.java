/*
 * Declares a setter through which an implementer receives an SViewListener.
 */
package com.solrafen.norranex.groupcontrol;

import com.solrafen.norranex.interfaces.SViewListener;

public interface GObservable {

    void setSViewListener(SViewListener sViewListener);
}
