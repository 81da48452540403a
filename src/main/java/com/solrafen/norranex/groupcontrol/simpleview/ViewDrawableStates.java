/*
 * Holds single-element drawable state sets for custom shadow and border states, shared statically
 * and also reachable through a singleton's getters.
 */
package com.solrafen.norranex.groupcontrol.simpleview;

import com.norranex.forms.R;

public final class ViewDrawableStates {

    public static final ViewDrawableStates INSTANCE = new ViewDrawableStates();

    private ViewDrawableStates() {
    }

    /**
     * Each getter below returns this same array instance, not a copy.
     */
    public static final int[] SHADOW_STATE_SET = {R.attr.state_shadow};
    public static final int[] BORDER_STATE_SET = {R.attr.state_border};

    public final int[] getBORDER_STATE_SET() {
        return BORDER_STATE_SET;
    }

    public final int[] getSHADOW_STATE_SET() {
        return SHADOW_STATE_SET;
    }
}
