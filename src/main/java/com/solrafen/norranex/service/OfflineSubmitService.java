/*
 * Sends offline work to the server when started: pending geotracking locations, queued form
 * submissions and pending data source queries, in that order. onHandleIntent guards against
 * overlapping runs with an atomic flag and checks connectivity, config and app module. It then
 * builds an ongoing notification that the form and data source steps show only when they have
 * work. The three steps are joined with non-short-circuit &, so each runs even if an earlier one
 * fails, and the combined result picks the final message. Form submissions are fetched by
 * submitOfflineData and sent by sendFormSubmits; a fully sent batch triggers a recursive fetch of
 * the next.
 */
package com.solrafen.norranex.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.BusMessages;
import com.solrafen.norranex.application.NorranexAppModule;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.DatasourceSynchronizer;
import com.solrafen.norranex.config.database.orm.FormSubmitTaskHelper;
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.gcm.NotificationChannelType;
import com.solrafen.norranex.gcm.NorranexNotification;
import com.solrafen.norranex.network.OAuthHelper;
import com.solrafen.norranex.service.geotracking.TrackingSynchronizer;
import com.solrafen.norranex.submit.SubmitFormData;
import com.solrafen.norranex.submit.SyncFormSubmit;
import com.solrafen.norranex.submit.handlers.SilentReportHandler;
import com.solrafen.norranex.ui.activities.FormSubmitResultsHandler;
import com.solrafen.norranex.utils.SubmitUtils;
import com.solrafen.norranex.utils.Utils;

