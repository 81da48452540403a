/*
 * Callback for five report bottom-sheet actions; only rename passes a string.
 */
package com.solrafen.norranex.presentation.workplace.reports;

public interface OnBottomSheetDialogClickListener {
    void onEditClicked();
    void onRenameClicked(String customName);
    void onDeleteClicked();
    void onCopyClicked();
    void onShareClicked();
}
