/*
 * Takes a question in a dialog and sends it with requestor.addQuestion. The positive button's
 * listener is set in onShowListener, so pressing it does not close the dialog; the dialog closes
 * only when the server accepts the question, and then the callback runs.
 */
package com.solrafen.norranex.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.utils.Utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Asks a new question in the community; once the server has it, the callback runs.
 */
public class AddQuestionFragment extends DialogFragment {

    /**
     * Must be set before OK is pressed. It is held only in a field, not in the fragment's
     * arguments.
     */
    private NewNorranexRequestor requestor;
    private Runnable callback;

    public void setRequestor(NewNorranexRequestor requestor) {
        this.requestor = requestor;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText text = new EditText(getActivity());
        text.setHint(Utils.getLocalString("questionPlaceholder", "Your question"));
        // The buttons get null listeners here; the positive button's real listener is attached
        // once the dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(Utils.getLocalString("askButton", "Ask"))
                .setView(text)
                .setPositiveButton(Utils.getLocalString("okButton", "Ok"), null)
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .create();
        // The dialog stays open until the question is sent.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String question = text.getText().toString().trim();
            // Blank or whitespace-only input does nothing, and the dialog stays open.
            if (StringUtils.isEmpty(question)) {
                return;
            }
            // Disabled while the request is in flight, so a second tap cannot send the question
            // twice.
            v.setEnabled(false);
            requestor.addQuestion(question, new AsyncHandler() {
                @Override
                public void onSuccess(Object result) {
                    // The reply can arrive after the activity has saved its state, when a plain
                    // dismiss would throw.
                    dismissAllowingStateLoss();
                    if (callback != null) {
                        callback.run();
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Enabled again so the user can retry; the exception's message is shown as a
                    // toast.
                    v.setEnabled(true);
                    Toast.makeText(dialog.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }));
        return dialog;
    }
}
