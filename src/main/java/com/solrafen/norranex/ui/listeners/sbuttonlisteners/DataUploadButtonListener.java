/*
 * Lets the user pick a file for a data-upload control, either through another app or through an
 * in-app browser of external storage. execute goes on only when the form holds a non-empty
 * SDataUploadValue for the control and the view is an SDataUploadInputView. It then shows a
 * two-item source dialog, and either choice runs behind the storage permission check. The
 * other-app path launches a chooser whose result comes back through ActivityResultBus. The local
 * path stores the chosen path in the value and asks the view to upload it.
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
import com.solrafen.norranex.config.controls.FileUploadInput;
import com.solrafen.norranex.config.values.SDataUploadValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.ui.view.FileDialog;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.ui.view.SDataUploadInputView;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.utils.Utils;

import java.io.File;

import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

/**
 * Listener for the DataUploadInput
 */
public class DataUploadButtonListener implements Executor {

	/**
	 * The labels are resolved once, when the class is initialised. Their order matches the item
	 * index checked in showChooseSourceDialog: 0 is another app, 1 is local storage.
	 */
	private static final String[] actionName = {
			Utils.getLocalString("SelectFromAnotherApp", "Select from another app"),
			Utils.getLocalString("SelectFromLocalStorage", "Select from local storage")
	};
	private Context context;
	private SView view;
	private String controlId;
	private SFormValue formValue;

	public DataUploadButtonListener(Context context, SView view, Control control, SFormValue formValue) {
		this.context = context;
		this.view = view;
		this.controlId = control.getControlId();
		this.formValue = formValue;
	}


    /**
     * Only the XLS document type gets the narrower mask *.xlsx; every other type gets *.*.
     */
    private String getFileMask(SDataUploadValue value) {
        String mask = "*.*";
        if (value.getDocumentType() == FileUploadInput.DocumentType.XLS) {
            mask = "*.xlsx";
        }
        return mask;
    }

    /**
     * The same rule applies to the chooser intent: XLS maps to the xlsx spreadsheet MIME type,
     * anything else to any type.
     */
    private String getMimeType(SDataUploadValue value) {
        String result = "*/*";
        if (value.getDocumentType() == FileUploadInput.DocumentType.XLS) {
            result = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        }
        return result;
    }

    private void openFileStorage(SDataUploadValue value, SDataUploadInputView dsView) {
        File root = new File(Environment.getExternalStorageDirectory() + "//DIR//");
        FileDialog fileDialog = new FileDialog((Activity) context, root);
        // The listener fires after the user picks a file, so the upload starts from the dialog
        // callback, not from this method.
        fileDialog.addFileListener(file -> {
            value.setLoadedPath(file.getPath());
            dsView.uploadFile();
        });
        fileDialog.setFileEndsWith(getFileMask(value));
        fileDialog.setSelectDirectoryOption(false);
        fileDialog.showDialog();
    }


    private void sendIntent(SDataUploadValue value) {
        Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
        chooseFile.setType(getMimeType(value));
        SBundle bundle = new SBundle(controlId);
        // The bundle tags the result as coming from another app, and its control id lets
        // ActivityResultBus route the result back to this control.
        bundle.getBundle().putString("activityResultDocumentType", "SelectFromAnotherApp");

        Intent intent = Intent.createChooser(chooseFile, Utils.getLocalString("ExcelFileOpenedUsing", "Excel file opened using"));

        // The request code ties the result to the bundle; the context must be an
        // RxPermissionDispatcherActivity for the launch cast.
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(bundle);
        ((RxPermissionDispatcherActivity) context).startActivityForResult(intent, requestCode);
    }

    private void showChooseSourceDialog(SDataUploadValue value, SDataUploadInputView dsView) {

        DialogInterface.OnClickListener clickListener = (dialog, item) -> {
            Runnable r = () -> sendIntent(value);
            // Any item other than index 0 selects local storage.
            if (item != 0) {
                r = () -> openFileStorage(value, dsView);
            }
            WriteExternalStoragePermissionHelper.checkPermission(context, r);
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(actionName, clickListener)
                .setCancelable(true)
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();

        dialog.show();

    }

	@Override
	public void execute() {
		// Nothing happens unless there is a form value, a non-empty value of the upload type for
		// this control, and a view of the upload type.
		if(formValue == null) {
			return;
		}
		SValue value = formValue.getValueByControlId(controlId);
        if (value == null || value.isEmpty()) return;
        if (!(value instanceof SDataUploadValue)) {
            return;
        }
        if (view instanceof  SDataUploadInputView)   {
            showChooseSourceDialog((SDataUploadValue) value, (SDataUploadInputView) view);
        }
	}
}
