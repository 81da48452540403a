/*
 * Hosts AboutFragment under a toolbar that shows an up arrow and the about tab name as its title.
 */
package com.solrafen.norranex.presentation.about

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.replaceFragmentInActivity
import com.solrafen.norranex.presentation.util.setupActionBar

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_screen_layout)
        setupActionBar(R.id.content_toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.about_tab_name))
        }

        // After the activity is recreated, the fragment manager restores the existing fragment. A
        // new one is therefore added only when the frame is empty, which avoids a duplicate.
        val fragment = supportFragmentManager.findFragmentById(R.id.content_frame) as AboutFragment?

        if (fragment == null) {
            replaceFragmentInActivity(AboutFragment.newInstance(), R.id.content_frame)
        }
    }

    /**
     * Up behaves exactly like back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
