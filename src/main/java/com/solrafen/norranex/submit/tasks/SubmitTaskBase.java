/*
 * Shared base for tasks that post a whole form to a processor URL and turn the reply into an
 * action result. run calls sendForm. sendForm builds a SubmitFormCommand from the submit info, the
 * user's chosen report type, the request id and the form value serialized to JSON, then executes
 * it synchronously through the API client. Subclasses decide only whether the server should force
 * a list operation.
 */
package com.solrafen.norranex.submit.tasks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.config.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.json.factories.SValueToJsonFactory;
import com.solrafen.norranex.network.NorranexApiClient;
import com.solrafen.norranex.network.commands.SubmitFormCommand;
import com.solrafen.norranex.network.exceptions.NetworkException;
import com.solrafen.norranex.network.exceptions.NorranexApiException;
import com.solrafen.norranex.network.responses.SubmitFormResponse;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.norranex.submit.actionResult.ReportActionResult;
import com.solrafen.norranex.submit.actionResult.ServerApiErrorActionResult;
import com.solrafen.norranex.ui.view.SharedReport;
import com.solrafen.norranex.utils.Utils;

import java.util.List;

import timber.log.Timber;

abstract class SubmitTaskBase extends FormSubmitTask {

    private SubmitInfoRecord submitInfo;
    private FormSubmitTaskRecord.UserChosenReportType userChosenReportType;

    private UniversalForm formControl;
    private String formRequestId;

    public SubmitTaskBase(UniversalForm formControl, FormAction action, SFormValue values, FormSubmitTaskRecord.UserChosenReportType userChosenReportType,
                          SubmitInfoRecord submitInfo, String formRequestId) {
        super(action, values);
        this.userChosenReportType = userChosenReportType;
        this.submitInfo = submitInfo;
        this.formControl = formControl;
        this.formRequestId = formRequestId;
    }

    @Override
    public boolean canRunOffline() {
        return false;
    }

    /**
     * Feeds the forceListOperation flag of each command this base builds.
     */
    protected abstract boolean needRunListOperation();


    @Override
    public void run() {
        // sendForm catches every Exception and returns a result, so the finished flag just mirrors
        // that result's success.
        ActionResult result = sendForm(getFormValue());
        setSuccessfullyFinished(result.isSuccess());
        setActionResult(result);
    }


    private ActionResult sendForm(SFormValue formValue) {
        ActionResult actionResult = null;
        // Logs the full form value at debug level before anything is sent.
        Timber.d("Send to email: " + formValue.toString());
        try {
            ReportActionResult result = new ReportActionResult();
            actionResult = result;
            SubmitFormCommand command = createSubmitFormCommand(formValue);

            // Executes the command on the calling thread, and the reply is cast to
            // SubmitFormResponse.
            SubmitFormResponse response = (SubmitFormResponse) NorranexApiClient.getInstance().executeSync(command);

            String message = response.getMessage();
            // Success requires the message to be exactly "Success"; any other text, including a
            // different case, marks the result failed while still keeping any shared reports.
            boolean success = message != null && "Success".equals(message);

            List<SharedReport> sharedReports = response.getData();
            // A null data list leaves the report result with no shared reports; each report that
            // is present is tagged with the form's control id.
            if (sharedReports != null) {
                for (SharedReport sharedReport : sharedReports) {
                    sharedReport.formId = formValue.getControlId();
                }
                result.addSharedReports(sharedReports);
            }

            actionResult.setSuccess(success);
        } catch (NetworkException e) {
            Timber.e(e);
            actionResult = NetworkErrorActionResult.from(e);
        } catch (NorranexApiException e) {
            Timber.e(e);
            actionResult = new ServerApiErrorActionResult(e);
        } catch (Exception e) {
            // The generic failure carries the exception message as its result, while the network
            // and API branches build dedicated result types.
            Timber.e(e);
            actionResult = new ActionResult();
            actionResult.setSuccess(false);
            actionResult.setResult(e.getMessage());
        }
        return actionResult;
    }

    /**
     * Every field is read from submitInfo, so submitInfo must be non-null when the task runs.
     */
    private SubmitFormCommand createSubmitFormCommand(SFormValue formValue) {
        String data = formValueToString(formValue);
        String processorUrl = submitInfo.getProcessorUrl();
        Integer appDbId = submitInfo.getAppDbId();
        String appId = submitInfo.getAppId();
        int userId = submitInfo.getUserId();
        boolean subscriber = submitInfo.isSubscriber();
        long appVersion = submitInfo.getAppVersion();
        String formId = formValue.getControlId();
        String appState = submitInfo.getAppState();
        // branch 2 is the production branch
        boolean production = 2 == submitInfo.getBranch();
        String deviceId = Utils.getDeviceId();
        return new SubmitFormCommand.Builder(processorUrl)
                .setAppDbId(appDbId)
                .setAppId(appId)
                .setFormId(formId)
                .setSubscriber(subscriber)
                .setUserReportType(userChosenReportType)
                .setUserId(userId)
                .setData(data)
                .setAppVersion(appVersion)
                .setAppState(appState)
                .setProduction(production)
                .setRequestId(formRequestId)
                .setDeviceId(deviceId)
                .setForceListOperation(needRunListOperation())
                .build();
    }

    private String formValueToString(SFormValue formValue) {
        // A new Gson is built per call with a factory tied to formControl, so the JSON shape of
        // each value depends on the form definition given to the constructor.
        SValueToJsonFactory formValueFactory = new SValueToJsonFactory(formControl);
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(formValueFactory).create();
        return gson.toJson(formValue);
    }


}
