/*
 * Hosts a single forms fragment and coordinates its loading overlay, back navigation and
 * trial-expiration dialog. onCreate either restores saved state or hands the launch extras to the
 * subclass's handleCreate, then builds a Dispatcher. The Dispatcher and the EventBus subscriptions
 * are attached only between onResumeFragments and onPause, so bus events arrive only while the
 * activity is in the foreground. The bus handlers switch the root layout between the progress
 * overlay and the form content. loadConfig wraps a blocking app load in an RxJava Single for
 * subclasses to subscribe to.
 */
package com.solrafen.norranex.presentation.forms

import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.leinardi.android.speeddial.SpeedDialOverlayLayout
import com.norranex.forms.R
import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.application.AppLoadRequest
import com.solrafen.norranex.application.AppLoaderFactoryImpl
import com.solrafen.norranex.application.BusMessages.NeedIapSubscription
import com.solrafen.norranex.application.BusMessages.NeedNorranexSubscription
import com.solrafen.norranex.application.BusMessages.ShowProgressBar
import com.solrafen.norranex.application.BusMessages.SubmitFinishedEvent
import com.solrafen.norranex.application.NorranexFormsAppModule
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.Config
import com.solrafen.norranex.config.controls.NorranexFrame
import com.solrafen.norranex.navigation.Dispatcher
import com.solrafen.norranex.network.NewNorranexRequestor
import com.solrafen.norranex.presentation.util.setupActionBar
import com.solrafen.norranex.presentation.util.visbility
import com.solrafen.norranex.ui.NorranexContext
import com.solrafen.norranex.ui.NorranexResources
import com.solrafen.norranex.ui.activities.OnBackPressedListener
import com.solrafen.norranex.utils.Utils

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import org.apache.commons.lang3.StringUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity

import timber.log.Timber

abstract class BaseFormsActivity : RxPermissionDispatcherActivity(), NorranexContext {
    /**
     * Created lazily on first use from the global app config's canvas settings and this activity's
     * resources, then kept current by onConfigurationChanged.
     */
    private val sResources: NorranexResources by lazy {
        NorranexResources(GlobalApplication.getInstance().appConfig?.canvasSettings, resources)
    }

    /**
     * onDestroy clears it with clear() rather than dispose(), so the container itself stays
     * usable.
     */
    protected var compositeDisposable = CompositeDisposable()
    private var dispatcher: Dispatcher? = null

