/*
 * Lists the readable entries of one folder, sorted ignoring case and filtered by a file-name
 * ending, in an AlertDialog; tapping a folder or ".." loads that folder and opens a new dialog,
 * and tapping a file passes it to every registered listener in the order they were added.
 * currentPath and fileList are the shared state: loadFileList rewrites both, and the dialog and
 * its click handlers read them. The optional Select button hands the open folder itself to the
 * listeners.
 */
package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.solrafen.norranex.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A simple browser of the device's files in a list dialog: ".." goes up, a folder opens, a file
 * that matches the mask is handed to the FileSelectedListeners. With the directory option the
 * open folder itself can be chosen too.
 */
public class FileDialog {

    private static final String PARENT_DIR = "..";

    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    private final Activity activity;
    private final List<FileSelectedListener> fileListeners = new ArrayList<>();
    private File currentPath;
    private String[] fileList;
    private String fileEndsWith;
    private boolean selectDirectoryOption;

    /**
     * @param initialPath the folder to open; when it does not exist, its nearest existing parent
     */
    public FileDialog(Activity activity, File initialPath) {
        this.activity = activity;
        // Walks up until a folder is found, e.g. "/sdcard/Download/missing.txt" gives
        // "/sdcard/Download"; with no existing parent at all, the root "/" is opened.
        File path = initialPath;
        while (path != null && !path.isDirectory()) {
            path = path.getParentFile();
        }
        loadFileList(path != null ? path : new File("/"));
    }

    public void addFileListener(FileSelectedListener listener) {
        fileListeners.add(listener);
    }

    /**
     * Only files whose name ends with the mask's ending show, e.g. "*.pdf" or ".pdf"; "*.*" or null
     * shows all.
     */
    public void setFileEndsWith(String fileEndsWith) {
        String ending = fileEndsWith;
        if (ending != null && ending.startsWith("*")) {
            ending = ending.substring(1);
        }
        // Examples: "*.pdf" becomes ".pdf", "*.*" becomes ".*" and so null, "*" becomes "" and so
        // null; the mask is lowercased to match names lowercased the same way.
        this.fileEndsWith = ending == null || ending.equals(".*") || ending.isEmpty()
                ? null : ending.toLowerCase(Locale.US);
        // Refreshes the listing so the new mask applies before the next showDialog.
        loadFileList(currentPath);
    }

    public void setSelectDirectoryOption(boolean selectDirectoryOption) {
        this.selectDirectoryOption = selectDirectoryOption;
    }

    public void showDialog() {
        createFileDialog().show();
    }

    private Dialog createFileDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(currentPath.getPath())
                .setItems(fileList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File chosen = getChosenFile(fileList[which]);
                        // Dismissed before loading, since a folder tap opens a fresh dialog built
                        // from the reloaded list.
                        dialog.dismiss();
                        if (chosen.isDirectory()) {
                            loadFileList(chosen);
                            showDialog();
                        } else {
                            fireFileSelected(chosen);
                        }
                    }
                })
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null);
        if (selectDirectoryOption) {
            builder.setPositiveButton(Utils.getLocalString("selectButton", "Select"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fireFileSelected(currentPath);
                }
            });
        }
        return builder.create();
    }

    private void fireFileSelected(File file) {
        for (FileSelectedListener listener : fileListeners) {
            listener.fileSelected(file);
        }
    }

    private void loadFileList(File path) {
        currentPath = path;
        List<String> names = new ArrayList<>();
        // The root has no parent, so it gets no ".." row.
        if (path.getParentFile() != null) {
            names.add(PARENT_DIR);
        }
        // list() gives null when the folder cannot be listed, leaving only the ".." row.
        String[] children = path.list();
        if (children != null) {
            Arrays.sort(children, String.CASE_INSENSITIVE_ORDER);
            for (String name : children) {
                File child = new File(path, name);
                if (!child.canRead()) {
                    continue;
                }
                // Folders always show so the user can browse into them; only files are held to the
                // mask.
                if (child.isDirectory() || fileEndsWith == null
                        || name.toLowerCase(Locale.US).endsWith(fileEndsWith)) {
                    names.add(name);
                }
            }
        }
        fileList = names.toArray(new String[0]);
    }

    private File getChosenFile(String fileChosen) {
        if (PARENT_DIR.equals(fileChosen)) {
            // Non-null here because ".." is listed only when a parent exists.
            return currentPath.getParentFile();
        }
        return new File(currentPath, fileChosen);
    }
}
