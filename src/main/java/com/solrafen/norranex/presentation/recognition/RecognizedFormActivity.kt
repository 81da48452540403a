/*
 * Shows a recognized form that is loaded from a remote app configuration, and lets the user switch
 * between the editable form and a PDF report made by submitting that form. onCreate reads the
 * RecognitionForm from the intent and starts loadApp, which runs the blocking loader in loadConfig
 * on an IO thread. On success, openForm pushes the first tab's control through the shared
 * appFormManager, which renders through this activity's dispatcher while fragments are resumed.
 * Choosing the PDF option pulls the current value from the tagged form fragment and calls submit,
 * which shows the returned report. Every subscription goes into one CompositeDisposable, cleared
 * in onDestroy.
 */
package com.solrafen.norranex.presentation.recognition

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.TransitionManager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norranex.forms.R
import com.solrafen.norranex.application.AppLoadRequest
import com.solrafen.norranex.application.AppLoaderFactoryImpl
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.Config
import com.solrafen.norranex.config.controls.Control
import com.solrafen.norranex.config.controls.NorranexFrame
import com.solrafen.norranex.config.controls.UniversalForm
import com.solrafen.norranex.config.values.SFormValue
import com.solrafen.norranex.navigation.Dispatcher
import com.solrafen.norranex.navigation.NavigationAction
import com.solrafen.norranex.network.NewNorranexRequestor
import com.solrafen.norranex.presentation.authentication.AuthenticationActivity
import com.solrafen.norranex.presentation.forms.HasFormValue
import com.solrafen.norranex.presentation.forms.NorranexFormsDispatcher
import com.solrafen.norranex.presentation.forms.UniversalFragment
import com.solrafen.norranex.presentation.pdf.PDFViewFragment
import com.solrafen.norranex.presentation.util.RecognitionForm
import com.solrafen.norranex.presentation.util.replaceFragmentInActivity
import com.solrafen.norranex.presentation.util.setInvisibly
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.presentation.util.setupActionBar
import com.solrafen.norranex.ui.NorranexContext
import com.solrafen.norranex.ui.NorranexResources
import com.solrafen.norranex.ui.activities.OnBackPressedListener
import com.solrafen.norranex.utils.Utils

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.parceler.Parcels

import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity

import timber.log.Timber

class RecognizedFormActivity : RxPermissionDispatcherActivity(), NorranexContext, SubmitListener {
    /**
     * Built on first use from the app config's canvas settings, which may be null, and the
     * activity resources. The NorranexContext overrides below all delegate to it.
     */
    private val sResources: NorranexResources by lazy {
        NorranexResources(GlobalApplication.getInstance().appConfig?.canvasSettings, resources)
    }
    /**
     * Created in onCreate and nulled in onDestroy. It is handed to appFormManager only between
     * onResumeFragments and onPause.
     */
    private var dispatcher: Dispatcher? = null
    /**
     * Holds the config-load and submit subscriptions, so that clearing it in onDestroy stops their
     * callbacks from touching views after the activity is gone.
     */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun getFontSize(size: Float): Float {
        return sResources.getFontSize(size)
    }

    override fun getNorranexFrame(origFrame: NorranexFrame): NorranexFrame {
        return sResources.getNorranexFrame(origFrame)
    }

    override fun getNorranexResources(): NorranexResources {
        return sResources
    }

    override fun isOrientationChanged(): Boolean {
        return sResources.isOrientationChanged
    }

