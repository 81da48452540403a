/*
 * Offers the edit and delete actions for one event and reports the user's choice to a listener.
 * The builder fixes the texts and the availability once, and the private constructor copies them
 * into final fields. Visibility and the listener can change between shows. Each call to show
 * rebuilds the offered actions from the current flags.
 */
package com.solrafen.norranex.calendar;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks what to do with an event: edit or delete it. An action is offered when it is available
 * (set once, from the user's permissions) and visible (set before each show).
 */
public class SelectActionDialog {

    private final Context context;
    private final String editText;
    private final String deleteText;
    private final boolean editAvailable;
    private final boolean deleteAvailable;
    /**
     * Visibility starts true, so an available action is offered until a caller hides it. The flag
     * then stays as set for every later show until it is set again.
     */
    private boolean editVisible = true;
    private boolean deleteVisible = true;
    private CalendarListeners.OnActionSelectListener listener;

    private SelectActionDialog(Builder builder) {
        this.context = builder.context;
        this.editText = builder.editText;
        this.deleteText = builder.deleteText;
        this.editAvailable = builder.editAvailable;
        this.deleteAvailable = builder.deleteAvailable;
    }

    public void setEditVisible(boolean editVisible) {
        this.editVisible = editVisible;
    }

    public void setDeleteVisible(boolean deleteVisible) {
        this.deleteVisible = deleteVisible;
    }

    /**
     * The dialog is shown again for other events, so a new listener replaces the one before.
     */
    public void addSelectActionEvent(CalendarListeners.OnActionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * With one action alone it runs at once; with none nothing is shown.
     */
    public void show() {
        // Titles and actions are filled in the same order, edit then delete, so index i of one
        // always matches index i of the other. The click handler relies on this to turn `which`
        // into the right action.
        final List<Runnable> actions = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        if (editAvailable && editVisible) {
            titles.add(editText);
            actions.add(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the action runs, not when show is called, so the
                    // listener set last before the click is the one told. With no listener set,
                    // the choice does nothing.
                    if (listener != null) {
                        listener.onEditSelected();
                    }
                }
            });
        }
        if (deleteAvailable && deleteVisible) {
            titles.add(deleteText);
            actions.add(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDeleteSelected();
                    }
                }
            });
        }
        if (actions.isEmpty()) {
            return;
        }
        // For example, with delete available and edit hidden, actions holds only the delete
        // runnable, and it runs without any dialog appearing.
        if (actions.size() == 1) {
            actions.get(0).run();
            return;
        }
        new AlertDialog.Builder(context)
                .setItems(titles.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list closes first, so the chosen action runs after the dialog is
                        // gone.
                        dialog.dismiss();
                        actions.get(which).run();
                    }
                })
                .show();
    }

    public static class Builder {
        private final Context context;
        private String editText;
        private String deleteText;
        /**
         * Both availability flags default to false, so an action the builder never enables is
         * never offered, whatever its visibility.
         */
        private boolean editAvailable;
        private boolean deleteAvailable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setEditText(String editText) {
            this.editText = editText;
            return this;
        }

        public Builder setDeleteText(String deleteText) {
            this.deleteText = deleteText;
            return this;
        }

        public Builder setEditAvailable(boolean editAvailable) {
            this.editAvailable = editAvailable;
            return this;
        }

        public Builder setDeleteAvailable(boolean deleteAvailable) {
            this.deleteAvailable = deleteAvailable;
            return this;
        }

        public SelectActionDialog create() {
            return new SelectActionDialog(this);
        }
    }
}
