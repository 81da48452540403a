package com.solrafen.norranex.presentation.settings

import android.os.Bundle
import android.widget.TextView

import com.norranex.forms.R
import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.config.iap.PurchaseHelper
import com.solrafen.norranex.presentation.util.setupActionBar

import androidx.appcompat.app.AppCompatActivity

/**
 * Shows where the user's subscription stands: the status the purchase helper reads from billing,
 * and whether the trial has run out. It only reports; nothing here changes either state.
 */
class SubscriptionsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscriptions)
        setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.user_settings_subscriptions))
        }
        findViewById<TextView>(R.id.subscription_status).text =
            getString(R.string.subscription_status, PurchaseHelper.getSubscriptionStatusString())

        // A missing app module counts as an expired trial, as it does when a form is submitted.
        val appModule = NorranexApplication.getInstance().appModule
        val trialExpired = appModule == null || appModule.isTrialAndExpired
        findViewById<TextView>(R.id.subscription_trial).setText(
            if (trialExpired) R.string.subscription_trial_expired else R.string.subscription_trial_active
        )
    }

    /**
     * Up acts as back, so the user returns to the settings screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