    abstract fun handleCreate(extras: Bundle)
    abstract fun restoreState(state: Bundle?)
    abstract fun exitFromForm(onFinish: () -> Unit): AppExitBehaviour?

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        sResources.updateConfiguration(newConfig, resources.displayMetrics)
    }

    /**
     * Takes information about START_ACTIVITY_FOR_RESULT, if request code and result code is presented in requests bus.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.i("onActivityResult")
        try {
            val resultBundle = ActivityResultBus.getInstance().getData(requestCode)
            resultBundle?.apply {
                setResultCode(resultCode)
                setData(data)
            }
        } catch (e: Exception) {
            Timber.e(e, "OnActivityResult base activity")
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_form_layout)
        initToolbar()
        val hasSavedState = savedInstanceState != null
        // A fresh launch shows the "preparing" loader until a SubmitFinishedEvent hides it. A
        // restored activity skips the loader because its state comes back through restoreState.
        if (hasSavedState) hideProgress() else showProgress()
        if (hasSavedState) {
            savedInstanceState?.apply(::restoreState)
        } else {
            val bundle = intent.extras
            if (bundle != null) {
                // Tabs are reset before handleCreate so the new form does not start on top of a
                // previous form's tabs. A launch without extras does neither step.
                GlobalApplication.getInstance().appFormManager.resetTabs()
                handleCreate(bundle)
            }
        }

        // Built after state handling, and registered with the form manager only in
        // onResumeFragments. Each fragment it needs is produced by the lambda as a new
        // UniversalFragment.
        dispatcher = NorranexFormsDispatcher(this) {
            UniversalFragment()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Drops every subscription subclasses added, so loadConfig results cannot reach views
        // after the activity is gone.
        compositeDisposable.clear()
        dispatcher = null
    }

    override fun onResumeFragments() {
        super.onResumeFragments()

        dispatcher?.let {
            GlobalApplication.getInstance().appFormManager.registerDispatcher(it)
        }
        // Registration is paired with the unregister in onPause. A sticky SubmitFinishedEvent
        // posted while paused is delivered on this call.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        GlobalApplication.getInstance().appFormManager.unregisterDispatcher()

        super.onPause()
    }

    override fun isOrientationChanged(): Boolean {
        return sResources.isOrientationChanged
    }

    override fun getNorranexResources(): NorranexResources {
        return sResources
    }

    override fun getNorranexFrame(norranexFrame: NorranexFrame): NorranexFrame {
        return sResources.getNorranexFrame(norranexFrame)
    }

    override fun getFontSize(fontSize: Float): Float {
        return sResources.getFontSize(fontSize)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShowProgressBar) {
        // Hides every root child except the loader container, so the spinner and label appear
        // alone.
        setVisibility(false)

        val progressBar: ProgressBar = findViewById(R.id.loader_progress_bar)
        progressBar.visibility = View.VISIBLE
        if (StringUtils.isNotBlank(event.label)) {
            val label: TextView = findViewById(R.id.loader_label)
            label.visibility = View.VISIBLE
            label.text = event.label
        } else {
            findViewById<TextView>(R.id.loader_label).visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: SubmitFinishedEvent) {
        setVisibility(true)
        findViewById<ProgressBar>(R.id.loader_progress_bar).visbility = false
        findViewById<TextView>(R.id.loader_label).visbility = false
        findViewById<LinearLayout>(R.id.empty_view_tab).visbility = false
        findViewById<SpeedDialOverlayLayout>(R.id.form_overlay).visbility = false
        // The sticky event is removed once handled so that the next register call in
        // onResumeFragments does not replay it.
        EventBus.getDefault().removeStickyEvent(event)

        // Only a non-blank formId is forwarded to the fragment tagged "norranexFormsFragment". A
        // blank one still restores the views.
        if (StringUtils.isNotBlank(event.formId)) {
            val fragment = supportFragmentManager.findFragmentByTag("norranexFormsFragment") as UniversalFragment?
            fragment?.notifySubmitSuccessfullyFinished(event.formId)
        }
    }

    /** A submit stopped by the expired trial or a missing subscription (NorranexFormPresenterBase.startSubmit). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NeedNorranexSubscription) = showTrialExpirationDialog()

    /**
     * Shows the same trial-expiration dialog as the NeedNorranexSubscription handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NeedIapSubscription) = showTrialExpirationDialog()

    private fun initToolbar() {
        setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }

    override fun onBackPressed() {
        // navigateBack returns false when the fragment consumed the press. In that case nothing
        // else happens.
        if (navigateBack()) {
            val callback = {super.onBackPressed()}

            // With only one tab left, a fragment that implements CanBeExitApp decides the exit.
            // exitFromForm receives the default back action as onFinish. The method returns even
            // when exitFromForm returns null, leaving any further back handling to that callback.
            if (GlobalApplication.getInstance().appFormManager.currentTabSize == 1) {
                val fragment = supportFragmentManager.findFragmentByTag("norranexFormsFragment")
                val exitApp = fragment as? CanBeExitApp
                if (exitApp != null) {
                    exitFromForm(callback)?.let { exitApp.exitApp(it) }
                    return
                }
            }
            callback()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow goes through the same path as the hardware back button.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Returns true when no fragment carries the tag. A tagged fragment must implement
     * OnBackPressedListener, because the cast is unchecked.
     */
    private fun navigateBack(): Boolean {
        var result = true
        val manager = supportFragmentManager
        val fragment = manager.findFragmentByTag("norranexFormsFragment")
        if (fragment != null) {
            result = (fragment as OnBackPressedListener).onBackPressed()
        }

        return result
    }

    private fun setVisibility(visibility: Boolean) {
        // INVISIBLE, not GONE, keeps the hidden views' layout space, so the form does not reflow
        // when it is shown again.
        val viewVisibility = if (visibility) View.VISIBLE else View.INVISIBLE
        // The view whose id is R.id.loader is skipped so the progress indicator stays visible
        // while everything else is hidden.
        for (i in 0 until findViewById<CoordinatorLayout>(R.id.root_form_layout).childCount) {
            val view: View = findViewById<CoordinatorLayout>(R.id.root_form_layout).getChildAt(i)
            if (R.id.loader != view.id) {
                view.visibility = viewVisibility
            }
        }
    }

    /**
     * Shows the bar and label without hiding the form content; only the ShowProgressBar handler
     * also hides the other views.
     */
    fun showProgress(label: String = "We prepare your form") {
        findViewById<ProgressBar>(R.id.loader_progress_bar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.loader_label).apply {
            visibility = View.VISIBLE
            text = label
        }
    }

    fun hideProgress() {
        findViewById<ProgressBar>(R.id.loader_progress_bar).visibility = View.GONE
        findViewById<TextView>(R.id.loader_label).visibility = View.GONE
    }

    fun loadConfig(id: Long): Single<Config> {
        // Clears any error left on screen by handleError before a new load starts.
        if (findViewById<LinearLayout>(R.id.empty_view_tab).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.empty_view_tab).visibility = View.GONE
        }

        // The loader runs synchronously on whatever thread subscribes, so callers choose the
        // scheduler. The config is not returned by load() but read from the global app config
        // afterwards.
        return Single.create<Config> { subscriber ->
            val loader = AppLoaderFactoryImpl()
                    .create(
                            applicationContext,
                            NewNorranexRequestor.getSharedInstance(),
                            AppLoadRequest(id, 0)
                    )
            try {
                loader.load()
                // If the load left no config, the !! throws inside the try, and the Single fails
                // with that exception instead of emitting null.
                val config = GlobalApplication.getInstance().appConfig!!
                // Checks isDisposed before emitting so a subscriber cleared by onDestroy receives
                // nothing.
                if (!subscriber.isDisposed) {
                    subscriber.onSuccess(config)
                }
            } catch (e: Exception) {
                if (!subscriber.isDisposed) {
                    subscriber.onError(e)
                }
            }
        }
    }

    protected fun handleError(error: Throwable) {
        Timber.e(error)
        findViewById<LinearLayout>(R.id.empty_view_tab).visibility = View.VISIBLE
        // A lost connection takes precedence: the offline string is shown instead of the error's
        // message. A connected failure shows error.message, which may be null.
        if (!Utils.isConnected()) {
            findViewById<TextView>(R.id.empty_text_tab).setText(R.string.you_are_offline)
        } else {
            findViewById<TextView>(R.id.empty_text_tab).text = error.message
        }
    }

    fun checkTrial() {
        // Applies only when the app module is a NorranexFormsAppModule. For any other module type
        // the method returns without a check.
        val module = NorranexApplication.getInstance().appModule as? NorranexFormsAppModule ?: return
        if (module.isTrialAndExpired) {
            showTrialExpirationDialog()
        }
    }

    private fun showTrialExpirationDialog() {
        val spannableString = SpannableString(resources.getString(R.string.trial_expiration_message))
        // Linkify.ALL turns web addresses, emails and phone numbers in the message into spans.
        // They become clickable only once a LinkMovementMethod is set.
        Linkify.addLinks(spannableString, Linkify.ALL)
        val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.trial_expiration_title)
                .setMessage(spannableString)
                .setPositiveButton(resources.getString(R.string.button_ok), null)
                .create()
        // The message TextView is looked up only after show(), because it is read from the
        // displayed dialog.
        dialog.show()

        (dialog.findViewById<TextView>(android.R.id.message)).movementMethod = LinkMovementMethod.getInstance()
    }
}
