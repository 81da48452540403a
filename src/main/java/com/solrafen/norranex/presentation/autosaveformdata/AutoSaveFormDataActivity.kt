/*
 * Hosts a single screen that lists a form's auto-saved entries. intentFor packs the owner and form
 * ids as extras, and onCreate reads them back and hands them to AutoSaveFormDataFragment, which
 * does the listing and sets this activity's result. The extra keys here match the argument keys
 * the fragment stores and reads.
 */
package com.solrafen.norranex.presentation.autosaveformdata

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.replaceFragmentInActivity
import com.solrafen.norranex.presentation.util.setupActionBar

class AutoSaveFormDataActivity : AppCompatActivity() {
    companion object {
        fun intentFor(context: Context, ownerId: Long, formId: Long): Intent {
            val intent = Intent(context, AutoSaveFormDataActivity::class.java)
            intent.putExtra("key_owner_id", ownerId)
            intent.putExtra("key_form_id", formId)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.base_screen_layout)

        setupActionBar(R.id.content_toolbar) {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.toolbar_title_auto_save_form_data)
        }
        // A missing extra yields -1 for that id, and the -1 is passed on to the fragment
        // unchanged.
        val startIntent = intent!!
        val ownerId = startIntent.getLongExtra("key_owner_id", -1L)
        val formId = startIntent.getLongExtra("key_form_id", -1L)

        // Only add the fragment once; after recreation it is restored by the fragment manager
        if (supportFragmentManager.findFragmentById(R.id.content_frame) as AutoSaveFormDataFragment? == null) {
            replaceFragmentInActivity(AutoSaveFormDataFragment.newInstance(ownerId, formId), R.id.content_frame)
        }
    }

    /**
     * Up navigation behaves like the back button, so it returns to the caller without a result;
     * returning true marks the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
