/*
 * Shows the screen for a form that could not be recognized. Its two buttons either open the
 * website URL from resources in a browser or start sending a recognition email. The toolbar's up
 * arrow, and navigate-up through the support action bar, both act as a back press, so the user
 * returns to the previous screen.
 */
package com.solrafen.norranex.presentation.recognition

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.setupActionBar
import androidx.appcompat.app.AppCompatActivity

class UnrecognizedFormActivity: AppCompatActivity() {
    companion object {
        /**
         * Builds an explicit intent with no extras, because this screen reads nothing from its
         * intent.
         */
        fun intentFor(context: Context): Intent {
            return Intent(context, UnrecognizedFormActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form_unrecognition)
        initToolbar()
        findViewById<Button>(com.norranex.R.id.unrecognition_site_button).setOnClickListener {
            openSite()
        }
        findViewById<Button>(com.norranex.R.id.unrecognition_email_button).setOnClickListener {
            sendRecognitionEmail()
        }
    }

    private fun initToolbar() {
        // The block configures the action bar with an up arrow, the home icon and a title taken
        // from resources.
        setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = getString(R.string.recognition_toolbar_title)
        }
    }

    private fun openSite() {
        // ACTION_VIEW lets the system choose an app for the URI; if no installed app can handle
        // it, startActivity throws ActivityNotFoundException.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website_url)))
        startActivity(browserIntent)
    }

   override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is consumed here as a back press; every other item falls through to the
        // default handling.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
