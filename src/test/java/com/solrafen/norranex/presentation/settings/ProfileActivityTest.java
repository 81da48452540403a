/*
 * Exercises the profile and settings screens, with a server started before each test and stopped
 * after it. The profile tests fill EditText fields, click save and wait for a toast, then read the
 * stored user back through NorranexFormsUserCredentialsProvider or through a freshly built
 * ProfileActivity. The save helper ties each click to the toast it waits for, so the checks after
 * it only run once that toast has appeared. The last test uses neither the server nor a signed-in
 * user and only inspects the preference fragment.
 */
package com.solrafen.norranex.presentation.settings;

import static com.solrafen.norranex.presentation.ScreenTestSupport.signedInUser;
import static com.solrafen.norranex.presentation.ScreenTestSupport.startServer;
import static com.solrafen.norranex.presentation.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norranex.forms.R;
import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider;
import com.solrafen.norranex.config.UserLoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The user settings lead to the profile, which shows the signed-in user and saves a new name on the server; an
 * invalid e-mail is refused by the server and the stored user keeps the old one. A saved phone and company size
 * show again when the profile is reopened. The form display settings show their preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private StubServer server;

    @Before
    public void start() {
        server = startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Clicks save and waits until the latest toast reads exactly toast; if an earlier toast
     * already showed the same text, the wait would end at once.
     */
    private static void save(ProfileActivity profile, String toast) throws InterruptedException {
        profile.findViewById(R.id.user_profile_save).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theProfileSavesANewNameAndKeepsTheEmailWhenTheNewOneIsInvalid() throws Exception {
        UserLoginInfo user = signedInUser();
        // The profile is reached the way a user reaches it, through the settings screen's profile
        // entry, so the intent used below comes from that click.
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        settings.findViewById(R.id.profile).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        EditText email = profile.findViewById(R.id.user_profile_email);
        // The email field starts out filled with the signed-in user's address.
        assertEquals(user.getEmail(), email.getText().toString());

        ((EditText) profile.findViewById(R.id.user_profile_username)).setText("Ann Example");
        save(profile, profile.getString(R.string.user_update_success));
        // A new provider reads the stored user, so this checks that the name reached storage and
        // not just the field.
        assertEquals("Ann Example", new NorranexFormsUserCredentialsProvider().getUserInfo().getName());

        email.setText("not-an-email");
        // Clicked directly instead of through save: the wait counts toasts, two after the earlier
        // success toast, so the reply's text is not checked.
        profile.findViewById(R.id.user_profile_save).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // After the refused address, the stored email is still the signed-in user's original one.
        assertEquals(user.getEmail(), new NorranexFormsUserCredentialsProvider().getUserInfo().getEmail());
    }

    @Test
    public void aReopenedProfileShowsTheSavedPhoneAndCompanySize() throws Exception {
        signedInUser();
        // Built without an intent; the values are typed and saved, then a second instance is built
        // to read them back.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ((EditText) profile.findViewById(R.id.user_profile_phone)).setText("555 0100");
        ((EditText) profile.findViewById(R.id.user_profile_company_size)).setText("50");
        save(profile, profile.getString(R.string.user_update_success));

        // A freshly built activity has to load the phone and company size again rather than keep
        // them in its views.
        ProfileActivity reopened = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("555 0100", ((EditText) reopened.findViewById(R.id.user_profile_phone)).getText().toString());
        assertEquals("50", ((EditText) reopened.findViewById(R.id.user_profile_company_size)).getText().toString());
    }

    @Test
    public void theFormDisplaySettingsShowTheirPreferences() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.Companion.intentFor(RuntimeEnvironment.getApplication(), 0)).setup().get();
        // SettingsFragment is looked up through the platform fragment manager, not the support
        // one, in the preferences_content container.
        SettingsFragment preferences = (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.preferences_content);
        // At least one preference must be on the screen.
        assertTrue(preferences.getPreferenceScreen().getPreferenceCount() > 0);
    }
}