import java.io.InvalidClassException;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class OfflineSubmitService extends IntentService {

    private static final String TAG = OfflineSubmitService.class.getSimpleName();

    /**
     * Resolved once when the class loads, with an English fallback if no localized string is
     * found.
     */
    private static final String START_SYNCH_PENDING_QUERY = Utils.getLocalString("offlineDataSyncStarted", "Data sync is in progress");
    private static final String SYNCH_PENDING_QUERY_COMPLETED = Utils.getLocalString("offlineDataSyncFinished", "Data was successfully synced");
    private static final String SYNCH_PENDING_QUERY_ERROR = Utils.getLocalString("offlineDataSyncError", "Data sync failed");

    /**
     * Holds one sync at a time; each early return after the flag is taken clears it, as does the
     * normal end.
     */
    private final AtomicBoolean isSyncInProgress = new AtomicBoolean(false);
    /**
     * Built in onHandleIntent before any step runs; executePendingQueries and submitOfflineData
     * read it, so they must only run after that point.
     */
    private NorranexNotification notification;

    public OfflineSubmitService() {
        super(TAG);
    }

    /**
     * Copies the stored record's state onto a fresh SubmitFormData; updateSubmitFormData writes
     * back only the form value and the prepared flag.
     */
    public static SubmitFormData getSubmitFormData(UniversalForm universalForm, FormSubmitTaskRecord record) {
        SubmitFormData data = new SubmitFormData(universalForm);

        data.setSubmitInfo(record.getSubmitInfo());
        data.setActions(record.getActions().getList());
        data.setFormValue(record.getFormValue());
        data.setReportType(record.getUserChosenReportType());
        data.setSuccessfullyPrepared(record.isSuccessfullyPrepared());
        data.setFormRequestId(record.getFormRequestId());
        return data;
    }

    /**
     * Send data of FormSubmitTaskRecord
     *
     * @param taskRecords List of FormSubmitTaskRecords to send
     * @return true if all task records have been sent
     */
    public static boolean sendFormSubmits(List<FormSubmitTaskRecord> taskRecords, Context applicationContext) {
        Timber.i("Items to submit: %s", taskRecords.size());
        boolean isComplete = true;

        // Trying to send all tasks.
        // Failed tasks should be kept and attempts to send should be done later.
        for (FormSubmitTaskRecord taskRecord : taskRecords) {
            Timber.i("submit started");
            boolean isFinished = true;
            UniversalForm universalForm = SubmitUtils.getUniversalFormFromRecord(taskRecord);

            Integer oAuthDatasourceId = OAuthHelper.getOAuthDatasourceId(universalForm);
            // Forms tied to an OAuth data source are not sent here; a sticky
            // OAuthRegistrationEvent carrying the data source and task ids is posted instead, and
            // the whole call counts as incomplete.
            if (oAuthDatasourceId == null) {
                SubmitFormData formData = getSubmitFormData(universalForm, taskRecord);
                SyncFormSubmit formSubmit = new SyncFormSubmit();
                formSubmit.submit(formData, true);

                // Finished tasks are deleted; unfinished ones get the current form value and
                // prepared flag stored back, so the next attempt starts from that state.
                if (formData.isFinished()) {
                    SubmitUtils.removeFormSubmissionTask(applicationContext, taskRecord.getId());
                } else {
                    OfflineSubmitService.updateSubmitFormData(formData, taskRecord);
                    SubmitUtils.updateFormSubmissionTask(applicationContext, taskRecord);
                    isFinished = false;
                }
                // One unfinished task makes the call return false while later tasks are still
                // sent; tasks finishing true, false, true give false.
                isComplete &= isFinished;

                List results = formSubmit.getResults();
                SilentReportHandler silentReportHandler = new SilentReportHandler(formData.getFormValue(), universalForm);
                silentReportHandler.handleResults(results);
                // Results are handled even for unfinished tasks, and a sticky event is posted only
                // when the handler maps them to a message.
                Object eventBusMessage = FormSubmitResultsHandler.getEventBusMessage(results);
                if (eventBusMessage != null) {
                    EventBus.getDefault().postSticky(eventBusMessage);
                }

                Timber.i("data has been sent");
            } else {
                isComplete = false;
                BusMessages.OAuthRegistrationEvent event = new BusMessages.OAuthRegistrationEvent(oAuthDatasourceId, taskRecord.getId());
                EventBus.getDefault().postSticky(event);
            }
        }

        return isComplete;
    }

    /**
     * Send unfinished submissions to server.
     *
     * @param applicationId current application id.
     * @param branch        data branch
     */
    private boolean startSubmitFormData(int applicationId, int branch) {
        boolean dataWasSubmitted;
        try {
            // Any exception, including a rethrown SQLException from loading records, is logged and
            // counted as a failed step.
            dataWasSubmitted = submitOfflineData(NorranexApplication.getContext(), applicationId, branch);
        } catch (Exception e) {
            Timber.e(e);
            dataWasSubmitted = false;
        }

        return dataWasSubmitted;
    }

    /**
     * Send all pending items in datasource synchronization
     *
     * @param applicationId current application id
     * @return true if all items have been sent, false otherwise
     */
    private boolean startDatasourceSynchronization(int applicationId, Config config) {
        return executePendingQueries(applicationId, config);
    }

    private boolean startSyncGeotracking(int applicationId) {
        // Runs first and never shows the progress notification.
        return TrackingSynchronizer.get().syncLocationToDynamoTable(NorranexApplication.getContext());
    }

    public static void updateSubmitFormData(SubmitFormData formData, FormSubmitTaskRecord record) {
        record.setFormValue(formData.getFormValue());
        record.setSuccessfullyPrepared(formData.isSuccessfullyPrepared());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // compareAndSet takes the flag atomically, so a second start while a run holds it only
        // logs and returns.
        if (!isSyncInProgress.compareAndSet(false, true)) {
            Timber.i("Submit is already in progress. Don't start another one.");
            return;
        }

        if (!Utils.isConnected()) {
            Timber.i("No Internet connection.");
            // Releases the flag, since it was taken above.
            isSyncInProgress.set(false);
            return;
        }

        Config config = GlobalApplication.getInstance().getAppConfig();
        if (null == config) {
            Timber.i("Config is null. Can't sync offline data");
            isSyncInProgress.set(false);
            return;
        }

        NorranexAppModule module = NorranexApplication.getInstance().getAppModule();
        if (null == module) {
            Timber.i("NorranexAppModule is null");
            isSyncInProgress.set(false);
            return;
        }


        int currentApplicationGlobalId = config.getAppDbId();
        // The app id and branch select which stored submissions and queries belong to this run.
        int currentApplicationBranchId = module.getAppLoadRequest().getBranch();
        String applicationName = Utils.getApplicationName(this, getApplicationContext().getPackageName());

        NotificationChannelType channelType = NotificationChannelType.OFFLINE_SUBMIT;
        // Built but not shown; a step shows it only when it has something to send, so a run with
        // nothing queued shows no notification at all.
        notification = new NorranexNotification.Builder(getApplicationContext(), channelType)
                .showIndeterminateProgress()
                .setOngoing(true)
                .setMessage(START_SYNCH_PENDING_QUERY)
                .setTitle(applicationName)
                .build();

        // Don't execute short-circuit evaluation. Send all data.
        boolean syncCompleted = startSyncGeotracking(currentApplicationGlobalId) &
                startSubmitFormData(currentApplicationGlobalId, currentApplicationBranchId) &
                startDatasourceSynchronization(currentApplicationGlobalId, config);

        // Only a run that showed progress replaces it with a completion or error message; a failed
        // geotracking step with nothing else queued shows no message.
        if (notification.isShown()) {
            notification.cancel(getApplicationContext());

            String message = syncCompleted ? SYNCH_PENDING_QUERY_COMPLETED : SYNCH_PENDING_QUERY_ERROR;
            new NorranexNotification.Builder(this, channelType)
                    .setTitle(applicationName)
                    .setMessage(message)
                    .build()
                    .show(this);
        }

        isSyncInProgress.set(false);
    }

    /**
     * Synchronized on the service instance; with nothing queued it skips the notification and
     * reports success.
     */
    private synchronized boolean executePendingQueries(int applicationId, Config config) {
        Timber.i("executePendingQueries started");

        DatasourceSynchronizer synchronizer = new DatasourceSynchronizer(this, config);
        boolean allCompleted = true;
        if (synchronizer.getCount() > 0) {
            if (!notification.isShown()) {
                notification.show(getApplicationContext());
            }

            allCompleted = synchronizer.startSync();
        }
        return allCompleted;
    }

    /**
     * Submitting form to server
     *
     * @param context       application context
     * @param applicationId application id
     * @param branch        application branch
     * @throws SQLException if sql problem occurred; unfinished data is deleted
     *                      when the stored records can't be deserialized
     */
    private boolean submitOfflineData(Context context, int applicationId, int branch) throws SQLException {
        List<FormSubmitTaskRecord> taskRecords;
        FormSubmitTaskHelper helper = FormSubmitTaskHelper.getHelper(context);
        try {
            // Loads the unfinished records stored for this app and branch through
            // getUnfinishedBatch.
            taskRecords = helper.getUnfinishedBatch(applicationId, branch, 15L);
        } catch (SQLException e) {
            // When stored records can't be deserialized, all unfinished records are deleted so
            // later runs don't fail the same way; the exception is still rethrown.
            if (e.getCause() instanceof InvalidClassException) {
                try {
                    helper.deleteUnfinished();
                } catch (Exception ignore) {
                    Timber.e(ignore);
                }
            }
            throw e;
        } finally {
            // The helper is closed on every path, before any record is sent.
            helper.close();
        }

        // An empty batch ends the recursion with true.
        if (taskRecords.isEmpty()) {
            Timber.i("No items to submit!");
            return true;
        }

        if (!notification.isShown()) {
            notification.show(getApplicationContext());
        }

        boolean isComplete = sendFormSubmits(taskRecords, context);
        // The unfinished count is refreshed and a sticky change event is posted after every batch,
        // whether or not the whole batch went out.
        SubmitUtils.updateUnfinishedCount(context, applicationId, branch);

        EventBus.getDefault().postSticky(new BusMessages.ChangeUnfinishedSubmissions());

        if (isComplete) {
            // Only a fully sent batch fetches the next. The recursion stops at the first empty
            // batch or at the first batch with a failure, so records that failed are not retried
            // again within the same run.
            isComplete = submitOfflineData(context, applicationId, branch);
        }

        return isComplete;
    }
}
