package com.solrafen.norranex.ui.view.advanced.list.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import java.io.File;

/**
 * The list of a FormReportList control: a tapped report is opened in an app that shows its type.
 */
public class SFormReportListView extends SAdvancedListView implements FormReportListView {

    public SFormReportListView(Context context) {
        super(context);
    }

    /**
     * Without a content type the type is guessed from the file.
     */
    @Override
    public void showReport(File reportFile, String contentType) {
        if (!reportFile.exists()) {
            return;
        }
        Uri uri = FileUtils.convertUriForFileProvider(getContext(), reportFile);
        String type = StringUtils.isEmpty(contentType) ? FileUtils.getMimeType(getContext(), reportFile) : contentType;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(Utils.getLocalString("noAppToOpenFile", "No application can open this file"));
        }
    }
}
