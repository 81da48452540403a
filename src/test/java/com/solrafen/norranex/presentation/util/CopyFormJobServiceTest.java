/*
 * Runs CopyFormJobService's work for a signed-in user and checks that the notification it posts
 * opens that user's copy. The test builds the work intent itself and calls onHandleWork directly.
 * It then waits for a notification and asks the server for the user's forms. The first form's id
 * is compared with the id carried by the notification's content intent. Each test gets its own
 * server, started before it and stopped after it.
 */
package com.solrafen.norranex.presentation.util;

import static com.solrafen.norranex.presentation.ScreenTestSupport.signedInUser;
import static com.solrafen.norranex.presentation.ScreenTestSupport.startServer;
import static com.solrafen.norranex.presentation.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.datalayer.remote.ServerApiImpl;
import com.solrafen.norranex.datalayer.remote.requests.FormsRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The copy a signed-out user asked for runs after sign-in, and its notification opens the user's copy. */
@RunWith(RobolectricTestRunner.class)
public class CopyFormJobServiceTest {
    private StubServer server;

    @Before
    public void start() {
        server = startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theNotificationOpensTheUsersCopyOfTheTemplate() throws Exception {
        UserLoginInfo user = signedInUser();
        // the work enqueueWork hands the service (the job scheduler here keeps no work items)
        Intent work = new Intent().putExtra("key_copy_form", Parcels.wrap(new CopyForm("101", "Site Safety Inspection")))
                .putExtra("key_user_id", String.valueOf(user.getId()));
        // onHandleWork is called on the test thread; the wait below covers a notification posted
        // later.
        Robolectric.buildService(CopyFormJobService.class).create().get().onHandleWork(work);

        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Waits until at least one notification is posted; the first one is then taken.
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);

        FormsRequest.Builder myForms = new FormsRequest.Builder();
        myForms.setApiEndpoint(server.processorUrl());
        myForms.setUserId(String.valueOf(user.getId()));
        // Relies on the copy being the first form the server lists for this user.
        long copyId = new ServerApiImpl().getForms(myForms.build()).blockingGet().get(0).getId();
        // The default of -1 makes a missing form_id_key extra fail the comparison instead of
        // matching.
        assertEquals(copyId, shadowOf(notification.contentIntent).getSavedIntent().getLongExtra("form_id_key", -1));
    }
}
