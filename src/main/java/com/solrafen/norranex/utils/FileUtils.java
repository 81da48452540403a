/*
 * File helpers for sharing through a FileProvider, naming and typing files from paths and content
 * Uris, copying, and unpacking zip archives. MIME types come from the content resolver for content
 * Uris and from the extension table otherwise; an extension is the last dot-separated part of a
 * name. Content pulled from a Uri lands in the downloads storage through writeStreamToFile, which
 * deletes the partial file on error. unzip checks each entry's canonical path against the target
 * directory and logs and skips entries that fail, so one bad entry does not stop the rest.
 */
package com.solrafen.norranex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.google.common.base.Splitter;
import com.google.common.io.ByteStreams;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.storage.InternalStorageProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public abstract class FileUtils {

    /**
     * The authority is the application id plus ".fileprovider", read once when this class is
     * initialized.
     */
    public static final String FILE_PROVIDER_AUTHORITY = GlobalApplication.getInstance().get_APPLICATION_ID() + ".fileprovider";

    /**
     * Treats the Uri's path as a local file path, so it suits file Uris; the file must lie under a
     * path configured for the FileProvider, or getUriForFile throws IllegalArgumentException.
     */
    @NonNull
    public static Uri convertUriForFileProvider(@NonNull Context context, @NonNull Uri fileUri) {
        File file = new File(fileUri.getPath());
        return convertUriForFileProvider(context, file);
    }

    @NonNull
    public static Uri convertUriForFileProvider(@NonNull Context context, @NonNull File file) {
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }

    /**
     * Grants read-only permission on the Uri to the package of each activity that matches the
     * intent by default; returns true if at least one matched and false when none did.
     */
    public static boolean grantUriPermissionForFileProvider(@NonNull Context context, @NonNull Uri uri, @NonNull Intent intent) {
        String packageName = null;
        boolean permissionGranted = false;
        List<ResolveInfo> resInfoList = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            permissionGranted = true;
        }
        return permissionGranted;
    }

    @SneakyThrows
    public static void copy(@NonNull File src, @NonNull File dst) throws FileNotFoundException {
        if (!dst.exists() && !dst.createNewFile()) {
            throw new IOException("Cannot create file " + dst.getAbsolutePath());
        }
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(src);
            outputStream = new FileOutputStream(dst);
            FileChannel inputChannel = inputStream.getChannel();
            FileChannel outputChannel = outputStream.getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Inserts postfix before the last separator, or appends it when there is none: ("photo.jpg",
     * ".", "_1") gives "photo_1.jpg", and ("photo", ".", "_1") gives "photo_1".
     */
    public static String addPostfixToFileName(String fileName, String separator, String postfix) {
        int index = fileName.lastIndexOf(separator);
        if (index > -1) {
            StringBuilder builder = new StringBuilder(fileName);
            builder.insert(index, postfix);
            fileName = builder.toString();
        } else {
            fileName += postfix;
        }

        return fileName;
    }

    /**
     * A Uri built by Uri.fromFile has the file scheme, so the type comes from the file's
     * extension; a file that does not exist has an empty extension and yields null.
     */
    @Nullable
    public static String getMimeType(Context context, File file) {
        Uri uri = Uri.fromFile(file);
        String type;
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            final String name = getFileExtension(file);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name);
        } else {
            type = context.getContentResolver().getType(uri);
        }
        return type;
    }

    /**
     * Content Uris ask the resolver; any other Uri takes its extension from the Uri text,
     * lowercased before lookup, so "IMG.JPG" resolves like "img.jpg".
     */
    @Nullable
    public static String getMimeType(Context context, Uri uri) {
        String mimeType;
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Splits on dots with empty parts dropped and returns the last part only when two or more
     * remain: "a.tar.gz" gives "gz", "photo" gives "", and ".bashrc" gives "" because the leading
     * empty part is dropped.
     */
    public static String getFileExtension(String filename) {
        Splitter splitter = Splitter.on('.').omitEmptyStrings();
        List<String> list = splitter.splitToList(filename);
        if (list.size() >= 2) {
            return list.get(list.size() - 1);
        } else {
            return "";
        }
    }

    /**
     * A file that does not exist gives "" without its name being looked at.
     */
    public static String getFileExtension(File file) {
        if (file.exists()) {
            String name = file.getName();
            return getFileExtension(name);
        } else {
            return "";
        }
    }

    /**
     * Copies the Uri's content into downloads storage as compoundId_name plus ext and returns that
     * file. The name is the provider's display name without directory parts, or the current time
     * in milliseconds when empty; ext gets a leading dot when non-empty, so "c7", "scan" and "png"
     * give "c7_scan.png". result is set before the copy, so an IOException from opening the Uri
     * still returns the created file, while a copy error from writeStreamToFile arrives as
     * IllegalStateException and is not caught here.
     */
    @Nullable
    public static File resolveContent(Context context, String compoundId, String ext, Uri uri) {
        File result = null;
        try {
            String filename = FileUtils.getFilenameFromUri(context, uri);
            if (filename != null) {
                filename = new File(filename).getName();
            }
            if (org.apache.commons.lang3.StringUtils.isEmpty(filename)) {
                filename = Long.toString(System.currentTimeMillis());
            }
            if (!ext.isEmpty()) {
                ext = "." + ext;
            }
            filename = compoundId.concat("_") + filename + ext;
            File outputFile = InternalStorageProvider.getInstance().getAppStorage().downloads().newFile(filename);
            result = outputFile;

            writeStreamToFile(context.getContentResolver().openInputStream(uri), outputFile);
        } catch (IOException e) {
            Timber.e(e);
        }
        return result;
    }

    /**
     * The permission check result is only logged. File Uris give their last path segment; content
     * Uris give the first row's DISPLAY_NAME, with an extension from its MIME_TYPE appended when
     * the name has none, so "scan" with image/png becomes "scan.png". Other schemes, or a content
     * query with no rows, give "".
     */
    public static String getFilenameFromUri(Context context, Uri uri) {
        int res = context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Timber.i("FLAG_GRANT_READ_URI_PERMISSION Permission result: " + res);
        String scheme = uri.getScheme();
        String result = "";
        if (scheme.equals("file")) {
            result = uri.getLastPathSegment();
        } else if (scheme.equals("content")) {
            String[] proj = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE};
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
                result = cursor.getString(columnIndex);
                String ext = getFileExtension(result);
                if (ext.isEmpty()) {
                    cursor.moveToFirst();
                    columnIndex = cursor.getColumnIndexOrThrow(proj[1]);
                    String mimetype = cursor.getString(columnIndex);
                    if (mimetype != null && !mimetype.isEmpty()) {
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        ext = mime.getExtensionFromMimeType(mimetype);
                        if (ext != null) {
                            result += "." + ext;
                        }
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Entries are read in order and written under targetDir, with parent directories created
     * first. An entry whose canonical path is neither targetDir nor inside it, such as "../x",
     * throws inside the per-entry try, which logs it and moves on to the next entry. Exceptions
     * are logged, not thrown, and the input stream is closed at the end.
     */
    public static void unzip(InputStream inputStream, File targetDir) {
        ZipInputStream zin = new ZipInputStream(inputStream);
        try {
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                try {
                    File compDir = new File(targetDir.getAbsolutePath() + "/" + ze.getName());
                    // reject entries that would be extracted outside of the target dir
                    String targetPath = targetDir.getCanonicalPath();
                    String entryPath = compDir.getCanonicalPath();
                    if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPath + File.separator)) {
                        throw new IOException("Zip entry is outside of the target dir: " + ze.getName());
                    }
                    if (ze.isDirectory()) {
                        DirUtils.createDirectory(compDir);
                    } else {
                        DirUtils.createDirectory(compDir.getParentFile());
                        // Each entry's output stream is closed in finally even when the copy
                        // fails.
                        FileOutputStream fout = new FileOutputStream(compDir);
                        try {
                            ByteStreams.copy(zin, fout);
                            zin.closeEntry();
                            fout.flush();
                        } finally {
                            fout.close();
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e, "Decompres file unzip");
                }
            }
            zin.close();
        } catch (Exception e) {
            Timber.e(e, "Decompress unzip");
        } finally {
            IOUtils.closeQuietly(zin);
        }

    }

    /**
     * A file that cannot be opened is logged rather than thrown; the stream opened here is closed
     * by the stream overload.
     */
    public static void unzip(File file, File targetDir) {
        try {
            unzip(new FileInputStream(file), targetDir);
        } catch (Exception e) {
            Timber.e(e, "Decompress unzip");
        }
    }

    /**
     * Closes the input stream too, so the caller's stream is consumed and closed. On a copy error
     * the file is deleted and the error is thrown on.
     */
    public static void writeStreamToFile(InputStream input, File file) {
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            ByteStreams.copy(input, output);
        } catch (Exception e) {
            file.delete();
            throw new IllegalStateException(e);
        } finally {
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
        }
    }

    public static boolean isFileExists(String fileUrl) {
        File file = new File(fileUrl);
        return file.exists();
    }

    /**
     * True for a null or empty path, and for any path not starting with "http", which also
     * excludes "https"; "/sdcard/a.jpg" is local, a path starting "https:" is not.
     */
    public static boolean isLocalFile(String path) {
        return !org.apache.commons.lang3.StringUtils.isNotEmpty(path) || !path.startsWith("http");
    }

    /**
     * Only JPEG and PNG count; the comparison is exact, so other image types or other casing give
     * false.
     */
    public static boolean isImageMimeType(String mimeType) {
        return "image/jpeg".equals(mimeType) || "image/png".equals(mimeType);
    }

}
