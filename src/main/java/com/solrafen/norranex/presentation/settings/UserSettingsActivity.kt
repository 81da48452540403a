/*
 * A settings menu screen whose profile and subscriptions entries each open their own activity; the
 * toolbar's up arrow acts as back.
 */
package com.solrafen.norranex.presentation.settings

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.setupActionBar

import androidx.appcompat.app.AppCompatActivity

class UserSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_settings)
        setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.settings_tab_name))
        }
        findViewById<TextView>(R.id.profile).setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
        }
        findViewById<TextView>(R.id.subscriptions).setOnClickListener {
            startActivity(Intent(this, SubscriptionsActivity::class.java))
        }
    }

    /**
     * Up is handled by delegating to back, and returning true marks it handled, so no parent
     * activity needs to be declared.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
