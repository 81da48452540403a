package com.solrafen.norranex.datalayer.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.presentation.ScreenTestSupport;
import com.solrafen.norranex.datalayer.local.entities.Form;
import com.solrafen.norranex.datalayer.remote.responses.TemplateRemote;
import com.solrafen.norranex.datalayer.remote.responses.TemplateResponse;
import com.solrafen.norranex.datalayer.repository.forms.my.ApiFormDataStore;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.network.SyncCallResult;
import com.solrafen.norranex.network.exceptions.NorranexApiErrorCode;
import com.solrafen.norranex.network.exceptions.NorranexApiException;
import com.solrafen.norranex.network.responses.NorranexUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The app's server calls, as ServerApiImpl and the stores beside it build them, against the
 * replacement server: accounts, the template catalogue, copying a template, and server errors.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerApiImplTest {
    private StubServer server;
    private final ServerApiImpl api = new ServerApiImpl();

    @Before
    public void startServer() {
        server = ScreenTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Sign-up makes the user; sign-in gives it back with its password, and the server's message without. */
    @Test
    public void signedUpUserSignsInOnlyWithItsPassword() {
        NorranexUser user = api.signUp("ana@example.com", "secret-pass").blockingGet();
        assertTrue(user.getId() > 0);
        assertEquals("ana@example.com", user.getEmail());
        assertEquals(user.getUserGuid(), api.signIn("ana@example.com", "secret-pass").blockingGet().getUserGuid());

        // LoginPresenter shows the message of a NorranexApiException as it is
        NorranexApiException wrong = (NorranexApiException) api.signIn("ana@example.com", "secret-pas").ignoreElement().blockingGet();
        assertEquals("Invalid e-mail or password", wrong.getMessage());
        assertEquals(401, wrong.getResponseCode());
    }

    /** The catalogue is asked by page index: an item offset falls to the page that holds it. */
    @Test
    public void templatesComeByThePageOfTheOffset() {
        TemplateResponse first = api.getTemplates("1", 0, 1).blockingGet();
        assertEquals(2, first.getResult().getTotal());
        assertEquals("101", first.getResult().getTemplates().get(0).getId());
        assertEquals("102", api.getTemplates("1", 1, 1).blockingGet().getResult().getTemplates().get(0).getId());

        List<TemplateRemote> roundedDown = api.getTemplates("1", 1, 2).blockingGet().getResult().getTemplates();
        assertEquals(2, roundedDown.size());
        assertEquals("101", roundedDown.get(0).getId());
        assertTrue(api.getTemplates("1", 2, 2).blockingGet().getResult().getTemplates().isEmpty());
    }

    /** A copied template becomes one of the user's forms, under the name given. */
    @Test
    public void copiedTemplateIsListedAmongTheUsersForms() {
        String userId = String.valueOf(api.signUp("bo@example.com", "secret-pass").blockingGet().getId());

        String formId = api.copyFormAndTemplates("102", "Van check", userId).blockingGet().getResult().getAppId();

        List<Form> forms = new ApiFormDataStore(api).loadForms(userId, 0, 10, null).blockingGet().get();
        assertEquals(1, forms.size());
        assertEquals(Long.parseLong(formId), forms.get(0).getId());
        assertEquals("Van check", forms.get(0).getName());
        assertEquals(userId, forms.get(0).getOwnerId());
    }

    /** A server error reaches the API path's subscriber and the requestor path's result as its envelope's code. */
    @Test
    public void unknownFormIsReportedAsNotFoundOnBothPaths() {
        String userId = String.valueOf(api.signUp("cy@example.com", "secret-pass").blockingGet().getId());

        NorranexApiException copy = (NorranexApiException) api.copyFormAndTemplates("999", "Gone", userId)
                .ignoreElement().blockingGet();
        assertEquals(NorranexApiErrorCode.FORM_IS_NOT_FOUND, copy.getNorranexApiErrorCode());
        assertEquals(404, copy.getResponseCode());
        assertEquals("Form 999 was not found", copy.getMessage());

        SyncCallResult version = NewNorranexRequestor.getSharedInstance().getAppVersion(999, 2);
        assertTrue(version.hasError());
        assertEquals(NorranexApiErrorCode.FORM_IS_NOT_FOUND,
                ((NorranexApiException) version.exception).getNorranexApiErrorCode());
    }
}
