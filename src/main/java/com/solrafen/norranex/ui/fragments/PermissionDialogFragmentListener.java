package com.solrafen.norranex.ui.fragments;

/**
 * Receives the button the user pressed in a permission explanation dialog: true for accept,
 * false for decline.
 */
public interface PermissionDialogFragmentListener {
    void permissionButtonAction(boolean accepted);
}
