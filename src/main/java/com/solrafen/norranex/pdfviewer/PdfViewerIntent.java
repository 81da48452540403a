package com.solrafen.norranex.pdfviewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * An intent that opens a local PDF file in a PDF viewer app, which gets read access to it through
 * the app's FileProvider.
 */
public final class PdfViewerIntent {

    private PdfViewerIntent() {
    }

    public static Intent create(Context context, String path, String fileProviderAuthority) {
        Uri uri = FileProvider.getUriForFile(context, fileProviderAuthority, new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
