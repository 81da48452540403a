/*
 * Sends an invitation from the contacts screen for a form copied for the signed-in user, then
 * checks that the invited address comes first on two listing screens. The form id comes from the
 * copy call's result, parsed from its string app id into a long for the screens' intents.
 * firstEmail waits until a screen's list shows an invitation email view and returns its text. Each
 * test gets its own server, started before it and stopped after it.
 */
package com.solrafen.norranex.presentation.users;

import static com.solrafen.norranex.presentation.ScreenTestSupport.signedInUser;
import static com.solrafen.norranex.presentation.ScreenTestSupport.startServer;
import static com.solrafen.norranex.presentation.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norranex.forms.R;
import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.datalayer.remote.ServerApiImpl;
import com.solrafen.norranex.presentation.contacts.ContactsActivity;
import com.solrafen.norranex.presentation.contacts.ContactsFragment;
import com.solrafen.norranex.presentation.invitationsbyform.InvitationsByFormActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Inviting someone to a form from the contacts screen (which refuses to send with nobody picked), then the
 * invitation listed on the Users screen and on the form's invitations screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UsersAndInvitationsTest {
    private static final String FRIEND = "friend@example.com";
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
     * Waits until the activity has recycler_view_tab and it holds an invitation_item_email view,
     * then returns the text of the first one found in view-tree order; it does not return while
     * the list is empty.
     */
    private static String firstEmail(Activity activity) throws InterruptedException {
        RecyclerView[] list = new RecyclerView[1];
        TextView[] email = new TextView[1];
        waitFor(() -> (list[0] = activity.findViewById(R.id.recycler_view_tab)) != null
                && (email[0] = list[0].findViewById(R.id.invitation_item_email)) != null);
        return email[0].getText().toString();
    }

    @Test
    public void anInvitationSentFromContactsIsListedOnTheUsersAndTheFormsInvitationsScreens() throws Exception {
        UserLoginInfo user = signedInUser();
        long formId = Long.parseLong(new ServerApiImpl().copyFormAndTemplates("103", "Sales Order",
                String.valueOf(user.getId())).blockingGet().getResult().getAppId());

        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
                ContactsActivity.Companion.intentFor(RuntimeEnvironment.getApplication(), formId)).setup().get();
        // With no contact picked, the send button shows a dialog instead of sending.
        contacts.findViewById(R.id.fab_view).performClick();
        Dialog nobody = ShadowDialog.getLatestDialog();
        assertTrue(nobody.isShowing());
        nobody.dismiss();
        // The screen must still be open once that dialog is dismissed.
        assertFalse(contacts.isFinishing());

        ContactsFragment fragment = (ContactsFragment) contacts.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Selects the address through the fragment's header callback rather than through a view.
        fragment.onHeaderSelected(FRIEND);
        contacts.findViewById(R.id.fab_view).performClick();
        // Waits for the screen to finish after the second press, then checks that it reports
        // RESULT_OK.
        waitFor(contacts::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());

        assertEquals(FRIEND, firstEmail(Robolectric.buildActivity(UsersActivity.class).setup().get()));
        // The form's invitations screen takes the same form id together with the form's title.
        assertEquals(FRIEND, firstEmail(Robolectric.buildActivity(InvitationsByFormActivity.class,
                InvitationsByFormActivity.Companion.intentFor(RuntimeEnvironment.getApplication(), formId, "Sales Order"))
                .setup().get()));
    }
}
