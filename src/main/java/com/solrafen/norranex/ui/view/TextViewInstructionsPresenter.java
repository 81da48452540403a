/*
 * Builds one TextView from the instructions text, in opaque red at 12 sp and starting hidden;
 * showError and hideError switch its visibility, and the caller places it through getView.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.solrafen.norranex.config.controls.Instructions;

/**
 * Shows an input's instructions as a short red text while the input's value breaks them; hidden
 * otherwise.
 */
public class TextViewInstructionsPresenter implements InstructionsPresenter {

    private static final int ERROR_COLOR = 0xFFFF0000;
    private static final float TEXT_SIZE_SP = 12f;

    private final TextView textView;

    public TextViewInstructionsPresenter(Context context, Instructions instructions) {
        textView = new TextView(context);
        textView.setText(instructions.getText());
        textView.setTextColor(ERROR_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        // GONE rather than INVISIBLE, so the hidden text takes no space under the input.
        textView.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return textView;
    }

    @Override
    public void showError() {
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideError() {
        textView.setVisibility(View.GONE);
    }
}
