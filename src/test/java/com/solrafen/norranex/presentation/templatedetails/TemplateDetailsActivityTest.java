/*
 * Walks the template library: it waits for the server's templates to fill the list, opens one,
 * checks its details screen and follows where use now leads. The second test goes from the library
 * to search, makes a copy there and comes back, handing the search screen's result to the library
 * with receiveResult and then reading the library's own result on back. Each test gets its own
 * server, started before it and stopped after it. Only the second test signs a user in.
 */
package com.solrafen.norranex.presentation.templatedetails;

import static com.solrafen.norranex.presentation.ScreenTestSupport.signedInUser;
import static com.solrafen.norranex.presentation.ScreenTestSupport.startServer;
import static com.solrafen.norranex.presentation.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norranex.forms.R;
import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.presentation.authentication.AuthenticationActivity;
import com.solrafen.norranex.presentation.search.SearchActivity;
import com.solrafen.norranex.presentation.templates.TemplateActivity;
import com.solrafen.norranex.presentation.templates.TemplateFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The template library lists the server's templates by category; a tap opens the template's details (title,
 * category, description, screenshots), and "use now" without a signed-in user asks for a sign-in instead of copying;
 * a copy made from the library's search is the library's result, so My forms reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateDetailsActivityTest {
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
    public void aListedTemplateOpensItsDetailsAndUseNowAsksAnonymousUsersToSignIn() throws Exception {
        TemplateActivity library = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        // One-element array so the waiting lambda can hand back the list it found.
        RecyclerView[] list = new RecyclerView[1];
        // the first row is the "create form" header, the templates follow
        waitFor(() -> (list[0] = library.findViewById(R.id.recycler_view_tab)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 1
                && list[0].findViewHolderForAdapterPosition(1) != null);
        View row = list[0].findViewHolderForAdapterPosition(1).itemView;
        // The row's title is kept to compare with the title on the details screen.
        String title = ((TextView) row.findViewById(R.id.template_item_text)).getText().toString();
        row.performClick();
        // The click only records an intent in the shadow; the details activity is then built from
        // it by hand.
        Intent details = shadowOf(library).getNextStartedActivity();
        assertEquals(TemplateDetailsActivity.class.getName(), details.getComponent().getClassName());

        TemplateDetailsActivity activity = Robolectric.buildActivity(TemplateDetailsActivity.class, details).setup().get();
        assertEquals(title, ((TextView) activity.findViewById(R.id.template_title)).getText().toString());
        // Category and description are only checked for being non-empty.
        assertFalse(((TextView) activity.findViewById(R.id.category)).getText().toString().isEmpty());
        assertFalse(((TextView) activity.findViewById(R.id.description)).getText().toString().isEmpty());
        assertTrue(((RecyclerView) activity.findViewById(R.id.screenshots)).getAdapter().getItemCount() > 0);

        activity.findViewById(R.id.use_now).performClick();
        // No user is signed in for this test, so use now leads to the sign-in screen instead of
        // copying.
        assertEquals(AuthenticationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCopyMadeInTheLibrarysSearchIsTheLibrarysResult() throws Exception {
        signedInUser();
        TemplateActivity library = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        // The library's fragment sits in fragment_container; its list has to exist before a query
        // is submitted to it.
        TemplateFragment templates = (TemplateFragment) library.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(() -> library.findViewById(R.id.recycler_view_tab) != null);
        // what the search view's submit hands on
        templates.onQueryTextSubmit("vehicle");
        // The search is started for a result, and this same intent is later handed back with
        // receiveResult.
        Intent searchIntent = shadowOf(library).getNextStartedActivityForResult().intent;

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        View[] menu = new View[1];
        // Waits until the first search result's menu button is present.
        waitFor(() -> (menu[0] = search.findViewById(R.id.template_item_menu)) != null);
        menu[0].performClick();
        // The menu opens a dialog whose use now entry starts the copy; the success toast awaited
        // next marks its end.
        ShadowDialog.getLatestDialog().findViewById(R.id.template_use_now).performClick();
        waitFor(() -> search.getString(R.string.template_copy_success).equals(ShadowToast.getTextOfLatestToast()));
        // Backing out of search sets the result code that the library is given next.
        search.onBackPressed();
        // The two activities were built separately, so the search's result code is passed to the
        // library by hand, with no data intent.
        shadowOf(library).receiveResult(searchIntent, shadowOf(search).getResultCode(), null);

        library.onBackPressed();
        // After the copy's result has reached it, backing out of the library must give RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
    }
}
