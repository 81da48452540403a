/*
 * Sends each filled-in PDF form in a form value to the server and gathers the shared reports it
 * returns into a report action result. run calls submitPdf, which walks the form's values and
 * posts each qualifying PDF form through the requestor. For each one it then rewrites that value's
 * path to the URL the server returns and tags each returned report with the form's control id. Any
 * exception stops the loop, and run maps it to a network, API or generic failure result.
 */
package com.solrafen.norranex.submit.tasks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.database.JsonResponseParser;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SPdfFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.network.SyncCallResult;
import com.solrafen.norranex.network.exceptions.NetworkException;
import com.solrafen.norranex.network.exceptions.NorranexApiException;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.norranex.submit.actionResult.ReportActionResult;
import com.solrafen.norranex.submit.actionResult.ServerApiErrorActionResult;
import com.solrafen.norranex.ui.view.PDFForms.PdfField;
import com.solrafen.norranex.ui.view.SharedReport;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SubmitPdfFormTask extends FormSubmitTask {


    public SubmitPdfFormTask(FormAction action, SFormValue formValue) {
        super(action, formValue);
    }

    /**
     * Each PDF form needs a server round trip, so this task is never run offline.
     */
    @Override
    public boolean canRunOffline() {
        return false;
    }

    @Override
    public void run() {
        try {
            List<SharedReport> sharedReports = submitPdf();
            setSuccessfullyFinished(true);
            ReportActionResult actionResult = new ReportActionResult();
            actionResult.setSuccess(true);
            actionResult.addSharedReports(sharedReports);
            setActionResult(actionResult);
        } catch (NetworkException e) {
            Timber.e(e);
            setSuccessfullyFinished(false);
            setActionResult(NetworkErrorActionResult.from(e));
        } catch (NorranexApiException e) {
            Timber.e(e);
            setSuccessfullyFinished(false);
            setActionResult(new ServerApiErrorActionResult(e));
        } catch (Exception e) {
            Timber.e(e);
            setSuccessfullyFinished(false);
            ActionResult actionResult = new ActionResult();
            actionResult.setSuccess(false);
            setActionResult(actionResult);
        }

    }

    /**
     * Reports are collected across all PDF values. If a later submission throws, reports from
     * earlier ones are dropped along with the exception, even though their paths were already
     * rewritten.
     */
    private List<SharedReport> submitPdf() throws Exception {
        List<SharedReport> sharedReports = new ArrayList<>();
        for (SValue value : getFormValue().getValues()) {
            if (value instanceof SPdfFormValue) {
                SPdfFormValue pdfFormValue = (SPdfFormValue) value;
                List<PdfField> formFields = pdfFormValue.getPdfFormFields();
                String path = pdfFormValue.getPath();
                // A value is skipped if it is empty, has a blank path, or has no fields; with no
                // qualifying value the result is an empty list.
                if (!pdfFormValue.isEmpty() && StringUtils.isNotBlank(path) && formFields != null && !formFields.isEmpty()) {
                    JsonArray jsonArray = new JsonArray();
                    for (PdfField field : formFields) {
                        jsonArray.add(field.toJson());
                    }
                    String formId = pdfFormValue.getControlId();
                    // One call per PDF value carries the field array, the value's current path and
                    // the datasource item of the whole form value.
                    SyncCallResult<JsonElement> result = getRequestor().submitPdfForm(formId, pdfFormValue.getPath(), jsonArray, getFormValue().getDatasourceItem(), null);
                    if (result.hasError()) {
                        // Throwing here lets run pick the result type from the exception's class.
                        throw result.exception;
                    } else {
                        String url = JsonResponseParser.parseUrlFromPdfSubmitResult(result.validResponse);
                        // The local path is replaced by the URL from the response, so the value
                        // now points at the submitted document.
                        pdfFormValue.setPath(url);
                        List<SharedReport> sharedReportList = JsonResponseParser.parseShareReportResponse(result.validResponse);
                        for (SharedReport sharedReport : sharedReportList) {
                            sharedReport.formId = formId;
                        }
                        sharedReports.addAll(sharedReportList);
                    }
                }
            }
        }
        return sharedReports;
    }

}
