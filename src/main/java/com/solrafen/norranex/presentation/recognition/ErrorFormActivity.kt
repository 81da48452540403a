/*
 * Shows one error message, passed in through the launching intent, under a toolbar whose up arrow
 * returns to the previous screen.
 */
package com.solrafen.norranex.presentation.recognition

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.setupActionBar

/**
 * An activity to display the error message related to form recognition
 * <p>
 */
class ErrorFormActivity : AppCompatActivity() {

    companion object {
        private const val MESSAGE_KEY = "message_key"
        /**
         * Callers build the intent here so the message is stored under the same private key that
         * onCreate reads back.
         */
        fun intentFor(context: Context, message: String): Intent =
                Intent(context, ErrorFormActivity::class.java).apply { putExtra(MESSAGE_KEY, message) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form_error)
        // The text comes only from this intent extra; an intent built without intentFor carries no
        // message under this key.
        findViewById<TextView>(com.norranex.R.id.error_text).text = intent.getStringExtra(MESSAGE_KEY)
        initToolbar()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Returning true here consumes the up press in this method, and it goes back the same
            // way as onSupportNavigateUp.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initToolbar() {
        setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = getString(R.string.recognition_toolbar_title)
        }
    }
}
