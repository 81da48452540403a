/*
 * Edits a favorites entry in one of two ways, chosen by the item's favorites mode. COPY items go
 * through the inherited edit flow. Any other mode opens a dialog with one text field for renaming
 * the row. The field is pre-filled from the item's raw "favoritesRowName" value. The OK button
 * passes the typed text to setRowName, which writes it back through the DataSourceManager
 * singleton and reports the outcome in a toast. The Context from the constructor is used both to
 * build the dialog and to show that toast.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.solrafen.norranex.config.FavoritesMode;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.utils.FavoritesUtils;
import com.solrafen.norranex.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class FavoritesItemEditView extends DefaultItemEditView {

    /**
     * Used as the host of the rename dialog, of its EditText and of the result toast.
     */
    private final Context context;

    public FavoritesItemEditView(AdvancedControl control, Context context) {
        super(control);
        this.context = context;
    }

    @Override
    public void edit(final DatasourceItem item, DatasourceItem parentItem) {
        // Decides which edit path runs; only COPY is checked, so every other mode, including any
        // added later, gets the rename dialog.
        FavoritesMode mode = FavoritesUtils.getItemMode(item);
        // The parentItem argument is used only on the COPY path; the rename dialog ignores it.
        if (mode == FavoritesMode.COPY) {
            super.edit(item, parentItem);
            return;
        }

        // Set a custom row name for marker items
        String rowName = item.getRawValues().get("favoritesRowName");
        // The field starts with the stored row name, so the user edits the current name instead of
        // typing from scratch.
        final EditText input = new EditText(context);
        input.setText(rowName);
        // The click listener captures the final item and input, so the text is read when OK is
        // pressed, not when the dialog is built.
        new AlertDialog.Builder(context).setTitle("Enter name").setView(input).setPositiveButton(Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Blank text is passed on unchanged; setRowName then returns without saving or
                // showing a toast.
                String value = input.getText().toString();
                setRowName(value, item);
            }
        }).
                setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; the item's raw values are left untouched.
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Stores a non-empty row name and reports the outcome in a toast. The name is written into the
     * raw values before the update, and the previous name is put back when the update fails or throws.
     */
    private void setRowName(String rowName, DatasourceItem item) {
        // StringUtils.isEmpty is true for null and "", so those are dropped, but a whitespace-only
        // name such as " " passes and is stored.
        if (StringUtils.isEmpty(rowName)) {
            return;
        }

        // Kept so the in-memory map can be rolled back if the save does not succeed.
        String previousRowName = item.getRawValues().get("favoritesRowName");
        // The new name must be in the map before the update, because the whole raw-values map is
        // what gets sent to the data source.
        item.getRawValues().put("favoritesRowName", rowName);
        String rsp;
        try {
            // The update is keyed by the item's data source id and primary key; an unsuccessful
            // result takes the same path as an error.
            if (!DataSourceManager.getInstance().update(item.getDataSourceId(), item.getPrimaryKey(), item.getRawValues()).isSuccess()) {
                rsp = Utils.getLocalString("error");
                item.getRawValues().put("favoritesRowName", previousRowName);
            } else {
                rsp = Utils.getLocalString("formSubmissionMessage");
                item.getRawValues().put("favoritesRowName", rowName);
            }
        } catch (Exception e) {
            Timber.e(e);
            rsp = Utils.getLocalString("error");
            item.getRawValues().put("favoritesRowName", previousRowName);
        }
        // Exactly one toast is shown per non-empty name, carrying either the success or the error
        // text.
        Toast.makeText(context, rsp, Toast.LENGTH_LONG).show();
    }
}
