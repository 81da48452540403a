package com.solrafen.norranex.presentation.templates

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.replaceFragmentInActivity

/**
 * The template library opened from the user's own forms to pick one to copy. Reports RESULT_OK
 * when it closes after a copy, so the caller reloads its list.
 */
class TemplateActivity : AppCompatActivity(), TemplateTabFragment.OnFragmentInteractionListener {

    // Becomes OK once a template was copied.
    private var activityResult = Activity.RESULT_CANCELED

    override fun onCopyApp() {
        activityResult = Activity.RESULT_OK
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The home layout: TemplateFragment sets up its toolbar and drawer toggle from it.
        setContentView(R.layout.main_layout)
        // After recreation the fragment manager has restored the fragment already.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            replaceFragmentInActivity(TemplateFragment(), R.id.fragment_container)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The result is set before finish so the caller receives it.
     */
    override fun onBackPressed() {
        setResult(activityResult)
        finish()
    }
}
