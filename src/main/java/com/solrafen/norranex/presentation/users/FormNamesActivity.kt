/*
 * Hosts FormNamesFragment under a toolbar and returns to its caller the data from the last
 * activity result it received. onActivityResult stores that Intent. Back and up navigation both
 * finish with RESULT_OK and the stored Intent, which is null if no result ever arrived.
 */
package com.solrafen.norranex.presentation.users

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.replaceFragmentInActivity
import com.solrafen.norranex.presentation.util.setupActionBar

class FormNamesActivity : AppCompatActivity() {

    /**
     * Overwritten by every result, whatever its request or result code.
     */
    private var result: Intent? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        result = data
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_form_names)
        setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.title_invite_to_app))
        }

        // Adds the fragment only when none is present, so after recreation the restored fragment
        // is kept instead of a second one being stacked.
        val myFragment = supportFragmentManager.findFragmentById(R.id.content_frame) as FormNamesFragment?
        if (myFragment == null) {
            replaceFragmentInActivity(FormNamesFragment(), R.id.content_frame)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        setResult(Activity.RESULT_OK, result)
        finish()
        return true
    }
}
