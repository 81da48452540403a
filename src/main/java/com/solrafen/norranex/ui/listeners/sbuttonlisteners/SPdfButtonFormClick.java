/*
 * Opens a PDF form button, and lets the user pick the PDF template when the control imports forms
 * from another app. For such controls execute clears the template and checks the local save
 * database for a stored value of the button. If that value has filled fields, the user chooses
 * between the saved form and a new one; otherwise the user goes straight to choosing a source.
 * Choosing a source deletes the saved record, then starts either a system content chooser or an
 * in-app file browser behind a storage permission check. The form itself is opened through
 * SFormButtonClick.execute, called directly or after a file is chosen.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.database.orm.SaveFormValueHelper;
import com.solrafen.norranex.config.database.orm.SaveFormValueRecord;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SPdfDocumentValueBase;
import com.solrafen.norranex.config.values.SPdfFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.ui.view.FileDialog;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.utils.Utils;

import java.io.File;
import java.sql.SQLException;

import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class SPdfButtonFormClick extends SFormButtonClick {

    private Context context;

    public SPdfButtonFormClick(Context context, Control control, SFormValue parentFormValue) {
        super(control, parentFormValue);
        this.context = context;
    }

    /**
     * Loads the record saved under the PDF button's id and an empty second key, and returns the
     * first SPdfFormValue in it whose control id equals the button's. Returns null when there is
     * no record, no match, or a SQLException, which is logged.
     */
    private SPdfFormValue getSavedValueForControl(Control control) {
        SaveFormValueHelper helper = SaveFormValueHelper.getHelper(context);
        try {
            NorranexButton button = PdfFormControl.getPdfControl(control);
            SaveFormValueRecord record = helper.selectOne(button.getControlId(), "");
            if (record != null) {
                for (SValue value : record.getFormValue().getValues()) {
                    if (value instanceof SPdfFormValue && value.getControlId().equals(button.getControlId())) {
                        return (SPdfFormValue) value;
                    }
                }
            }
        } catch (SQLException e) {
            Timber.e(e);
        } finally {
            // The helper is closed on every path, including the exception.
            helper.close();
        }
        return null;
    }

    /**
     * Deletes the saved record for the button. A failing delete is logged.
     */
    private void resetSavedPdfFormValue(Control control) {
        SaveFormValueHelper helper = SaveFormValueHelper.getHelper(context);
        try {
            // Resolves the same PDF button as getSavedValueForControl, so the same record key is
            // deleted.
            NorranexButton button = PdfFormControl.getPdfControl(control);
            SaveFormValueRecord record = helper.selectOne(button.getControlId(), "");
            if (record != null) {
                helper.delete(record);
            }
        } catch (SQLException e) {
            Timber.e(e);
        } finally {
            helper.close();
        }
    }

    /**
     * Item 0 opens the saved form through the base execute, skipping this class's override so the
     * chooser does not show again; item 1 moves on to choosing a new PDF source.
     */
    private void showChooseSavedOrNewDialog(final PdfFormControl control) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String[] items = new String[]{"Open saved form", "Select new form"};
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        SPdfButtonFormClick.super.execute();
                        break;
                    }
                    case 1: {
                        showChooseSourceDialog(control);
                        break;
                    }
                }
            }
        };
        AlertDialog dialog = builder
                .setItems(items, listener)
                .setCancelable(true)
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();
        dialog.show();
    }

    private void showChooseSourceDialog(final PdfFormControl control) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String[] items = new String[]{"From cloud storage", "From local storage"};
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The saved record is deleted as soon as a source is picked, before any file is
                // chosen, so cancelling the picker later still leaves no saved value.
                resetSavedPdfFormValue(getControl());
                switch (which) {
                    case 0: {
                        // Item 0 hands the choice to another app; item 1 browses local files.
                        showIntent();
                        break;
                    }
                    case 1: {
                        showFileDialog(control);
                        break;
                    }
                }
            }
        };
        AlertDialog dialog = builder
                .setItems(items, listener)
                .setTitle("Select where to load PDF from")
                .setCancelable(true)
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Both this and showIntent pass their start step as a Runnable to
     * WriteExternalStoragePermissionHelper.checkPermission.
     */
    private void showFileDialog(final PdfFormControl control) {
        WriteExternalStoragePermissionHelper.checkPermission(context, new Runnable() {
            @Override
            public void run() {
                startFileDialog(control);
            }
        });
    }

    private void showIntent() {
        WriteExternalStoragePermissionHelper.checkPermission(context, new Runnable() {
            @Override
            public void run() {
                startIntent();
            }
        });
    }

    private void startFileDialog(final PdfFormControl control) {
        // Browsing starts in a folder named DIR under external storage; the context must be an
        // Activity.
        String path = Environment.getExternalStorageDirectory() + "//DIR//";
        File file = new File(path);

        FileDialog fileDialog = new FileDialog((Activity) context, file);
        fileDialog.setFileEndsWith("*.pdf");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {

            public void fileSelected(File file) {
                String filePath = file.getAbsolutePath();
                if (!filePath.startsWith("file://")) {
                    filePath = "file://" +  filePath;
                }
                control.setPdfFormTemplate(filePath);
                SPdfButtonFormClick.super.execute();
            }
        });
        fileDialog.setSelectDirectoryOption(false);
        fileDialog.showDialog();
    }

    private void startIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // The bundle is keyed by the control id and marked chooseFromAnotherApp, then registered
        // with ActivityResultBus for a request code so the chooser's result can be matched back to
        // this control. The context must be a RxPermissionDispatcherActivity.
        SBundle bundle = new SBundle(getControl().getControlId());
        bundle.getBundle().putString("activityResultType", "chooseFromAnotherApp");
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(bundle);

        ((RxPermissionDispatcherActivity)context).startActivityForResult(Intent.createChooser(intent, ""), requestCode);
    }

    @Override
    public void execute() {
        // Import controls have their template cleared first and open only after a saved form or a
        // new file is chosen; other controls open at once through the base execute.
        PdfFormControl control = PdfFormControl.getPdfControl(getControl());
        if (control.isImportFormAnotherApp()) {
            control.setPdfFormTemplate("");
        } else {
            super.execute();
        }

        if (control.isImportFormAnotherApp()) {
            SPdfDocumentValueBase value = getSavedValueForControl(getControl());
            // A saved value only counts when it has at least one PDF form field.
            if (value != null && value.getPdfFormFields() != null && !value.getPdfFormFields().isEmpty()) {
                showChooseSavedOrNewDialog(control);
            } else {
                showChooseSourceDialog(control);
            }
        }
    }
}
