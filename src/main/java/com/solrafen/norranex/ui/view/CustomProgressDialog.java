/*
 * Shows a label with one of two progress bars, the intermediate one or a 0 to 100 one. Each setter
 * stores its value and updates the views only after the dialog has been created, and
 * onCreateDialog replays the stored values, so settings made before the dialog exists, as in show,
 * are not lost.
 */
package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norranex.forms.R;

public class CustomProgressDialog extends DialogFragment {

    private TextView labelView;
    private ProgressBar intermediateprogressBar;
    private ProgressBar nonintermediateprogressBar;
    private int progressPercentage;
    private boolean isIntermediate;
    private String label;
    private boolean isCreated = false;


    /**
     * Fragment transactions commit asynchronously, so the dialog's views may not exist yet when
     * show returns and the setters called here only store their values; the user cannot dismiss
     * the dialog.
     */
    public static CustomProgressDialog show (final Activity activity, String label, boolean isIntermediate) {
        final CustomProgressDialog dialog = new CustomProgressDialog();
        dialog.setLabel(label);
        dialog.setIntermediate(isIntermediate);
        dialog.setCancelable(false);
        dialog.show(activity.getFragmentManager(), CustomProgressDialog.class.getSimpleName());
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.custom_progress_dialog, null);

        labelView = v.findViewById(R.id.label);

        nonintermediateprogressBar = v.findViewById(R.id.nonintermediate_progress_bar);
        // With a max of 100 the progress value reads as a percentage, e.g. 40 fills two fifths of
        // the bar.
        nonintermediateprogressBar.setMax(100);
        intermediateprogressBar = v.findViewById(R.id.intermediate_progress_bar);

        // The flag must be set before the setters below replay the stored values, or they would
        // skip updating the views.
        isCreated =true;

        setLabel(label);
        setIntermediate(isIntermediate);
        setProgressPercentage(progressPercentage);


        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setCancelable(false)
                .create();
    }

    public void setIntermediate(boolean isIntermediate) {
        this.isIntermediate = isIntermediate;

        if (isCreated) {
            if (isIntermediate) {
                intermediateprogressBar.setVisibility(View.VISIBLE);
                // INVISIBLE, unlike GONE, keeps the hidden bar's space in the layout.
                nonintermediateprogressBar.setVisibility(View.INVISIBLE);
            }
            else {
                intermediateprogressBar.setVisibility(View.INVISIBLE);
                nonintermediateprogressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setLabel(String label) {
        this.label = label;

        if (isCreated) {
            labelView.setText(label);
        }
    }

    public void setProgressPercentage(int progressPercentage) {
        this.progressPercentage = progressPercentage;
        if (isCreated) {
            nonintermediateprogressBar.setProgress(progressPercentage);
        }
    }
}
