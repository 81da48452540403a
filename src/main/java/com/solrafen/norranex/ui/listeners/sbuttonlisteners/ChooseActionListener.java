package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solrafen.norranex.utils.Utils;

import java.util.List;

/**
 * Lets the user pick one of the actions, by title, in a list dialog (in the order they were added)
 * and runs it. A single action runs at once, without asking; with none, nothing happens.
 */
public class ChooseActionListener extends CompositeListener {

    private final Context context;

    public ChooseActionListener(Context context) {
        this.context = context;
    }

    @Override
    public void execute() {
        final List<TitledExecutor> executors = getExecutors();
        if (executors.isEmpty()) {
            return;
        }
        if (executors.size() == 1) {
            executors.get(0).execute();
            return;
        }
        String[] titles = new String[executors.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = executors.get(i).getTitle();
        }
        new AlertDialog.Builder(context)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        executors.get(which).execute();
                    }
                })
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .show();
    }
}
