/*
 * Document input listener that accepts any file and offers two actions, Select and Clear.
 * processDocumentAction maps the chosen index back to either starting the document chooser or
 * clearing the input view.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;

import com.solrafen.norranex.config.controls.DocumentUploadInput;
import com.solrafen.norranex.ui.view.documentinput.DocumentInputViewContract;
import com.solrafen.norranex.utils.Utils;

public class AnyDocumentInputClickListener extends DocumentInputClickListener {

    public AnyDocumentInputClickListener(Context context, DocumentUploadInput documentInput, DocumentInputViewContract inputView) {
        super(context, documentInput, inputView);
    }

    @Override
    protected String getChooseDialogTitle() {
        return "Select file from";
    }

    @Override
    protected String[] getDocumentActions() {
        return new String[]{Utils.getLocalString("selectButton", "Select"), Utils.getLocalString("clearButton", "Clear")};
    }

    /**
     * `which` is the index into getDocumentActions: 0 selects, 1 clears, and any other value does
     * nothing.
     */
    @Override
    void processDocumentAction(int which) {
        switch (which) {
            case 0: //Select
                chooseDocument();
                break;
            case 1: //Clear
                inputView.clear();
                break;
        }
    }
}
