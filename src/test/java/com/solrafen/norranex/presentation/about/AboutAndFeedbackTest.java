/*
 * Checks two screens that share no state. The About screen needs no server and is read back
 * through Robolectric's record of started activities. The feedback screen starts its own stub
 * server inside the test and stops it in finally, so a failed assertion does not leave the server
 * running.
 */
package com.solrafen.norranex.presentation.about;

import static com.solrafen.norranex.presentation.ScreenTestSupport.signedInUser;
import static com.solrafen.norranex.presentation.ScreenTestSupport.startServer;
import static com.solrafen.norranex.presentation.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norranex.forms.R;
import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.presentation.feedback.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The About screen's version and links, and feedback sent to the server once it has a message. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndFeedbackTest {

    @Test
    public void aboutShowsTheVersionAndOpensMailAndTheFacebookWebPageWithoutTheApp() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The label is the version string resource, a colon, a space and the build's version name.
        assertEquals(about.getString(R.string.about_build_version) + ": 2.0.11",
                ((TextView) about.findViewById(R.id.build_version)).getText().toString());

        about.findViewById(R.id.item_contact_us).performClick();
        // Contact us starts a SENDTO intent whose only recipient is the company email resource.
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{about.getString(R.string.company_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        about.findViewById(R.id.item_facebook).performClick();
        // With no Facebook app under Robolectric, the click opens the mobile web page built from
        // the configured page id.
        assertEquals("https://m.facebook.com/" + about.getString(R.string.company_facebook_id),
                shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackWithoutAMessageIsRefusedAndWithOneIsSent() throws Exception {
        StubServer server = startServer();
        try {
            // Feedback is sent on behalf of the signed-in user, so one is stored before the screen
            // is built.
            signedInUser();
            FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            feedback.findViewById(R.id.send_message_button).performClick();
            // Sending an empty message shows a dialog instead of sending, and the form must still
            // be visible once that dialog is dismissed.
            Dialog refused = ShadowDialog.getLatestDialog();
            assertTrue(refused.isShowing());
            refused.dismiss();
            assertEquals(View.VISIBLE, feedback.findViewById(R.id.feedback_form_layout).getVisibility());

            ((EditText) feedback.findViewById(R.id.feedback_text)).setText("Works well offline");
            feedback.findViewById(R.id.send_message_button).performClick();
            // The message goes to the stub server, so the success layout appears only later; when
            // it does, the form is hidden.
            waitFor(() -> feedback.findViewById(R.id.feedback_success_layout).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, feedback.findViewById(R.id.feedback_form_layout).getVisibility());
        } finally {
            server.stop();
        }
    }
}
