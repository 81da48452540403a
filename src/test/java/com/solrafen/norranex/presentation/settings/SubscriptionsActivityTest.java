/*
 * Builds SubscriptionsActivity while billing reports no purchase and checks the text of its two
 * status views.
 */
package com.solrafen.norranex.presentation.settings;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.norranex.forms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The subscription screen asks the purchase helper, which finds nothing bought by billing. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsActivityTest {

    @Test
    public void withNothingBoughtTheScreenShowsNotPurchasedAndAnExpiredTrial() {
        // No server or signed-in user is set up; the status line is compared with a literal text,
        // the trial line with the string resource.
        SubscriptionsActivity activity = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();

        assertEquals("Subscription: not purchased",
                ((TextView) activity.findViewById(R.id.subscription_status)).getText().toString());
        assertEquals(activity.getString(R.string.subscription_trial_expired),
                ((TextView) activity.findViewById(R.id.subscription_trial)).getText().toString());
    }
}
