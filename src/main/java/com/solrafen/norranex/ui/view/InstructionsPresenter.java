package com.solrafen.norranex.ui.view;

import android.view.View;

/**
 * Shows a field's instructions, and marks them as an error while the field's value is invalid.
 */
public interface InstructionsPresenter {

    View getView();

    void showError();

    void hideError();
}
