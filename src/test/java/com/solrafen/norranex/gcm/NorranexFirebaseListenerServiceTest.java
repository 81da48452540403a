/*
 * Runs NorranexFirebaseListenerService's callbacks against a stub server and Robolectric's system
 * services. The token test signs a user in, loads the app and reports a new token. It then takes
 * the first work item queued with the job scheduler, hands it to RegistrationIntentService by
 * hand, and waits until the server records a token for the device. The message test builds a
 * RemoteMessage from a bundle and reads back what the notification manager has posted.
 */
package com.solrafen.norranex.gcm;

import static com.solrafen.norranex.presentation.ScreenTestSupport.signedInUser;
import static com.solrafen.norranex.presentation.ScreenTestSupport.startServer;
import static com.solrafen.norranex.presentation.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.application.AppLoadRequest;
import com.solrafen.norranex.application.AppLoaderFactoryImpl;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * The push host's calls: a new token is registered for the signed-in user on the server, and a common message
 * shows a notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NorranexFirebaseListenerServiceTest.WorkKeepingJobScheduler.class)
public class NorranexFirebaseListenerServiceTest {
    /** Robolectric's job scheduler, keeping the work it is given so the test can hand it on as the system does. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Holds the intents of every enqueue call in call order; the test reads them through
         * Shadow.extract, so it can run the queued work itself.
         */
        final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            // Still delegates, so Robolectric's own scheduler keeps the job and its result code is
            // returned unchanged.
            return super.enqueue(job, item);
        }
    }

    private StubServer server;
    private Context context;

    @Before
    public void start() {
        server = startServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aNewTokenIsRegisteredOnTheServer() throws Exception {
        signedInUser();
        // Loads the app from the stub server before the token arrives, so the registration runs
        // inside a loaded app.
        new AppLoaderFactoryImpl().create(context, NewNorranexRequestor.getSharedInstance(),
                new AppLoadRequest(101, 0)).load();
        Robolectric.buildService(NorranexFirebaseListenerService.class).create().get().onNewToken("new-token");

        WorkKeepingJobScheduler scheduler = Shadow.extract(context.getSystemService(JobScheduler.class));
        // Hands the first queued intent to the registration service, as the system would when the
        // job runs; get(0) throws if onNewToken queued nothing.
        Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleWork(scheduler.work.get(0));
        // The send may finish on another thread, so the test polls the server until it holds a
        // token for this device before comparing.
        waitFor(() -> server.pushToken(Utils.getDeviceId()) != null);
        // The server must hold the token that FirebaseMessaging reports for this device.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), server.pushToken(Utils.getDeviceId()));
    }

    @Test
    public void aCommonMessageShowsANotification() {
        Bundle data = new Bundle();
        // The bundle becomes the message's data map; its payload entry is expected back as the
        // notification's text.
        data.putString("id", "7");
        data.putString("payload", "New forms are in the library");
        Robolectric.buildService(NorranexFirebaseListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));

        List<Notification> shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        // One message must post exactly one notification.
        assertEquals(1, shown.size());
        assertEquals("New forms are in the library", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
