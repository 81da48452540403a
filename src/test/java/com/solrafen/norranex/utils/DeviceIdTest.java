package com.solrafen.norranex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.presentation.ScreenTestSupport;
import com.solrafen.norranex.datalayer.remote.ServerApiImpl;
import com.solrafen.norranex.network.NorranexApiClient;
import com.solrafen.norranex.network.commands.UserLogoutCommand;
import com.solrafen.norranex.network.responses.NorranexUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device id the requests carry (the Firebase installation id): the server sees the same one
 * at sign-up and at logout, so it knows the device it signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = ScreenTestSupport.startServer();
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
