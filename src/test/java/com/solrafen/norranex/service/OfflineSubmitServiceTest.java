/*
 * Checks the offline submission queue from end to end against a server started before each test.
 * Setup loads the site inspection app into the global config and clears unfinished tasks, so every
 * test starts from an empty queue. queueSubmission builds a submission from the config's first tab
 * and stores it as an outgoing task, queued counts the tasks still unfinished, and runService
 * drives OfflineSubmitService on the test thread. The tests compare the count before and after a
 * run with the server stopped, with it running, and through the scheduled job.
 */
package com.solrafen.norranex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;

import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.application.AppLoadRequest;
import com.solrafen.norranex.application.AppLoaderFactoryImpl;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.orm.FormSubmitTaskHelper;
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.datalayer.local.entities.Report;
import com.solrafen.norranex.datalayer.remote.ServerApiImpl;
import com.solrafen.norranex.datalayer.repository.report.my.ApiReportDataStore;
import com.solrafen.norranex.datalayer.repository.report.my.ReportQuery;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.presentation.ScreenTestSupport;
import com.solrafen.norranex.presentation.util.OfflineSubmitJobService;
import com.solrafen.norranex.presentation.workplace.reports.ReportSortType;
import com.solrafen.norranex.submit.SubmitFormData;
import com.solrafen.norranex.utils.SubmitUtils;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;

/**
 * The offline queue as the app fills and drains it: a submission the submitter could not send is
 * stored with FormSubmitTaskHelper; an OfflineSubmitService run that cannot send it keeps it, one
 * that reaches the server sends it and drops it from the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSubmitServiceTest {
    /** The stub server's site inspection template. */
    private static final int APP_DB_ID = 101;

    private StubServer server;
    private Context context;

    @Before
    public void loadTheFormFromTheServer() throws Exception {
        server = ScreenTestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        // Loading the app fills the config that queueSubmission reads; queued counts with the same
        // 0 passed here.
        new AppLoaderFactoryImpl().create(context, NewNorranexRequestor.getSharedInstance(),
                new AppLoadRequest(APP_DB_ID, 0)).load();
        FormSubmitTaskHelper helper = FormSubmitTaskHelper.getHelper(context);
        // Leftover tasks are cleared first because the tests assert exact counts.
        helper.deleteUnfinished();
        helper.close();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What NorranexFormsSubmitter stores when a submit does not finish. */
    private void queueSubmission() {
        Config config = GlobalApplication.getInstance().getAppConfig();
        // The first tab must be a UniversalForm, or the cast fails.
        UniversalForm form = (UniversalForm) config.getTabs().get(0);
        // The form value is keyed by the form's control id, and each text value by the name of one
        // of the form's fields.
        SFormValue value = new SFormValue(form.getControlId());
        for (String[] field : new String[][]{{"inspector", "Ann Lee"}, {"siteAddress", "1 Quay St"},
                {"inspectionDate", "2026-12-01"}}) {
            STextValue text = new STextValue(field[0]);
            text.setTextValue(field[1]);
            value.addControlValue(text);
        }
        SubmitFormData data = new SubmitFormData(form);
        // Submit info, one submit action, a request id, the values and a PDF report type make up
        // the data that compileSubmitTask turns into a task.
        data.setSubmitInfo(SubmitUtils.getSubmitInfo());
        data.setActions(Collections.singletonList(new FormAction("submit")));
        data.setFormRequestId("offline-1");
        data.setFormValue(value);
        data.setReportType(FormSubmitTaskRecord.UserChosenReportType.PDF);
        // The stored task is what queued then counts as unfinished.
        SubmitUtils.saveFormToOutgoing(context, SubmitUtils.compileSubmitTask(data));
    }

    /**
     * Counts unfinished tasks for the app; the finally block closes the helper even when the count
     * throws.
     */
    private long queued() throws Exception {
        FormSubmitTaskHelper helper = FormSubmitTaskHelper.getHelper(context);
        try {
            return helper.getUnfinishedCount(APP_DB_ID, 0);
        } finally {
            helper.close();
        }
    }

    private void runService() {
        OfflineSubmitService service = Robolectric.buildService(OfflineSubmitService.class).create().get();
        // The count is read right after this call, so the test relies on the run being over when
        // it returns.
        service.onHandleIntent(new Intent(context, OfflineSubmitService.class));
    }

    /** A run that cannot send keeps the submission for the next run (and gets through its pending-query step). */
    @Test
    public void submissionStaysQueuedWhileTheServerCannotBeReached() throws Exception {
        queueSubmission();
        assertEquals(1, queued());
        // The server is stopped before the run so that the service cannot reach it.
        server.stop();

        runService();
        assertEquals(1, queued());
    }

    /** A run that reaches the server sends the submission: the queue empties and the user's report is on the server. */
    @Test
    public void queuedSubmissionIsSentWhenTheServerIsReachable() throws Exception {
        // The reports lookup below asks for this signed-in user's reports.
        String userId = String.valueOf(ScreenTestSupport.signedInUser().getID());
        queueSubmission();

        runService();
        assertEquals(0, queued());
        List<Report> reports = new ApiReportDataStore(new ServerApiImpl())
                .getReports(new ReportQuery(userId, ReportSortType.DATE, 0, 10, null, null)).blockingGet().get().getReports();
        assertEquals(1, reports.size());
        // The single report belongs to the queued form's app.
        assertEquals(Long.valueOf(APP_DB_ID), reports.get(0).getFormId());
    }

    /** A scheduled run keeps its job, and so its process, until the queue is sent. */
    @Test
    public void aScheduledRunHoldsItsJobUntilTheQueueIsSent() throws Exception {
        ScreenTestSupport.signedInUser();
        queueSubmission();

        OfflineSubmitJobService job = Robolectric.buildService(OfflineSubmitJobService.class).create().get();
        // true from onStartJob means the job goes on after the call returns, so the test waits for
        // the job to finish before counting.
        assertTrue(job.onStartJob(jobParameters()));
        ScreenTestSupport.waitFor(() -> shadowOf(job).getIsJobFinished());
        assertEquals(0, queued());
    }

    /** The system's parameters for a job, built through their widest constructor. */
    private static JobParameters jobParameters() throws Exception {
        // The constructor with the most parameters is chosen by reflection; among equal counts,
        // the first in getDeclaredConstructors order wins.
        Constructor<?> widest = null;
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || constructor.getParameterCount() > widest.getParameterCount()) {
                widest = constructor;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // int, long and boolean parameters get zero or false, and every other type gets null.
            // The (Object) casts keep each branch boxed as its own type; without them the ternary
            // would promote 0 to a long, which newInstance cannot pass to an int parameter.
            args[i] = types[i] == int.class ? (Object) 0 : types[i] == long.class ? (Object) 0L
                    : types[i] == boolean.class ? (Object) false : null;
        }
        // setAccessible lets reflection call the constructor even when it is not public.
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }
}
