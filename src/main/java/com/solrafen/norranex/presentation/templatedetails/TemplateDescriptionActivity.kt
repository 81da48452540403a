/*
 * Shows a template's title in the toolbar and its description in a text view, both taken from
 * Intent extras that createIntent writes under "title" and "description". The toolbar uses a close
 * icon as its up indicator and has a 4 dp elevation. Any menu item finishes the activity.
 */
package com.solrafen.norranex.presentation.templatedetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.norranex.forms.R
import com.solrafen.norranex.datalayer.local.entities.Template

class TemplateDescriptionActivity : AppCompatActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template_description)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // applyDimension turns 4 dp into pixels for this screen, for example 8 px at a density of
        // 2.0.
        supportActionBar!!.elevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics)

        val bundle = intent.extras
        // Without extras, the text and title keep their layout defaults. With extras, a missing
        // key yields null.
        if (bundle != null) {
            findViewById<TextView>(R.id.template_description).text = bundle.getString("description")
            supportActionBar!!.title = bundle.getString("title")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item, including the close/up icon, finishes this activity instead of navigating to
        // a parent.
        finish()
        return true
    }

    companion object {
        /**
         * The keys written here must match those read in onCreate.
         */
        fun createIntent(context: Context?, template: Template): Intent {
            val result = Intent(context, TemplateDescriptionActivity::class.java)
            result.putExtra("title", template.title)
            result.putExtra("description", template.description)
            return result
        }
    }
}