    /**
     * Finds the bundle that was registered in ActivityResultBus under this request code and stores
     * the result code and data in it. Exceptions are logged, so super still runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.i("onActivityResult")
        try {
            val bundle = ActivityResultBus.getInstance().getData(requestCode)

            if (bundle != null) {
                bundle.resultCode = resultCode
                bundle.data = data
            }
        } catch (e: Exception) {
            Timber.e(e, "OnActivityResult base activity")
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back is first offered to the form fragment. The default activity behaviour runs only when
     * the fragment does not consume it.
     */
    override fun onBackPressed() {
        if (!navigateBack()) {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Keeps the font and frame scaling from sResources in step with the new configuration and
        // display metrics.
        sResources.updateConfiguration(newConfig, resources.displayMetrics)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate and setContentView, so it is already in effect when the layout
        // inflates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form_recognition)
        initToolbar()
        findViewById<View>(R.id.recognition_banner_layout).findViewById<View>(R.id.banner_email_button).setOnClickListener {
            sendRecognitionEmail()
            closeBanner()
        }
        findViewById<View>(R.id.recognition_banner_layout).findViewById<View>(R.id.banner_dismiss_button).setOnClickListener { closeBanner() }

        dispatcher = NorranexFormsDispatcher(this) { UniversalFragment() }

        val recognitionForm = Parcels.unwrap<RecognitionForm>(intent.getParcelableExtra(KEY_FORM))
        // Defaults to form mode on a first launch. On recreation it reads the Boolean that
        // onSaveInstanceState stored under the same key.
        val isFormChecked = savedInstanceState?.getBoolean(SELECTED_MODE_KEY, true) ?: true

        // On recreation with the config still in memory, only the radios are re-enabled and
        // restored fragments are kept. Otherwise, for example when appConfig is null after process
        // death, the config is loaded again.
        if (savedInstanceState != null && GlobalApplication.getInstance().appConfig != null) {
            setEnabledRadioGroup(true)
        } else {
            loadApp(recognitionForm.id)
        }

        // Retry repeats the load for the same form id after handleError has shown the empty state.
        findViewById<Button>(R.id.retry_btn_tab).setOnClickListener { loadApp(recognitionForm.id) }

        val checkedId = if (isFormChecked) R.id.form_recognition_radio_button_form else R.id.form_recognition_radio_button_pdf

        val radioGroup = findViewById<RadioGroup>(R.id.form_recognition_radio_group)
        radioGroup.check(checkedId)
        // The listener is attached after check(), so restoring the saved selection does not fire
        // changeContent and trigger a submit.
        radioGroup.setOnCheckedChangeListener { _, checkedId -> changeContent(isFormSelected(checkedId)) }

        val fab = findViewById<FloatingActionButton>(R.id.form_recognition_fab)
        // The save button is shown only when a form was passed in the intent.
        fab.setVisbility(recognitionForm != null)
        fab.setOnClickListener { saveFormToUser(recognitionForm) }
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        dispatcher = null
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        // Paired with onResumeFragments, so the app form manager routes form navigation here only
        // while this screen is in the foreground.
        GlobalApplication.getInstance().appFormManager.unregisterDispatcher()
        super.onPause()
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        dispatcher?.let { GlobalApplication.getInstance().appFormManager.registerDispatcher(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves whether the form option is checked, so onCreate can re-check the same option.
        outState.putSerializable(SELECTED_MODE_KEY, isFormSelected(findViewById<RadioGroup>(R.id.form_recognition_radio_group).checkedRadioButtonId))
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The radios stay disabled until the submission finishes. Success gives a report path: the PDF
     * pane is shown and the report loaded. On failure the form pane comes back and the error
     * message is shown in a toast.
     */
    override fun submit(universalForm: UniversalForm, value: SFormValue) {
        setEnabledRadioGroup(false)
        val loadText = getString(R.string.recognition_report_loading_message)
        showProgress(loadText)
        val submitSingle = RecognizedNorranexFormsSubmitter(universalForm, value).submit()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        val disposable = submitSingle.subscribe({
            hideProgress()
            setEnabledRadioGroup(true)
            findViewById<View>(R.id.app_content).setInvisibly(true)
            findViewById<View>(R.id.form_recognition_view_pdf).setInvisibly(false)
            showReport(it)
        }, {
            Timber.e(it)
            hideProgress()
            setEnabledRadioGroup(true)
            findViewById<View>(R.id.app_content).setInvisibly(false)
            findViewById<View>(R.id.form_recognition_view_pdf).setInvisibly(true)
            Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
        })
        compositeDisposable.add(disposable)
    }

    /**
     * Switching to the PDF submits the current form value every time, so the report follows the
     * latest edits. If there is no form fragment, no HasFormValue, no SFormValue or no first tab,
     * it returns without changing the view.
     */
    private fun changeContent(isFormSelected: Boolean) {
        if (!isFormSelected) {
            val formFragment = supportFragmentManager.findFragmentByTag(FORM_FRAGMENT_TAG) ?: return
            val hasFormValue = formFragment as? HasFormValue ?: return
            val formValue = hasFormValue.formValue as? SFormValue ?: return
            val tabs = GlobalApplication.getInstance().appConfig?.tabs
            // The first tab of the config is treated as the form, as in loadApp.
            val universalForm = tabs?.get(0) as Control? ?: return
            submit(universalForm as UniversalForm, formValue)
        } else {
            // Switching back to the form only swaps visibility. For example, true shows
            // app_content and hides the PDF pane.
            findViewById<View>(R.id.app_content).setInvisibly(!isFormSelected)
            findViewById<View>(R.id.form_recognition_view_pdf).setInvisibly(isFormSelected)
        }
    }

    private fun closeBanner() {
        // The delayed transition must start before the visibility change so that the banner
        // collapse is animated with BannerTransition.
        TransitionManager.beginDelayedTransition(findViewById<View>(R.id.form_recognition_main_layout) as ConstraintLayout, BannerTransition())
        findViewById<View>(R.id.recognition_banner_layout).setVisbility(false)
    }

    /**
     * Shows the empty state. When there is no network it shows the offline text, otherwise the
     * error's own message.
     */
    private fun handleError(error: Throwable) {
        Timber.e(error)
        findViewById<View>(R.id.empty_group).setVisbility(true)

        if (!Utils.isNetworkConnected()) {
            findViewById<TextView>(R.id.empty_text_tab).setText(R.string.you_are_offline)
        } else {
            findViewById<TextView>(R.id.empty_text_tab).text = error.message
        }
    }

    /**
     * Hides the loading and empty groups. Callers then choose which content pane to show.
     */
    private fun hideProgress() {
        findViewById<View>(R.id.load_group).setVisbility(false)
        findViewById<View>(R.id.empty_group).setVisbility(false)
    }

    private fun initToolbar() {
        setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }

    private fun isFormSelected(checkedId: Int): Boolean {
        return checkedId == R.id.form_recognition_radio_button_form
    }

    /**
     * The radios are disabled while loading, so that no submit starts before the form exists.
     */
    private fun loadApp(appId: Long) {
        val progressLine = getString(R.string.recognition_form_loading_message)
        showProgress(progressLine)
        setEnabledRadioGroup(false)
        val loadConfigSingle = loadConfig(appId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        val disposable = loadConfigSingle
                .subscribe({
                    hideProgress()
                    setEnabledRadioGroup(true)
                    findViewById<View>(R.id.app_content).setInvisibly(false)
                    findViewById<View>(R.id.form_recognition_view_pdf).setInvisibly(true)
                    // loadConfig has already stored the loaded config globally. Its first tab is
                    // opened as the form.
                    GlobalApplication.getInstance().appConfig?.let {
                        val control = it.tabs[0] as Control
                        openForm(control.controlId)
                    }
                }, {
                    hideProgress()
                    handleError(it)
                })

        compositeDisposable.add(disposable)
    }

    /**
     * Wraps the blocking loader in a Single. The loader fills GlobalApplication.appConfig as a
     * side effect, and that value is emitted. A null config throws inside the try and is emitted
     * as an error. The isDisposed checks skip emitting once the subscriber is gone.
     */
    private fun loadConfig(appId: Long): Single<Config> {
        return Single.create { emitter ->
            val loader = AppLoaderFactoryImpl().create(applicationContext, NewNorranexRequestor.getSharedInstance(),
                    AppLoadRequest(appId, 0))
            try {
                loader.load()
                val config = GlobalApplication.getInstance().appConfig!!
                if (!emitter.isDisposed) {
                    emitter.onSuccess(config)
                }
            } catch (e: Exception) {
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            }

        }
    }

    /**
     * Returns false when the tagged fragment is missing or does not implement
     * OnBackPressedListener.
     */
    private fun navigateBack(): Boolean {
        val onBackPressedListener = supportFragmentManager.findFragmentByTag(FORM_FRAGMENT_TAG) as? OnBackPressedListener
        return onBackPressedListener?.onBackPressed() ?: false
    }

    /**
     * Registers tab "0" and makes it the default before pushing, then pushes the control with a
     * new SFormValue for that id. The params carry the RecognizedFormPresenter class and the
     * control id.
     */
    private fun openForm(controlId: String) {
        val params = Bundle()
        params.putSerializable("presenter_class", RecognizedFormPresenter::class.java)
        params.putString("controlId", controlId)
        GlobalApplication.getInstance().appFormManager.addTab("0")
        GlobalApplication.getInstance().appFormManager.setDefaultTab("0")
        GlobalApplication.getInstance().appFormManager.pushForm(controlId, SFormValue(controlId), NavigationAction.DEFAULT, params)
    }

    /**
     * Anonymous users are sent to authentication with the form attached. Others get a dialog that
     * cannot be cancelled, so dismissing it through OK sets RESULT_OK and finishes the activity.
     */
    private fun saveFormToUser(recognitionForm: RecognitionForm) {
        val userInfo = NorranexFormsUserCredentialsProvider().userInfo
        if (userInfo.isAnonymous) {
            startActivity(AuthenticationActivity.intentFor(this, recognitionForm = recognitionForm))
        } else {
            AlertDialog.Builder(this)
                    .setTitle(R.string.recognition_dialogue_title)
                    .setMessage(R.string.recognition_dialogue_message)
                    .setPositiveButton(resources.getString(R.string.button_ok), null)
                    .setCancelable(false)
                    .setOnDismissListener {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    .create()
                    .show()
        }
    }

    /**
     * Only RadioButton children are toggled, and the group itself stays enabled. With no children
     * the range 0..-1 is empty.
     */
    private fun setEnabledRadioGroup(isEnabled: Boolean) {
        val radioGroup = findViewById<RadioGroup>(R.id.form_recognition_radio_group)
        for (index in 0..(radioGroup.childCount - 1)) {
            val view = radioGroup.getChildAt(index)
            if (view is RadioButton) {
                view.setEnabled(isEnabled)
            }
        }
    }

    /**
     * Both content panes are hidden during loading, so only the label and progress group are
     * visible.
     */
    private fun showProgress(loadText: String) {
        findViewById<TextView>(R.id.loader_label).text = loadText
        findViewById<View>(R.id.load_group).setVisbility(true)
        findViewById<View>(R.id.empty_group).setVisbility(false)
        findViewById<View>(R.id.app_content).setInvisibly(true)
        findViewById<View>(R.id.form_recognition_view_pdf).setInvisibly(true)
    }

    private fun showReport(reportPath: String) {
        // Replaces whatever fragment is in the PDF container with a viewer for the new report
        // path.
        replaceFragmentInActivity(PDFViewFragment.newInstance(reportPath), R.id.form_recognition_view_pdf)
    }

    companion object {
        /**
         * The tag used by changeContent and navigateBack to find the form fragment.
         */
        private const val FORM_FRAGMENT_TAG = "norranexFormsFragment"
        private const val SELECTED_MODE_KEY = "selected_mode_key"
        private const val KEY_FORM = "form_key"

        /**
         * The form is wrapped with Parceler under KEY_FORM, which onCreate unwraps.
         */
        fun intentFor(context: Context, form: RecognitionForm): Intent {
            val intent = Intent(context, RecognizedFormActivity::class.java)
            intent.putExtra(KEY_FORM, Parcels.wrap<RecognitionForm>(form))
            return intent
        }
    }
}

/**
 * Opens a mail app with the recognition message to the company address, for both recognition
 * screens.
 */
internal fun Activity.sendRecognitionEmail() {
    // ACTION_SENDTO with a bare mailto: URI limits matches to email apps. If none is installed,
    // the exception is logged and nothing opens.
    val emailIntent = Intent(Intent.ACTION_SENDTO)

    emailIntent.data = Uri.parse("mailto:")
    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(resources.getString(R.string.company_email)))
    emailIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.recognition_email_text))
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.recognition_email_subject))

    try {
        startActivity(emailIntent)
    } catch (e: ActivityNotFoundException) {
        Timber.e(e, "No email app available")
    }
}
