/*
 * Drives the logged-in home screen against the server. Forms that were copied for or shared with a
 * signed-in user show up in the lists, item menus open dialogs, and tab clicks swap in the
 * matching fragments. The fragments sit in nested child managers, so the helper find searches the
 * whole tree for one by class. inboxWithAForm builds a new home on the inbox tab and waits for a
 * first row. Each test gets its own server, started before it and stopped after it.
 */
package com.solrafen.norranex.presentation.workplace;

import static com.solrafen.norranex.presentation.ScreenTestSupport.signedInUser;
import static com.solrafen.norranex.presentation.ScreenTestSupport.startServer;
import static com.solrafen.norranex.presentation.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norranex.forms.R;
import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.datalayer.remote.ServerApiImpl;
import com.solrafen.norranex.presentation.home.HomeActivityLoggedIn;
import com.solrafen.norranex.presentation.workplace.forms.FormsFragment;
import com.solrafen.norranex.presentation.workplace.forms.drafts.DraftsReportTabFragment;
import com.solrafen.norranex.presentation.workplace.forms.inbox.InboxFormsTabFragment;
import com.solrafen.norranex.presentation.workplace.reports.ReportsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * The logged-in home's workplace: my forms listed from the server, the drafts and inbox tabs, the reports tab,
 * the rename dialog that refuses an empty name, and unsubscribing from a form shared into the inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkplaceFragmentTest {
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
     * Depth-first search: each fragment is tested before its children, in getFragments order, and
     * the first match anywhere wins; it returns null when nothing matches, an empty manager
     * included.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void myFormsListTheUsersFormsTheTabsSwitchAndRenameRefusesAnEmptyName() throws Exception {
        UserLoginInfo user = signedInUser();
        // The copy gives the user one form for My forms to list.
        new ServerApiImpl().copyFormAndTemplates("101", "Site Safety Inspection", String.valueOf(user.getId())).blockingGet();
        HomeActivityLoggedIn home = Robolectric.buildActivity(HomeActivityLoggedIn.class).setup().get();

        // the row after the "add form" header
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = home.findViewById(R.id.recycler_view_tab)) != null
                && list[0].findViewHolderForAdapterPosition(1) != null);
        RecyclerView.ViewHolder row = list[0].findViewHolderForAdapterPosition(1);
        // The listed name is the name given to the copy.
        assertEquals("Site Safety Inspection", ((TextView) row.itemView.findViewById(R.id.item_text)).getText().toString());

        row.itemView.findViewById(R.id.item_menu).performClick();
        // The row's menu is itself a dialog; its rename entry opens a second dialog, which then
        // becomes the latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.form_rename).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_dialog_edit_text)).setText("");
        // With the text emptied, the positive button is disabled, so an empty name cannot be
        // confirmed.
        assertFalse(rename.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        rename.dismiss();

        FormsFragment forms = find(home.getSupportFragmentManager(), FormsFragment.class);
        // Tab 1 of the forms fragment shows drafts and tab 2 the inbox; tab 1 of the workplace
        // fragment shows the reports.
        forms.onTabClicked(1);
        assertNotNull(find(home.getSupportFragmentManager(), DraftsReportTabFragment.class));
        forms.onTabClicked(2);
        assertNotNull(find(home.getSupportFragmentManager(), InboxFormsTabFragment.class));
        find(home.getSupportFragmentManager(), WorkplaceFragment.class).onTabClicked(1);
        assertNotNull(find(home.getSupportFragmentManager(), ReportsFragment.class));
    }

    /** Opens the logged-in home on the inbox tab and waits for its first form. */
    private static View inboxWithAForm() throws InterruptedException {
        HomeActivityLoggedIn home = Robolectric.buildActivity(HomeActivityLoggedIn.class).setup().get();
        find(home.getSupportFragmentManager(), FormsFragment.class).onTabClicked(2);
        // requireView throws if the inbox fragment has no view yet.
        View inbox = find(home.getSupportFragmentManager(), InboxFormsTabFragment.class).requireView();
        RecyclerView list = inbox.findViewById(R.id.recycler_view_tab);
        // Waits until the first row is bound.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        return inbox;
    }

    @Test
    public void unsubscribingFromASharedFormDropsItFromTheInbox() throws Exception {
        UserLoginInfo owner = signedInUser();
        // The form is copied for the owner and then shared with the second signed-in user.
        String formId = new ServerApiImpl().copyFormAndTemplates("103", "Sales Order", String.valueOf(owner.getId()))
                .blockingGet().getResult().getAppId();
        // This second call supplies the user the form is shared with; the inbox is opened only
        // after it.
        UserLoginInfo user = signedInUser();
        new ServerApiImpl().sendInvitations(formId, Collections.singletonList(user.getEmail()),
                String.valueOf(owner.getId())).blockingAwait();
        // seen in the inbox before, so the app keeps it; then the inbox is opened again
        inboxWithAForm();
        View inbox = inboxWithAForm();

        RecyclerView list = inbox.findViewById(R.id.recycler_view_tab);
        // The first inbox row's menu opens a dialog holding the unsubscribe entry.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.inbox_form_unsubscribe).performClick();

        // the empty state comes first; the list differ hands the adapter its empty page a little later
        waitFor(() -> inbox.findViewById(R.id.empty_view_tab).isShown() && list.getAdapter().getItemCount() == 0);
    }
}
