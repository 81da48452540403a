package com.solrafen.norranex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.google.firebase.provider.FirebaseInitProvider;
import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.datalayer.remote.ServerApiImpl;
import com.solrafen.norranex.network.NorranexApiClient;
import com.solrafen.norranex.network.commands.UserLogoutCommand;
import com.solrafen.norranex.network.responses.NorranexUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device id the requests carry (the Firebase installation id): the server sees the same one
 * at sign-up and at logout, so it knows the device it signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    private StubServer server;

    @Before
    public void startServer() {
        // on a device the manifest's provider starts the Firebase stand-in
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        server = StubServer.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("processor_settings", Context.MODE_PRIVATE)
                .edit().putString("processor_url", server.processorUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signUpAndLogoutCarryTheSameDeviceId() throws Exception {
        NorranexUser user = new ServerApiImpl().signUp("eve@example.com", "secret-pass").blockingGet();

        // built as HomeActivityLoggedIn.logout builds it
        UserLogoutCommand logout = new UserLogoutCommand.Builder(server.processorUrl())
                .setAppId("LOGOUT_APP_ID_PLACEHOLDER")
                .setDeviceId(Utils.getDeviceId())
                .setPlatform(2)
                .setUserId(user.getUserGuid())
                .build();
        String answer = NorranexApiClient.getInstance().executeSync(logout).getData();

        String deviceId = Utils.getDeviceId();
        assertNotNull(deviceId);
        // the server names the device only when sign-up registered that same id
        assertEquals("User " + user.getId() + " logged out of device " + deviceId, answer);
    }
}
