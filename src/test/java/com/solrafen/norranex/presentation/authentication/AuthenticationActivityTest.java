/*
 * Tests the authentication screen's fragment flow. Each test starts from a freshly built
 * AuthenticationActivity, clicks a button that swaps the fragment in its container, and reads back
 * the shown fragment, the stored user and any started activity. Fragment transactions run on the
 * main looper, so shown idles it before looking the fragment up. The stub server answers the
 * sign-up request, and stored users are read back through NorranexFormsUserCredentialsProvider.
 */
package com.solrafen.norranex.presentation.authentication;

import static com.solrafen.norranex.presentation.ScreenTestSupport.startServer;
import static com.solrafen.norranex.presentation.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.norranex.forms.R;
import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.presentation.forgotpassword.ForgotPasswordFragment;
import com.solrafen.norranex.presentation.home.HomeActivityLoggedIn;
import com.solrafen.norranex.presentation.login.LoginFragment;
import com.solrafen.norranex.presentation.signup.SignUpFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Sign in, forgot password, sign up and Facebook sign-in, each opened from the authentication screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {
    private StubServer server;
    private ActivityController<AuthenticationActivity> controller;
    private AuthenticationActivity activity;

    @Before
    public void open() {
        server = startServer();
        // intentFor gets null for its last two arguments, and the screen opens on
        // AuthenticationFragment with its buttons.
        controller = Robolectric.buildActivity(AuthenticationActivity.class,
                AuthenticationActivity.Companion.intentFor(RuntimeEnvironment.getApplication(), null, null)).setup();
        // This field is reassigned after recreate, and shown and the tests read the field rather
        // than a captured instance.
        activity = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Fragment shown() {
        // Idling the main looper runs pending fragment transactions; without it, findFragmentById
        // could still return the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void emailLoginRejectsAnEmptyEmailAndLeadsToForgotPassword() throws Exception {
        activity.findViewById(R.id.fragment_auth_email).performClick();
        assertEquals(LoginFragment.class, shown().getClass());

        // With the email blank, login puts the error on the input layout.
        activity.findViewById(R.id.fragment_login_button_login).performClick();
        // getError returns a CharSequence, so String.valueOf turns it into a String for the
        // comparison.
        assertEquals(activity.getString(R.string.empty_email),
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.fragment_login_input_layout_login)).getError()));

        activity.findViewById(R.id.fragment_login_button_forgot_password).performClick();
        assertEquals(ForgotPasswordFragment.class, shown().getClass());
        // The action bar title follows the shown fragment.
        assertEquals(activity.getString(R.string.forgot_password_tab_name), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void signUpStoresTheNewUserAndOpensTheLoggedInHome() throws Exception {
        activity.findViewById(R.id.fragment_auth_create_account).performClick();
        // Called only for its looper idle, so that the sign-up fragment is committed before the
        // activity is recreated.
        shown();
        // a rotation: the sign-up screen comes back restored, with its presenter
        activity = controller.recreate().get();
        assertEquals(SignUpFragment.class, shown().getClass());

        ((EditText) activity.findViewById(R.id.fragment_signup_edit_text_email)).setText("new.user@example.com");
        ((EditText) activity.findViewById(R.id.fragment_signup_edit_text_password)).setText("secret12");
        activity.findViewById(R.id.fragment_signup_button_login).performClick();

        Intent[] next = new Intent[1];
        // Sign-up goes through the stub server, so the home start arrives later, and it is read
        // from the recreated activity.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(HomeActivityLoggedIn.class.getName(), next[0].getComponent().getClassName());
        // A stored id other than -1 shows that the user returned by the server was saved.
        assertNotEquals(-1, (int) new NorranexFormsUserCredentialsProvider().getUserInfo().getId());
    }

    @Test
    public void facebookSignInWithNoAccountChosenLeavesTheUserSignedOutOnTheScreen() {
        // No Facebook account is chosen here, so the screen must stay on AuthenticationFragment,
        // start nothing and leave the stored user unchanged.
        activity.findViewById(R.id.fragment_auth_facebook).performClick();

        assertEquals(AuthenticationFragment.class, shown().getClass());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // assertSame requires the provider to return the EMPTY_USER instance itself, not an equal
        // copy.
        assertSame(UserLoginInfo.EMPTY_USER, new NorranexFormsUserCredentialsProvider().getUserInfo());
    }
}
