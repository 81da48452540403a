/*
 * Hosts the report template chooser: it unwraps a Template from the launching intent, places a
 * ReportTemplatesFragment in the content frame if one is not already there, and attaches a new
 * ReportTemplatesPresenter holding that Template. The toolbar shows an up arrow that behaves like
 * back.
 */
package com.solrafen.norranex.presentation.reporttemplates

import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.norranex.forms.R
import com.solrafen.norranex.datalayer.local.entities.Template
import com.solrafen.norranex.presentation.util.replaceFragmentInActivity
import com.solrafen.norranex.presentation.util.setupActionBar
import io.reactivex.disposables.CompositeDisposable
import org.parceler.Parcels

class ReportTemplatesActivity : AppCompatActivity() {

    private fun initToolbar(title: String) {
        setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setTitle(title)
        }
    }

    companion object {
        private const val REPORT_TEMPLATES = "reportTemplates"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is called before super.onCreate so that vector drawables referenced from resources
        // work on older platform versions once the layout inflates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_screen_layout_without_shadow)

        // The Template must have been wrapped with Parcels under this key, and the intent is read
        // only after the content view is set.
        val reportTemplates: Template = Parcels.unwrap(intent.getParcelableExtra<Parcelable>(REPORT_TEMPLATES))

        initToolbar("Choose PDF report")

        // Reuses the fragment restored by the fragment manager after recreation; only a missing
        // fragment is created and added.
        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as ReportTemplatesFragment?
            ?: ReportTemplatesFragment().also {
                replaceFragmentInActivity(it, R.id.contentFrame)
            }
        ReportTemplatesPresenter(reportTemplates, CompositeDisposable())
            .also { fragment.attachPresenter(it) }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
