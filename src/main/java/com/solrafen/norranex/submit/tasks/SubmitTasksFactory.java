/*
 * Builds the task lists that run when a form is submitted: preparation tasks that adjust or upload
 * parts of the form value first, and one submit task per form action. createSubmitTasks sorts the
 * actions so that authentication actions come first, then submitByDatasource actions, then the
 * rest, and maps each kept action to a task by its action type. Preparation tasks that need the
 * server are added only when a network is available.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.controls.UniversalFormControl;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.config.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SPdfDocumentValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.submit.SubmitFormData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SubmitTasksFactory {

    public static List<PrepareTask> createPrepareTasks(SFormValue sFormValue, List<FormAction> actions, SubmitInfoRecord submitInfo, boolean hasNetwork) {
        List<PrepareTask> tasks = new ArrayList<>();
        Config config = GlobalApplication.getInstance().getAppConfig();
        Integer appDbId = submitInfo.getAppDbId();
        int userId = submitInfo.getUserId();

        // Radio-button preparation is always added, and first, whatever the network state.
        tasks.add(new PrepareRadioButtonTask(sFormValue));

        // Upload and PDF-document preparation both need the server, so without network they are
        // left out of the list.
        if (needToUploadFiles(config, actions) && hasNetwork) {
            tasks.add(new PrepareUploadFilesTask(sFormValue, appDbId, userId));
        }
        if (needUpdatePdfDocument(sFormValue) && hasNetwork) {
            tasks.add(new PreparePdfDocumentTask(sFormValue));
        }
        return tasks;
    }

    public static List<FormSubmitTask> createSubmitTasks(SubmitFormData submitFormData) {
        List<FormAction> actions = submitFormData.getActions();
        SFormValue formValue = submitFormData.getFormValue();
        SubmitInfoRecord submitInfo = submitFormData.getSubmitInfo();
        FormSubmitTaskRecord.UserChosenReportType userChosenReportType = submitFormData.getReportType();
        UniversalForm formControl = submitFormData.getUniversalForm();
        String formRequestId = submitFormData.getFormRequestId();


        // Sorts the list returned by getActions in place. The sort is stable, so actions within
        // the same group keep their given order.
        Collections.sort(actions, new ActionComparator());
        List<FormSubmitTask> tasks = new ArrayList<>();
        Config config = GlobalApplication.getInstance().getAppConfig();
        for (FormAction action : actions) {
            // Datasource actions are dropped when the form is a UniversalFormControl with auto
            // list operation on; for example, [email, datasource] then yields only an email task.
            if (action.isDataSourceAction() && formControl instanceof UniversalFormControl
                    && ((UniversalFormControl) formControl).isAutoListOperation()) {
                continue;
            }
            tasks.add(createTask(config, formControl, action, formValue, userChosenReportType, submitInfo, formRequestId));
        }
        return tasks;
    }

    private static FormSubmitTask createTask(Config config, UniversalForm formControl, FormAction action, SFormValue formValue,
                                             FormSubmitTaskRecord.UserChosenReportType userChosenReportType, SubmitInfoRecord submitInfo, String formRequestId) {
        FormSubmitTask task = null;
        // Checks run top to bottom and the first match wins, so an action reporting
        // isDataSourceAction is never matched against the later serverRequest, payment or card
        // types.
        if ("submitLogin".equals(action.getActionType())) {
            task = new SendToLoginTask(action, formValue, formControl, submitInfo);
        } else if ("submitSignUp".equals(action.getActionType())) {
            task = new SendToSignupTask(action, formValue, formControl, submitInfo);
        } else if (action.getActionType().equals("email")) {
            task = new SendToEmailTask(formControl, action, formValue, userChosenReportType, submitInfo, formRequestId);
        } else if (action.getActionType().equals("submit")) {
            task = new SubmitFormTask(formControl, action, formValue, userChosenReportType, submitInfo, formRequestId);
        } else if (action.isDataSourceAction()) {
            if (action.isUseCommandMode()) {
                task = new CustomDataSourceCommandTask(config, action, formValue);
            } else {
                task = new SendToDatasourceTask(config, action, formValue);
            }
        } else if (action.getActionType().equals("serverRequest")) {
            task = new SendToServerTask(action, formValue, formControl);
        } else if (action.getActionType().equals("submitPayment")) {
            task = new SendToPaymentTask(config, action, formValue);
        } else if (action.getActionType().equals("submitAddCard")) {
            task = new AddStripeCardTask(config, action, formValue);
        } else if (action.getActionType().equals("submitEditCard")) {
            task = new EditCardInStripeTask(config, action, formValue);
        } else if ("submitPdfForm".equals(action.getActionType())) {
            task = new SubmitPdfFormTask(action, formValue);
        }
        // An action type that matches none of the branches aborts the whole list build with an
        // unchecked exception, so no tasks are returned for that submission.
        if (task == null) {
            throw new RuntimeException("Unsupported action type: " + action.getActionType());
        }
        return task;
    }


    // Files are uploaded when any action goes beyond the device: a non-datasource action
    // or an action bound to a remote data source.
    private static boolean needToUploadFiles(Config config, List<FormAction> actions) {
        // With an empty action list no upload is needed. Example: [local datasource, email]
        // returns true at email, while [local datasource] alone returns false. A datasource action
        // whose id resolves to no data source counts as local.
        for (FormAction action : actions) {
            if (action.isDataSourceAction()) {
                DataSource dataSource = config.getDataSourceById(action.getDataSourceId());
                if (dataSource == null || !dataSource.isRemote()) {
                    continue;
                }
            }
            return true;
        }
        return false;
    }

    private static boolean needUpdatePdfDocument(SFormValue formValue) {
        boolean updatePdfDocument = false;
        for (SValue value : formValue.getValues()) {
            // Only the type is checked; one SPdfDocumentValue anywhere in the form value is
            // enough.
            if (value instanceof SPdfDocumentValue) {
                updatePdfDocument = true;
                break;
            }
        }
        return updatePdfDocument;
    }


    /**
     * Orders actions in three groups: auth (submitLogin, submitSignUp), then submitByDatasource,
     * then all others. Pairs within a group compare equal.
     */
    private static class ActionComparator implements Comparator<FormAction> {

        @Override
        public int compare(FormAction lhs, FormAction rhs) {
            boolean isAction1Auth = "submitLogin".equals(lhs.getActionType()) || "submitSignUp".equals(lhs.getActionType());
            boolean isAction2Auth = "submitLogin".equals(rhs.getActionType()) || "submitSignUp".equals(rhs.getActionType());

            boolean isAnyAuth = false;
            if (isAction1Auth || isAction2Auth) {
                isAnyAuth = true;
            }


            boolean isAction1DataSource = "submitByDatasource".equals(lhs.getActionType());
            boolean isAction2DataSource = "submitByDatasource".equals(rhs.getActionType());
            // When either side is auth, only the auth flag decides: auth against
            // submitByDatasource gives -1 and two auth actions give 0. Otherwise the datasource
            // flag decides, so submitByDatasource against email gives -1.
            if (isAnyAuth) {
                if (isAction1Auth == isAction2Auth) {
                    return 0;
                } else {
                    return isAction1Auth ? -1 : 1;
                }
            } else {
                if (isAction1DataSource == isAction2DataSource) {
                    return 0;
                } else {
                    return isAction1DataSource ? -1 : 1;
                }
            }
        }
    }

}
