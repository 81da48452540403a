/*
 * Hosts the contacts screen. The companion builds the launch intent carrying a form id, and
 * onCreate reads that id back and attaches a ContactsFragment for it. A fragment is created only
 * when none is already in the content frame, so when the activity is recreated it reuses the
 * restored fragment.
 */
package com.solrafen.norranex.presentation.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.replaceFragmentInActivity
import com.solrafen.norranex.presentation.util.setupActionBar

import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity

class ContactsActivity : RxPermissionDispatcherActivity() {
    companion object {
        fun intentFor(context: Context, formId: Long): Intent {
            val intent = Intent(context, ContactsActivity::class.java)
            intent.putExtra("form_id_key", formId)
            return intent
        }
    }

    private fun initToolbar() {
        setupActionBar(R.id.content_toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_screen_layout)
        initToolbar()
        // The key must match the one written in intentFor; if the extra is absent, as when
        // launched without intentFor, the id falls back to 0.
        val formId = intent.getLongExtra("form_id_key", 0)
        var fragment = supportFragmentManager.findFragmentById(R.id.content_frame) as ContactsFragment?
        if (fragment == null) {
            fragment = ContactsFragment.newInstance(formId)
            replaceFragmentInActivity(fragment, R.id.content_frame)
        }
    }

    /**
     * Makes the toolbar up arrow behave the same as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
