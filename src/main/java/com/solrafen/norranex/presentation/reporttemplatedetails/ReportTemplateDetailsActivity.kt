/*
 * Shows the details screen for one report template: onCreate reads the template id and the wrapped
 * ReportTemplate from the launching intent, makes sure a ReportTemplateDetailsFragment sits in the
 * content frame, and attaches a fresh presenter built from those values to it. createIntent writes
 * the same two extras under the private keys that onCreate reads, so callers should build the
 * intent through it.
 */
package com.solrafen.norranex.presentation.reporttemplatedetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import com.norranex.forms.R
import com.solrafen.norranex.datalayer.local.entities.ReportTemplate
import com.solrafen.norranex.presentation.util.replaceFragmentInActivity
import com.solrafen.norranex.presentation.util.setupActionBar
import io.reactivex.disposables.CompositeDisposable
import org.parceler.Parcels

class ReportTemplateDetailsActivity : AppCompatActivity() {
    private fun initToolbar(title: String) {
        setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setTitle(title)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_screen_layout_without_shadow)
        initToolbar("PDF report template")

        // The id arrives as a string and becomes an Int here; a missing extra or text that is not
        // a whole number, such as "12a", gives 0.
        val templateId = intent.getStringExtra(TEMPLATE_ID)?.toIntOrNull() ?: 0
        val reportTemplate: ReportTemplate = Parcels.unwrap(intent.getParcelableExtra<Parcelable>(REPORT_TEMPLATE))

        // After the activity is recreated the fragment manager already holds the fragment, so a
        // new one is added only when none is found; the presenter is still rebuilt and attached
        // each time.
        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as ReportTemplateDetailsFragment?
            ?: ReportTemplateDetailsFragment().also {
                replaceFragmentInActivity(it, R.id.contentFrame)
            }
        ReportTemplateDetailsPresenter(templateId, reportTemplate, CompositeDisposable())
            .also { fragment.attachPresenter(it) }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow acts like the back button, and returning true marks the event as
        // handled.
        onBackPressed()
        return true
    }

    companion object {
        private const val TEMPLATE_ID = "templateId"
        private const val REPORT_TEMPLATE = "reportTemplate"
        fun createIntent(context: Context?, templateId: String, report: ReportTemplate) =
            Intent(context, ReportTemplateDetailsActivity::class.java).apply {
                putExtra(TEMPLATE_ID, templateId)
                putExtra(REPORT_TEMPLATE, Parcels.wrap(report))
            }
    }
}
