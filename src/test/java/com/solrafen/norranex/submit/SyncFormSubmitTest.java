/*
 * Runs one submit end to end against a StubServer that is started before each test and stopped
 * after it. It signs up a user, copies a template form for that user, and parses the config the
 * server returns for the copy. It then fills one text control and runs SyncFormSubmit directly.
 * The outcome is checked twice: through the ActionResult the submit returns, and by listing the
 * user's reports through the API data stores and parsing the stored raw data back with the same
 * Config.
 */
package com.solrafen.norranex.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.presentation.ScreenTestSupport;
import com.solrafen.norranex.application.configloader.BranchedServerConfigProvider;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.config.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.config.parsers.ConfigParser;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.datalayer.local.entities.Report;
import com.solrafen.norranex.datalayer.local.entities.ReportData;
import com.solrafen.norranex.datalayer.remote.ServerApiImpl;
import com.solrafen.norranex.datalayer.repository.report.my.ApiReportDataStore;
import com.solrafen.norranex.datalayer.repository.report.my.ReportQuery;
import com.solrafen.norranex.datalayer.repository.reportdata.my.ApiReportDataDataStore;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.network.responses.NorranexUser;
import com.solrafen.norranex.presentation.forms.ReportParser;
import com.solrafen.norranex.presentation.workplace.reports.ReportSortType;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.ui.view.SharedReport;
import com.solrafen.norranex.utils.UserLoginInfoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A form submitted as the app submits it, against the replacement server: the form's config comes
 * from the server, the submit task sends the values, and the report made of them is fetched back
 * as the report screens fetch it.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncFormSubmitTest {
    /**
     * Replaced for every test by startServer and stopped by stopServer.
     */
    private StubServer server;
    /**
     * One client serves both the setup calls and the read-back of the report; each call is blocked
     * on with blockingGet.
     */
    private final ServerApiImpl api = new ServerApiImpl();

    @Before
    public void startServer() {
        server = ScreenTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void submittedValuesComeBackAsTheUsersReport() throws Exception {
        NorranexUser user = api.signUp("dana@example.com", "secret-pass").blockingGet();
        String userId = String.valueOf(user.getId());
        // The copied form's app id becomes formId, which is then used as the config id, the
        // submit's app database id and the expected form id of the report, so the three must
        // agree.
        long formId = Long.parseLong(api.copyFormAndTemplates("102", "Van check", userId).blockingGet().getResult().getAppId());
        // The branch value 2 here is the same branch set on the submit info below.
        Config config = ConfigParser.parse(new BranchedServerConfigProvider(NewNorranexRequestor.getSharedInstance(),
                formId, "1.0", UserLoginInfoUtils.from(user), 2).getConfig());
        // The first tab is taken as the form to fill; the cast throws if the config's first tab is
        // of another type.
        UniversalForm form = (UniversalForm) config.getTabs().get(0);

        // Values are keyed by control id; the id "driver" is the one read back from the parsed
        // report at the end.
        SFormValue values = new SFormValue(form.getControlId());
        STextValue driver = new STextValue("driver");
        driver.setTextValue("Dana Reyes");
        values.addControlValue(driver);
        SubmitInfoRecord info = new SubmitInfoRecord();
        // The submit is sent to the stub server's processor URL.
        info.setProcessorUrl(server.processorUrl());
        // setAppDbId takes an int, so formId is narrowed here.
        info.setAppDbId((int) formId);
        info.setAppId(config.getAppId());
        info.setUserId(user.getId());
        info.setBranch(2);
        SubmitFormData data = new SubmitFormData(form);
        data.setSubmitInfo(info);
        data.setActions(new ArrayList<>(Collections.singletonList(new FormAction("submit"))));
        // A fresh random request id on every run gives each submit its own id.
        data.setFormRequestId(UUID.randomUUID().toString());
        data.setFormValue(values);
        data.setReportType(FormSubmitTaskRecord.UserChosenReportType.PDF);
        SyncFormSubmit submit = new SyncFormSubmit();

        // The assertions run straight after this call with no waiting, so the submit must have
        // finished and stored its results when it returns.
        submit.submit(data, true);

        assertTrue(data.isFinished());
        ActionResult result = submit.getResults().get(0);
        assertTrue(result.isSuccess());
        SharedReport shared = result.getReports().get(0);
        assertEquals(SharedReport.Type.PDF, shared.type);
        assertEquals(form.getControlId(), shared.formId);

        // Asks for page 0 with up to 10 of the user's reports, sorted by date; the user was
        // created in this test, so exactly one report is expected.
        List<Report> reports = new ApiReportDataStore(api)
                .getReports(new ReportQuery(userId, ReportSortType.DATE, 0, 10, null, null)).blockingGet().get().getReports();
        assertEquals(1, reports.size());
        assertEquals(Long.valueOf(formId), reports.get(0).getFormId());
        // The report body is fetched by user GUID and report id, then parsed with the same Config
        // so that "driver" maps back to a text value.
        ReportData report = new ApiReportDataDataStore(api).get(user.getUserGuid(), reports.get(0).getId()).blockingGet().get();
        assertEquals("Dana Reyes", ((STextValue) new ReportParser().parseResponse(config, report.getRawData().getDataStr())
                .get("driver")).getTextValue());
    }
}
