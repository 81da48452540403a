/*
 * Base for document-input buttons: a tap with no current value starts document selection, and a
 * tap with a value shows a list of actions defined by the subclass. Selection goes straight to an
 * in-app file browser unless the input is used for import. In that case the user first picks cloud
 * or local storage, and both routes pass through the storage permission check. The cloud route
 * launches a chooser whose result returns through ActivityResultBus under the control id, while
 * the local route hands the chosen file to the view's implementation. Subclasses supply the action
 * labels, the dialog title and what each chosen action index does.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.config.controls.DocumentUploadInput;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.ui.view.FileDialog;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.ui.view.documentinput.DocumentInputViewContract;
import com.solrafen.norranex.utils.Utils;

import java.io.File;

import timber.log.Timber;

public abstract class DocumentInputClickListener implements Executor {
    protected final Context context;
    protected final DocumentUploadInput input;
    protected final DocumentInputViewContract inputView;
    public DocumentInputClickListener(Context context, DocumentUploadInput input, DocumentInputViewContract inputView) {
        this.context = context;
        this.input = input;
        this.inputView = inputView;
    }

    /**
     * startIntent is wrapped in the permission check, so the chooser opens only when that check
     * lets it through.
     */
    private void createIntent() {
        WriteExternalStoragePermissionHelper.checkPermission(context, new Runnable() {
            @Override
            public void run() {
                startIntent();
            }
        });
    }

    private void openFileStorage() {
        File root = new File(Environment.getExternalStorageDirectory() + "//DIR//");
        FileDialog fileDialog = new FileDialog((Activity) context, root);
        // The file mask here and the MIME type in startIntent both come from the view's
        // implementation, so both routes filter by the view's document kind.
        fileDialog.setFileEndsWith(inputView.getImpl().getFileMask());
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            @Override
            public void fileSelected(File file) {
                // The picked file goes straight to the view implementation; no request code is
                // involved on this path.
                inputView.getImpl().setResultFile(file);
            }
        });
        fileDialog.setSelectDirectoryOption(false);
        fileDialog.showDialog();
    }

    /**
     * The index of the tapped label is passed unchanged to processDocumentAction, so the
     * subclass's label order defines what each index means.
     */
    private void showDocumentActions() {
        String[] actionName = getDocumentActions();
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                processDocumentAction(which);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(actionName, click).setCancelable(true)
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void startFileDialog() {
        WriteExternalStoragePermissionHelper.checkPermission(context, new Runnable() {
            @Override
            public void run() {
                openFileStorage();
            }
        });
    }

    private void startIntent() {
        Intent chooseFile;
        Intent intent;
        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
        chooseFile.setType(inputView.getImpl().getMimeType());
        SBundle bundle = new SBundle(input.getControlId());
        // The control id in the bundle lets ActivityResultBus hand the result back to this input;
        // unlike the other pickers, no result-type entry is added.
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(bundle);
        Activity activity = (Activity) context;
        intent = Intent.createChooser(chooseFile, "");
        // If no app can handle the chooser, it logs and shows a long toast instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            Timber.e("No document sources found on device");
            Toast.makeText(context, "No document sources found on device", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This method is protected, so subclasses can also start selection outside execute.
     */
    protected void chooseDocument() {
        if (!input.isUseForImport()) {
            startFileDialog();
        } else {
            String[] actionName = new String[2];
            actionName[0] = "From cloud storage";
            actionName[1] = "From local storage";
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 is cloud and index 1 is local, matching the array order above; any
                    // other index does nothing.
                    switch (which) {
                        case 0:
                            createIntent();
                            break;
                        case 1:
                            startFileDialog();
                            break;
                    }
                }
            };
            String title = getChooseDialogTitle();
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setItems(actionName, clickListener).setTitle(title).setCancelable(true)
                    .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void execute() {

        // An empty value is treated like a missing one, leading to selection rather than to the
        // action list.
        SValue value = inputView.getValue();
        if (value == null || value.isEmpty()) {
            chooseDocument();
        } else {
            showDocumentActions();
        }
    }

    abstract void processDocumentAction(int which);

    protected abstract String[] getDocumentActions();

    protected abstract String getChooseDialogTitle();
}
