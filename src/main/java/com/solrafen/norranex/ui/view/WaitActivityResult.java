package com.solrafen.norranex.ui.view;

/**
 * A field that starts activities for a result through ActivityResultBus and takes the result back.
 */
public interface WaitActivityResult {

    /**
     * @return true when the bundle was this field's own and it handled it
     */
    boolean onActivityResult(SBundle bundle);
}
