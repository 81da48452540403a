/*
 * PDF behaviour for a document control. It checks a picked file's MIME type, renders page 0 to a
 * JPEG thumbnail, and deletes the saved record of the PDF form editor tied to this control when
 * the document is cleared or replaced. The editor's ids are built from the view's control id, so
 * both deletion paths target the same record.
 */
package com.solrafen.norranex.ui.view.documentinput;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.DocumentUploadInput;
import com.solrafen.norranex.config.database.orm.SaveFormValueHelper;
import com.solrafen.norranex.config.database.orm.SaveFormValueRecord;
import com.solrafen.norranex.config.values.SDocumentValue;
import com.solrafen.norranex.config.values.SPdfFormValue;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.SQLException;

import org.apache.commons.io.FilenameUtils;

import timber.log.Timber;

public class PdfImplementation extends Implementation {

    public PdfImplementation(DocumentUploadInput control, DocumentInputViewContract view) {
        super(control, view);
    }

    private String getThumbnailPdfPath(File pdfFile) {
        String thumbPath = null;
        // rendererPage returns null when the PDF has no page 0 or rendering fails, and in that
        // case no thumbnail is written.
        Bitmap bitmap = rendererPage(0, pdfFile);
        if (bitmap != null) {
            try {
                // The current time is appended to the base name so repeated picks of the same PDF
                // get distinct thumbnails, e.g. form.pdf becomes form1700000000000.jpg.
                String thumbFilename = FilenameUtils.getBaseName(pdfFile.getPath()) + Long.toString(System.currentTimeMillis());
                File previewFile = InternalStorageProvider.getInstance().getAppStorage().thumbnails().newFile(thumbFilename + ".jpg");
                Utils.saveBitmapToFile(previewFile, bitmap);
                if (previewFile != null && previewFile.exists()) {
                    return previewFile.getAbsolutePath();
                }
            } catch (IOException e) {
                Timber.e(e);
            } finally {
                // The bitmap is recycled once it has been written or the write failed, since only
                // the file on disk is kept.
                if(bitmap != null && !bitmap.isRecycled()){
                    // clear reference
                    bitmap.recycle();
                }
            }
        }
        // Reached only when no readable thumbnail file was produced, so the caller receives null.
        return thumbPath;
    }

    private Bitmap rendererPage(int pageNumber, File pdfFile) {
        Bitmap bitmap = null;
        ParcelFileDescriptor fileDescriptor = null;
        PdfRenderer pdfRenderer = null;
        PdfRenderer.Page pdfPage = null;
        try {
            // Read-only access is enough to render, and the descriptor must stay open until the
            // renderer and page are closed below.
            fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);
            // With zero pages and page 0 requested, this is false and the method returns null.
            if (pdfRenderer.getPageCount() > pageNumber) {
                try {
                    // NOTE: exception raised when trying to open page while mCurrentPage != null in PdfRenderer object
                    pdfPage = pdfRenderer.openPage(pageNumber);
                } catch (IllegalStateException e) {
                    Timber.e(e);
                    // If openPage throws because a page is already open, the renderer's private
                    // mCurrentPage field is read by reflection and that page is rendered instead.
                    Field fieldCurrentPage = PdfRenderer.class.getDeclaredField("mCurrentPage");
                    fieldCurrentPage.setAccessible(true);
                    pdfPage = (PdfRenderer.Page) fieldCurrentPage.get(pdfRenderer);
                }
                // The bitmap matches the page's own size, and ARGB_8888 gives the format render
                // draws into.
                bitmap = Bitmap.createBitmap(pdfPage.getWidth(), pdfPage.getHeight(), Bitmap.Config.ARGB_8888);
                pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            }
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            // Cleanup closes the page, then the descriptor, then the renderer; a failure at any
            // step is logged and skips the steps after it.
            try {
                if (pdfPage != null) {
                    pdfPage.close();
                }
                if (fileDescriptor != null) {
                    fileDescriptor.close();
                }
                if (pdfRenderer != null) {
                    // The renderer is closed by invoking its private doClose method reflectively
                    // instead of its public close.
                    Method closeMethod = PdfRenderer.class.getDeclaredMethod("doClose");
                    closeMethod.setAccessible(true);
                    closeMethod.invoke(pdfRenderer);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        return bitmap;
    }

    private void resetSavedPdfFormValue(String pdfEditorControlId) {
        // Nothing is deleted unless the app config actually has an editor control with this id.
        if (GlobalApplication.getInstance().getAppConfig().getControlById(pdfEditorControlId) == null) {
            return;
        }
        SaveFormValueHelper helper = SaveFormValueHelper.getHelper(view.getContext());
        try {
            // At most one record is looked up for the editor id and deleted if found.
            SaveFormValueRecord record = helper.selectOne(pdfEditorControlId, "");
            if (record != null) {
                helper.delete(record);
            }
        } catch (SQLException e) {
            Timber.e(e);
        } finally {
            // The helper is closed even when the query or delete throws.
            helper.close();
        }
    }

    @Override
    public void clear() {
        // Clearing the document also drops the editor's saved form data, so a later PDF does not
        // reuse it.
        resetSavedPdfFormValue(getPdfEditorControlId());
    }

    @Override
    public SDocumentValue createEmptyValue() {
        return SPdfFormValue.createEmpty();
    }

    @Override
    public String getFileMask() {
        return "*.pdf";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_document_pdf;
    }

    public String getPdfEditorControlId() {
        // For a control id of doc1 this gives doc1pdfFormEditor, and the wrapper id below gives
        // doc1pdfFormEditor-container.
        return view.getControlId() + "pdfFormEditor";
    }

    public String getPdfEditorWrapperId() {
        return view.getControlId() + "pdfFormEditor-container";
    }

    @Override
    public String getMimeType() {
        return "application/pdf";
    }

    @Override
    public String getThumbnailPath(File pdfFile) {
        return getThumbnailPdfPath(pdfFile);
    }

    @Override
    public void setResultFile(File file) {
        String mimeType = FileUtils.getMimeType(view.getContext(), file);
        // The check applies only when the control is configured as PDF, and the detected MIME type
        // must equal application/pdf exactly.
        if (control.getDocumentType() == DocumentUploadInput.DocumentType.PDF && !getMimeType().equals(mimeType)) {
            Toast.makeText(view.getContext(), Utils.getLocalString("errorDocumentFormat", "Wrong document format"), Toast.LENGTH_LONG).show();
        } else {
            // The editor's saved record is dropped once the new file is stored; a file the view
            // rejects (too large) leaves both the value and the record.
            SDocumentValue current = view.getValue();
            super.setResultFile(file);
            // An identity comparison is enough because setValue always stores a new object, so an
            // unchanged reference means the file was rejected.
            if (view.getValue() != current) {
                resetSavedPdfFormValue(getPdfEditorControlId());
            }
        }
    }

}
