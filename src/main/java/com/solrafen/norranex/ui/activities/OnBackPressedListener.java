package com.solrafen.norranex.ui.activities;

/**
 * A fragment that handles the back button before its activity does.
 */
public interface OnBackPressedListener {
    /**
     * @return true when the back press was handled here, so the activity does nothing more
     */
    boolean onBackPressed();
}
