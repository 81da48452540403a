/*
 * Before submission, sends each filled PDF document value's form fields to the server together
 * with its current file path. It then replaces that path with the URL the server returns. run
 * reports failure through the PrepareTask error result and leaves that result unset on success.
 */
package com.solrafen.norranex.submit.tasks;

import com.google.gson.JsonArray;
import com.solrafen.norranex.config.database.JsonResponseParser;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SPdfDocumentValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.network.SyncCallResult;
import com.solrafen.norranex.network.exceptions.NetworkException;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.norranex.ui.view.PDFForms.PdfField;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

class PreparePdfDocumentTask extends PrepareTask {
    public PreparePdfDocumentTask(SFormValue formValue) {
        super(formValue);
    }

    /**
     * Values that are empty, have a blank path or have no fields are skipped. A server error is
     * rethrown as the call's stored exception, which stops the loop, so documents handled earlier
     * keep their new paths.
     */
    private void addNewFieldsToPdf() throws Exception {

        for (SValue v : getFormValue().getValues()) {
            if (v instanceof SPdfDocumentValue && !v.isEmpty()) {
                SPdfDocumentValue pdf = (SPdfDocumentValue) v;
                List<PdfField> fields = pdf.getPdfFormFields();
                String oldFileUrl = pdf.getPath();
                if (StringUtils.isNotBlank(oldFileUrl) && !fields.isEmpty()) {
                    JsonArray pdfFields = new JsonArray();
                    for (PdfField f : fields) {
                        pdfFields.add(f.toJson());
                    }
                    SyncCallResult scr = getRequestor().submitPdfForm("", oldFileUrl, pdfFields, null, null);
                    if(scr.hasError()){
                        throw scr.exception;
                    }
                    String fileUrl = JsonResponseParser.parseUrlFromPdfSubmitResult(scr.validResponse);
                    pdf.setPath(fileUrl);
                }
            }
        }

    }

    @Override
    public void run() {
        ActionResult errorActionResult;

        // A successful pass returns early, so no error result is set. Network exceptions get a
        // network-specific result and anything else a plain failure.
        try {
            addNewFieldsToPdf();
            return;
        } catch (NetworkException e) {
            Timber.e(e);
            errorActionResult = NetworkErrorActionResult.from(e);
        } catch (Exception e) {
            Timber.e(e);
            errorActionResult = new ActionResult(false);
        }
        setErrorActionResult(errorActionResult);
    }
}
