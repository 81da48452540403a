/*
 * Hosts a UsersFragment in content_frame and acts as its interaction listener. The fragment's FAB
 * opens FormNamesActivity for a result, and when that result is OK with invitation_succeed set to
 * true, the fragment's list is refreshed.
 */
package com.solrafen.norranex.presentation.users

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.replaceFragmentInActivity

class UsersActivity : AppCompatActivity(), UsersFragment.OnInteractionListener {

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Code 102 is the one passed in onFabPressed, and results for any other request are
        // ignored.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            intent?.let {
                if (intent.hasExtra("invitation_succeed") && intent.getBooleanExtra("invitation_succeed", false)) {
                    val userFragment = supportFragmentManager.findFragmentById(R.id.content_frame) as UsersFragment
                    userFragment.refreshList()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.users_activity_layout)
        // After recreation the restored fragment is found here and kept, so a new one is added
        // only on first launch.
        supportFragmentManager.findFragmentById(R.id.content_frame) as UsersFragment? ?: run {
            replaceFragmentInActivity(UsersFragment.newInstance(), R.id.content_frame)
        }
    }

    override fun onFabPressed() {
        startActivityForResult(Intent(this, FormNamesActivity::class.java), 102)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
