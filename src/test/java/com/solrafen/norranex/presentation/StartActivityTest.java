/*
 * Runs the app's launch under Robolectric against a stub server that is started before each test
 * and stopped after it. splashResult builds StartActivity from a launcher intent and waits until
 * the splash starts its next activity. Each test then checks which home screen was chosen from the
 * stored user, and may build that home itself. One test stores a user before the splash runs and
 * another stops the server before building the logged-in home, so the order of storing, stopping
 * and building decides what each screen sees.
 */
package com.solrafen.norranex.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.solrafen.norranex.presentation.ScreenTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider;
import com.solrafen.norranex.presentation.home.HomeActivityAnonymous;
import com.solrafen.norranex.presentation.home.HomeActivityLoggedIn;
import com.solrafen.norranex.presentation.templates.adapter.TemplatePagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/**
 * The app's start as a user runs it: the launcher's StartActivity plays the splash, then opens the
 * home screen that fits the stored user, and the home loads its lists from the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = ScreenTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The intent the splash starts once its animation has ended. */
    private static Intent splashResult() throws InterruptedException {
        // An ACTION_MAIN intent with the launcher category starts StartActivity the way the home
        // screen icon would.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs create, start and resume, but the splash starts its next activity only after
        // its animation ends, so the result has to be waited for rather than read at once.
        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        // A one-element array lets the lambda hand the intent back, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the application's queue, so the check keeps
        // the first non-null intent it sees.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The pager's adapter is set only once the categories have loaded, which is why the caller
     * waits for a non-null adapter before reading it.
     */
    private static ViewPager categoriesOf(ActivityController<HomeActivityAnonymous> home) {
        return home.get().findViewById(com.norranex.forms.R.id.view_pager);
    }

    @Test
    public void withNoStoredUserTheAnonymousHomeListsTheServersTemplateCategories() throws Exception {
        Intent home = splashResult();
        // With no stored user the splash picks the anonymous home.
        assertEquals(HomeActivityAnonymous.class.getName(), home.getComponent().getClassName());

        // Building the home from the splash's own intent keeps whatever extras the splash put in
        // it.
        ActivityController<HomeActivityAnonymous> controller = Robolectric.buildActivity(HomeActivityAnonymous.class, home).setup();
        waitFor(() -> categoriesOf(controller).getAdapter() != null);
        ViewPager pager = categoriesOf(controller);
        // Three pages with "Inspections & Safety" first are the stub server's template categories,
        // in the order it serves them.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Inspections & Safety", ((TemplatePagerAdapter) pager.getAdapter()).getTemplateCategory(0).getTitle());
    }

    @Test
    public void withAStoredUserTheSplashOpensTheLoggedInHome() throws Exception {
        com.solrafen.norranex.config.UserLoginInfo user = new com.solrafen.norranex.config.UserLoginInfo();
        user.setId(7);
        // A user with only its id set is stored before the splash runs, and that alone makes the
        // splash pick the logged-in home.
        new NorranexFormsUserCredentialsProvider().storeUserInfo(user);

        assertEquals(HomeActivityLoggedIn.class.getName(), splashResult().getComponent().getClassName());
    }

    @Test
    public void withTheServerDownTheLoggedInHomeOffersRetry() throws Exception {
        com.solrafen.norranex.config.UserLoginInfo user = new com.solrafen.norranex.config.UserLoginInfo();
        user.setId(987654);
        new NorranexFormsUserCredentialsProvider().storeUserInfo(user);
        // Stopping the server before the home is built makes the home's first fetch fail.
        server.stop();

        HomeActivityLoggedIn home = Robolectric.buildActivity(HomeActivityLoggedIn.class,
                HomeActivityLoggedIn.Companion.intentFor(RuntimeEnvironment.getApplication())).setup().get();
        TextView[] message = new TextView[1];
        // The view is looked up again on each check because the tab's views appear only after
        // loading, and the wait ends only when the text is shown and not empty.
        waitFor(() -> (message[0] = home.findViewById(com.norranex.R.id.empty_text_tab)) != null
                && message[0].isShown() && message[0].getText().length() > 0);
        // the repository answers a failed fetch with the stored forms (none), so the tab shows its
        // empty text with the retry button
        assertEquals(home.getString(com.norranex.forms.R.string.empty_result), message[0].getText().toString());
        assertTrue(home.findViewById(com.norranex.R.id.retry_btn_tab).isShown());
    }
}
