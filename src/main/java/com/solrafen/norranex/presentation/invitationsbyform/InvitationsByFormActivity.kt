/*
 * Shows the invitations for one form by hosting InvitationsByFormFragment. On first creation the
 * form id and name come from the extras set by intentFor. After recreation they come from the
 * bundle written in onSaveInstanceState. The name goes into the toolbar title. The id goes into
 * the fragment's arguments and into the ContactsActivity intent started by the floating button.
 */
package com.solrafen.norranex.presentation.invitationsbyform

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norranex.forms.R
import com.solrafen.norranex.presentation.contacts.ContactsActivity
import com.solrafen.norranex.presentation.util.setupActionBar

class InvitationsByFormActivity : AppCompatActivity() {

    /**
     * Null until onCreate reads it; onCreate then requires a value through !!.
     */
    private var formId : Long? = null
    var formName : String? = null
    private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invitations_by_form)

        // Saved state is used in preference to the intent, so the values survive recreation.
        if (savedInstanceState != null) {
            // Bundle.getLong gives 0 if the key was never saved.
            formId = savedInstanceState.getLong(KEY_FORM_ID)
            formName = savedInstanceState.getString(KEY_FORM_NANME)
        } else {
            formId = intent.extras?.getLong(KEY_FORM_ID)
            formName = intent.extras?.getString(KEY_FORM_NANME)
    }

        setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            // The form name is wrapped in double quotes after the resource text, so the name
            // Survey shows as "Survey"; a null name prints as null.
            this.title = "${resources.getString(R.string.title_users_for)}" + " \"" +
                formName + "\""
        }

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        val fragment = InvitationsByFormFragment()
        val bundle = Bundle()
        // The id is passed to the fragment under the literal key key_form_id, not under
        // KEY_FORM_ID.
        bundle.putLong("key_form_id", formId!!)
        fragment.arguments = bundle
        // replace runs on every onCreate, including recreation, so a new fragment instance is
        // always installed.
        ft.replace(R.id.fragment_container, fragment)
        ft.commit()

        findViewById<FloatingActionButton>(R.id.invite_user_fab)
                ?.setOnClickListener { startActivity(ContactsActivity.intentFor(this, formId!!))}
    }

    companion object {
        /**
         * Puts in both extras that onCreate reads on first creation.
         */
        fun intentFor(context: Context, formId: Long, formName: String) = Intent(context,
            InvitationsByFormActivity::class.java).apply {
            putExtra(KEY_FORM_ID, formId)
            putExtra(KEY_FORM_NANME, formName)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The Up arrow acts like Back and returns to the previous screen.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only non-null values are saved, so a missing name stays absent from the bundle.
        formId?. let { outState.putLong(KEY_FORM_ID, it) }
        formName?.let { outState.putString(KEY_FORM_NANME, it) }
    }
}

/**
 * These keys are shared by the intent extras and the saved-state bundle.
 */
const val KEY_FORM_ID = "form_id_key"
const val KEY_FORM_NANME = "form_name_key"
