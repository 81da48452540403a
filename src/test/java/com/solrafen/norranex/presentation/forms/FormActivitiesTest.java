package com.solrafen.norranex.presentation.forms;

import static com.solrafen.norranex.presentation.ScreenTestSupport.signedInUser;
import static com.solrafen.norranex.presentation.ScreenTestSupport.shows;
import static com.solrafen.norranex.presentation.ScreenTestSupport.startServer;
import static com.solrafen.norranex.presentation.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norranex.forms.R;
import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.datalayer.remote.ServerApiImpl;
import com.solrafen.norranex.presentation.forms.linear.LineralFormForTemplateActivity;
import com.solrafen.norranex.storage.InternalStorageProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The form screens load a form's config from the server and show its pages: a template in preview, and a form
 * of the user's own; a form id the server does not know shows the error view with its retry button.
 */
@RunWith(RobolectricTestRunner.class)
public class FormActivitiesTest {
    private StubServer server;

    @Before
    public void start() {
        server = startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Waits for the form's page (a section of a form of several pages) to be shown. */
    private static void waitForPage(Activity activity, String title) throws InterruptedException {
        waitFor(() -> shows(activity.getWindow().getDecorView(), title));
    }

    @Test
    public void aTemplateOpensInPreviewWithItsFields() throws Exception {
        LineralFormForTemplateActivity activity = Robolectric.buildActivity(LineralFormForTemplateActivity.class,
                LineralFormForTemplateActivity.Companion.intentFor(RuntimeEnvironment.getApplication(), 101L,
                        "Site Safety Inspection", true, -1)).setup().get();
        waitForPage(activity, "Site");
        waitForPage(activity, "Findings");
    }

    @Test
    public void aCopiedFormOpensWithItsFieldsAndAnUnknownFormShowsTheErrorView() throws Exception {
        UserLoginInfo user = signedInUser();
        String appId = new ServerApiImpl().copyFormAndTemplates("101", "Site Safety Inspection", String.valueOf(user.getId()))
                .blockingGet().getResult().getAppId();
        FormForTemplateActivity form = Robolectric.buildActivity(FormForTemplateActivity.class,
                FormForTemplateActivity.Companion.intentFor(RuntimeEnvironment.getApplication(), Long.parseLong(appId),
                        "Site Safety Inspection", -1)).setup().get();
        waitForPage(form, "Findings");
        File formsFiles = InternalStorageProvider.getInstance().getAppStorage().root().newFile("settings");

        FormForTemplateActivity unknown = Robolectric.buildActivity(FormForTemplateActivity.class,
                FormForTemplateActivity.Companion.intentFor(RuntimeEnvironment.getApplication(), 987654L, "Gone", -1))
                .setup().get();
        waitFor(() -> unknown.findViewById(R.id.empty_view_tab).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.retry_btn_tab).getVisibility());
        // the failed load leaves the running form's files where they were
        assertEquals(formsFiles, InternalStorageProvider.getInstance().getAppStorage().root().newFile("settings"));
    }
}
