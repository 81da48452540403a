/*
 * Uploads the files a form value refers to and rewrites the stored paths to the returned locations
 * before submission. uploadFiles walks the values and recurses into table rows. It sends file
 * paths, video thumbnails, document previews, photo set items and images embedded in PDF fields
 * through uploadIfNeeded, which passes the app database and user ids to the requestor. run turns a
 * network failure into an upload-specific error result and anything else into a plain failure.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.ContentType;
import com.solrafen.norranex.config.values.SAudioValue;
import com.solrafen.norranex.config.values.SDocumentValue;
import com.solrafen.norranex.config.values.SFileTextValue;
import com.solrafen.norranex.config.values.SFileValueBase;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SImageValue;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.config.values.SPdfDocumentValueBase;
import com.solrafen.norranex.config.values.SPhotoSetValue;
import com.solrafen.norranex.config.values.STableInputValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SVideoValue;
import com.solrafen.norranex.network.exceptions.NetworkException;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.submit.actionResult.UploadFilesActionResult;
import com.solrafen.norranex.ui.view.PDFForms.FieldType;
import com.solrafen.norranex.ui.view.PDFForms.PdfField;
import com.solrafen.norranex.utils.FileUtils;

import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class PrepareUploadFilesTask extends PrepareTask {
    /**
     * Being a boxed Integer it may be null, and it is passed on as is to every upload call.
     */
    private final Integer appDbId;
    private final int userId;

    public PrepareUploadFilesTask(SFormValue formValue, Integer appDbId, int userId) {
        super(formValue);
        this.appDbId = appDbId;
        this.userId = userId;
    }

    /**
     * Images, locations and file-text values upload as IMAGE, audio and video as their own types,
     * documents as PDF_REPORT; any other file value gets UNKNOWN.
     */
    private ContentType getContentTypeForValue(SFileValueBase file) {
        if (file instanceof SImageValue
                || file instanceof SLocationValue
                || file instanceof SFileTextValue) {
            return ContentType.IMAGE;
        }

        if (file instanceof SAudioValue) {
            return ContentType.AUDIO;
        }

        if (file instanceof SVideoValue) {
            return ContentType.VIDEO;
        }

        if (file instanceof SDocumentValue) {
            return ContentType.PDF_REPORT;
        }

        return ContentType.UNKNOWN;
    }

    /**
     * The checks are independent, so one value can be handled by several branches, though table
     * and photo set exclude each other. Paths are replaced as each upload finishes, so a
     * NetworkException partway leaves earlier values already pointing at uploaded locations.
     */
    private void uploadFiles(Collection<SValue> values) throws NetworkException {
        for (SValue value : values) {
            if (value instanceof SFileValueBase && !value.isEmpty()) {
                SFileValueBase file = (SFileValueBase) value;
                String filePath = file.getPath();
                ContentType contentType = getContentTypeForValue(file);
                String path = uploadIfNeeded(filePath, file.getControlId(), contentType);
                file.setPath(path);
            }

            // The thumbnail here and the document preview below are uploaded as IMAGE, separately
            // from the main file, and only when non-empty.
            if (value instanceof SVideoValue) {
                SVideoValue video = (SVideoValue) value;
                if (StringUtils.isNotEmpty(video.getThumbnail())) {
                    String path = uploadIfNeeded(video.getThumbnail(), video.getControlId(), ContentType.IMAGE);
                    video.setThumbnail(path);
                }
            }

            if (value instanceof SDocumentValue) {
                SDocumentValue document = (SDocumentValue) value;
                if(StringUtils.isNotEmpty(document.getPreviewPath())) {
                    String previewPath = uploadIfNeeded(document.getPreviewPath(), document.getControlId(), ContentType.IMAGE);
                    document.setPreviewPath(previewPath);
                }
            }

            if (value instanceof SPdfDocumentValueBase) {
                uploadPdfFields((SPdfDocumentValueBase) value);
            }

            // Each row's values go through the same walk, so files nested in tables at any depth
            // are uploaded.
            if (value instanceof STableInputValue) {
                STableInputValue table = (STableInputValue) value;

                for (SFormValue row : table.getRows()) {
                    uploadFiles(row.getValues());
                }

            } else if (value instanceof SPhotoSetValue) {
                SPhotoSetValue photoset = (SPhotoSetValue) value;
                for (SPhotoSetValue.PhotoItem item : photoset.getData()) {
                    String url = item.getUrl();
                    if (StringUtils.isNotEmpty(url)) {
                        String uploadedUrl = uploadIfNeeded(url, photoset.getControlId(), ContentType.PHOTO_SET);
                        item.setUrl(uploadedUrl);
                        // A thumbnail is derived only for files that were local before the upload
                        if (StringUtils.isNotEmpty(uploadedUrl) && FileUtils.isLocalFile(url)) {
                            // The thumbnail name is the uploaded URL up to its first "_orig" plus
                            // "_thumb.jpg": "img42_orig.jpg" gives "img42_thumb.jpg". A URL
                            // without "_orig" keeps its full text, so "img42.jpg" gives
                            // "img42.jpg_thumb.jpg".
                            String thumb = uploadedUrl.split("_orig")[0] + "_thumb.jpg";
                            item.setThumbnail(thumb);
                        }
                    }
                }
            }
        }
    }

    private String uploadIfNeeded(String path, String controlId, ContentType contentType) throws NetworkException {
        return getRequestor().uploadFileIfNeeded(path, controlId, contentType, null, appDbId, userId);

    }

    /**
     * Called for every PDF value, so the early return covers empty documents, blank paths and
     * missing or empty field lists. Only text-like and image-like fields are rewritten; other
     * field types keep their value.
     */
    private void uploadPdfFields(SPdfDocumentValueBase pdfDoc) throws NetworkException {
        List<PdfField> fields;
        String oldPdfPath;

        fields = pdfDoc.getPdfFormFields();
        oldPdfPath = pdfDoc.getPath();
        if (pdfDoc.isEmpty() || StringUtils.isBlank(oldPdfPath) || fields == null || fields.isEmpty()) {
            return;
        }

        String controlId = pdfDoc.getControlId();
        // The lazy pattern matches each %%path%% marker separately: "a %%p1%% b %%p2%%" yields p1
        // then p2. Each whole marker is replaced by the uploaded location of its path.
        Pattern p = Pattern.compile("%%(.*?)%%");
        for (PdfField f : fields) {
            String value = f.value;
            FieldType fieldType = f.itemType;
            String newValue;
            if (fieldType == FieldType.STATIC_TEXT || fieldType == FieldType.TEXT || fieldType == FieldType.TEXT_IMAGE) {
                if (value == null) {
                    continue;
                }
                Matcher m = p.matcher(value);
                StringBuffer sb = new StringBuffer();
                while (m.find()) {
                    String imageToReplace = m.group(1);
                    String replacementString = uploadIfNeeded(imageToReplace, controlId, ContentType.IMAGE);
                    // When the upload returns null, appendReplacement is skipped, so the next
                    // appendReplacement or appendTail copies that marker through unchanged.
                    if (replacementString != null) {
                        m.appendReplacement(sb, replacementString);
                    }
                }
                m.appendTail(sb);
                newValue = sb.toString();
            } else if (fieldType == FieldType.SIGNATURE || fieldType == FieldType.IMAGE || fieldType == FieldType.MAP_IMAGE) {
                newValue = uploadIfNeeded(value, controlId, ContentType.IMAGE);
            } else {
                continue;
            }
            f.value = newValue;
        }
    }

    @Override
    public void run() {
        ActionResult errorActionResult;
        // A successful walk returns before any error result is set.
        try {
            uploadFiles(getFormValue().getValues());
            return;
        } catch (NetworkException e) {
            Timber.e(e);
            errorActionResult = UploadFilesActionResult.from(e);
        } catch (Exception e) {
            Timber.e(e);
            errorActionResult = new ActionResult(false);
        }
        setErrorActionResult(errorActionResult);
    }
}
