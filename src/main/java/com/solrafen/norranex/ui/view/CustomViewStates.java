package com.solrafen.norranex.ui.view;

/**
 * Holds only constants; being abstract, it cannot be instantiated.
 */
public abstract class CustomViewStates {
    /**
     * Constant set attributes
     */

    public static final int[] REQUIRED_STATE_SET = {2130969488};

    /**
     * Constant enabled attributes
     */

    public static final int[] ENABLE_VIEW_STATE_SET = {2130969490};
}
