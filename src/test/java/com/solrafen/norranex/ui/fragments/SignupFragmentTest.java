/*
 * Before each test, starts a stub server and loads app 101 through the app loader. The test then
 * shows SignupFragment in a bare activity, fills its three fields, taps the sign-up button and at
 * once removes the fragment. The listener collects every UserLoginInfo it receives into a list,
 * and waitFor polls until one arrives, so the sign-in callback has to fire even after the dialog
 * is gone.
 */
package com.solrafen.norranex.ui.fragments;

import static com.solrafen.norranex.presentation.ScreenTestSupport.startServer;
import static com.solrafen.norranex.presentation.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.norranex.forms.R;
import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.application.AppLoadRequest;
import com.solrafen.norranex.application.AppLoaderFactoryImpl;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.network.NewNorranexRequestor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The sign-up dialog of an app's login screen, sending the new account to the server. */
@RunWith(RobolectricTestRunner.class)
public class SignupFragmentTest {
    private StubServer server;

    @Before
    public void loadTheApp() throws Exception {
        server = startServer();
        // load() is called directly, so the app is loaded before the test opens the dialog.
        new AppLoaderFactoryImpl().create(RuntimeEnvironment.getApplication(), NewNorranexRequestor.getSharedInstance(),
                new AppLoadRequest(101, 0)).load();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The dialog's screen is rotated away while the account is made; the new user still signs in. */
    @Test
    public void aSignUpThatAnswersAfterTheDialogIsGoneStillSignsTheUserIn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SignupFragment signup = new SignupFragment();
        List<UserLoginInfo> signedIn = new ArrayList<>();
        // Each signed-in UserLoginInfo is appended here; the list stays empty until the callback
        // runs.
        signup.setListener(signedIn::add);
        signup.show(activity.getFragmentManager(), "dialog");
        // show only queues a transaction; executing it now creates the view that getView() reads
        // below.
        activity.getFragmentManager().executePendingTransactions();

        ((EditText) signup.getView().findViewById(R.id.txt_signup_email)).setText("dialog.user@example.com");
        ((EditText) signup.getView().findViewById(R.id.txt_signup_username)).setText("Dialog User");
        ((EditText) signup.getView().findViewById(R.id.txt_signup_password)).setText("secret12");
        signup.getView().findViewById(R.id.btn_signup).performClick();
        // commitNow removes the fragment while the sign-up request may still be pending, which is
        // the case under test.
        activity.getFragmentManager().beginTransaction().remove(signup).commitNow();

        waitFor(() -> !signedIn.isEmpty());
        // The email must be the one typed into the dialog.
        assertEquals("dialog.user@example.com", signedIn.get(0).getEmail());
    }
}
