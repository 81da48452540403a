/*
 * Hosts the settings fragment under a toolbar with an up arrow, and the home item behaves like
 * back. intentFor builds the launch intent and puts the app id under the "appId" extra; nothing in
 * this class reads that extra.
 */
package com.solrafen.norranex.presentation.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.setupActionBar

import androidx.appcompat.app.AppCompatActivity

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_layout)
        // Uses the platform fragmentManager because SettingsFragment is a framework
        // PreferenceFragment, not an androidx one.
        fragmentManager.beginTransaction()
                .replace(R.id.preferences_content, SettingsFragment())
                .commit()

        setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.settings_tab_name))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    companion object {
        fun intentFor(context: Context, appId: Int): Intent {
            return Intent(context, SettingsActivity::class.java)
                    .apply { putExtra("appId", appId) }
        }
    }
}
