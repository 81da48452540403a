package com.solrafen.norranex.presentation.reportbyform

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norranex.forms.R
import com.solrafen.norranex.presentation.forms.linear.LineralFormForTemplateActivity
import com.solrafen.norranex.presentation.util.setupActionBar

abstract class BaseReportsByFormActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reports_by_form)

        //setup ActionBar
        setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            // If the extras or the name are missing, the template still builds the title, giving
            // the prefix text followed by "null" in quotes.
            title = "${resources.getString(R.string.title_reports_for)} \"${intent.extras?.getString("form_name_key")}\""
        }

        //Configuring fillInFormFab. It`ll start new lineral activity with destination form
        val fillInFormFab: FloatingActionButton? = findViewById(R.id.fill_in_form_fab)

        // The button is looked up as nullable, so a layout without it just skips wiring the click.
        fillInFormFab?.setOnClickListener {

            // The id and name are read when the button is clicked, not in onCreate; Bundle.getLong
            // returns 0 for an absent key, and the value is null only when there are no extras.
            this.startActivity(
                LineralFormForTemplateActivity.intentFor(
                    context = this,
                    formAppId = intent.extras?.getLong("form_id_key"),
                    formName = intent.extras?.getString("form_name_key")
                )
            )
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }


    companion object
}
