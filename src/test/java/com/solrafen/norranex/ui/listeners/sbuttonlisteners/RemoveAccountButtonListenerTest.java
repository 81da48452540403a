/*
 * Signs a user in against a stub server and then stops the server, so the account exists locally
 * but cannot be reached remotely. The test runs the remove-account listener and confirms its
 * dialog. It passes once a toast appears, so a removal that cannot reach the server has to be
 * shown to the user.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import static com.solrafen.norranex.presentation.ScreenTestSupport.signedInUser;
import static com.solrafen.norranex.presentation.ScreenTestSupport.startServer;
import static com.solrafen.norranex.presentation.ScreenTestSupport.waitFor;

import android.app.Activity;
import android.content.DialogInterface;

import com.norranex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An app form's "remove account" button: confirmed, it asks the server to remove the signed-in
 * user.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveAccountButtonListenerTest {

    @Test
    public void aRemovalThatCannotReachTheServerIsShown() throws Exception {
        StubServer server = startServer();
        signedInUser();
        // Stopping the server only after signedInUser leaves a signed-in user whose removal
        // request must fail.
        server.stop();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new RemoveAccountButtonListener(activity).execute();
        // execute() is expected to show a confirmation alert; only its positive button starts the
        // removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> ShadowToast.getLatestToast() != null);
    }
}
