/*
 * Copies the content behind a picked Uri into the app's downloads storage and returns the copy's
 * absolute path. Document Uris flagged as virtual have no direct byte stream, so they are opened
 * through the first stream MIME type the provider offers; other Uris are opened with
 * openInputStream. The copy is named after the provider's display name when there is one.
 */
package com.solrafen.norranex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.annotation.Nullable;

import com.google.common.io.ByteStreams;
import com.solrafen.norranex.storage.InternalStorageProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileResolveHelper {

    /**
     * A null Uri gives null; any failure opening or copying propagates as IOException. Both
     * streams are closed by try-with-resources, also when the copy fails.
     */
    @Nullable
    public static String copyToInternalCache(Context context, Uri uri) throws IOException {
        if (uri == null) {
            return null;
        }
        String filename = FileUtils.getFilenameFromUri(context, uri);
        String extension = FileUtils.getFileExtension(filename);
        ContentResolver contentResolver = context.getContentResolver();
        InputStream inputStream;
        if (isVirtualFile(context, uri)) {
            inputStream = getInputStreamForVirtualFile(contentResolver, uri);
        } else {
            inputStream = contentResolver.openInputStream(uri);
        }
        // The copy keeps the picked file's name (a recognized form is named by it); a provider
        // that gives no name gets a cached name from the URI's path.
        File dst = filename.isEmpty()
                ? InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(uri.getPath(), extension)
                : InternalStorageProvider.getInstance().getAppStorage().downloads().newFile(new File(filename).getName());
        try (InputStream in = inputStream;
             OutputStream outputStream = new FileOutputStream(dst)) {
            ByteStreams.copy(in, outputStream);
        }
        return dst.getAbsolutePath();
    }

    private static InputStream getInputStreamForVirtualFile(
            ContentResolver resolver, Uri uri)
            throws IOException {

        String mimeTypes[] = resolver.getStreamTypes(uri, "*/*");
        if (mimeTypes == null || mimeTypes.length < 1) throw new FileNotFoundException();
        AssetFileDescriptor fd =
                resolver.openTypedAssetFileDescriptor(uri, mimeTypes[0], null);
        return fd.createInputStream();
    }

    /**
     * Only document Uris are queried; COLUMN_FLAGS is read from the first row, and no cursor or no
     * row leaves the flags at 0, which counts as not virtual.
     */
    private static boolean isVirtualFile(Context context, Uri uri) {
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return false;
        }

        int flags = 0;
        try (Cursor cursor = context.getContentResolver().query(
                uri,
                new String[]{DocumentsContract.Document.COLUMN_FLAGS},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                flags = cursor.getInt(0);
            }
        }

        return (flags & DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0;
    }
}
