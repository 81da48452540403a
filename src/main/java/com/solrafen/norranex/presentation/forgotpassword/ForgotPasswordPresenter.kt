/*
 * Drives the password-reset flow for ForgotPasswordContract.View. When attached, it pre-fills the
 * view with the email it was constructed with. On a click it validates the email, checks
 * connectivity, logs an analytics event, and calls the forgotPassword API. Loading, success and
 * failure are reflected back through the view. All view calls go through a nullable cast, so they
 * are skipped while no matching view is attached.
 */
package com.solrafen.norranex.presentation.forgotpassword

import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.logger.Analytics
import com.solrafen.norranex.logger.event.ClickForgotPasswordEvent
import com.solrafen.norranex.logger.event.UserResettedPasswordEvent
import com.solrafen.norranex.presentation.mvp.BasePresenter
import com.solrafen.norranex.presentation.mvp.MVPView
import com.solrafen.norranex.presentation.util.validation.UserValidatorKt.validateEmail
import com.solrafen.norranex.utils.Utils

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class ForgotPasswordPresenter(compositeDisposable: CompositeDisposable, private val initEmail: String? = null) :
    BasePresenter(compositeDisposable), ForgotPasswordContract.Presenter {

    /**
     * Yields null when no view is attached or the attached view is not a
     * ForgotPasswordContract.View.
     */
    override val view get() = super.view as? ForgotPasswordContract.View

    private val api = ServerApiImpl()

    override fun onAttach(view: MVPView) {
        super.onAttach(view)
        (view as ForgotPasswordContract.View).setEmail(initEmail)
    }

    override fun onForgotPasswordClicked(email: String?) {
        // Keyboard and old field errors are cleared before validation, so a failed check shows
        // only the new code's message.
        view?.hideKeyboard()
        view?.hideInstructions()

        val code = validateEmail(email)
        // 1 means the email is valid
        if (code != 1) {
            view?.showInstructions(code)
            return
        }

        // all good
        if (!Utils.isConnected()) {
            this.view?.showNoNetworkError()
        } else {
            // Asserted non-null because validation returned 1 for this value.
            val checkedEmail = email!!
            // Analytics
            val clickForgotPasswordEvent = ClickForgotPasswordEvent()
            clickForgotPasswordEvent.putEmail(checkedEmail)
            Analytics.logEvent(clickForgotPasswordEvent)

            showLoading()
            // subscribeOn applies to the source regardless of its position, so the request runs on
            // the IO scheduler while its callbacks run on the main thread.
            compositeDisposable.add(doServerApiCall(checkedEmail)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    success()
                }) {
                    error(it)
                })
        }
    }

    /**
     * Public and separate from the click handler so the Completable source can be swapped without
     * touching the flow.
     */
    fun doServerApiCall(email: String): Completable {
        return api.forgotPassword(email)
    }

    /**
     * Restores the form and hides progress so the user can retry after the server-error snackbar.
     */
    private fun error(e: Throwable) {
        Timber.e(e)
        view?.let {
            it.setProgressIndicator(false)
            it.showAll(true)
            it.showServerError()
        }
    }

    private fun showLoading() {
        view?.let {
            it.setProgressIndicator(true)
            it.showAll(false)
        }
    }

    private fun success() {
        // The success event is logged even if no view is attached anymore.
        Analytics.logEvent(UserResettedPasswordEvent())
        view?.let {
            it.setProgressIndicator(false)
            // The form is not made visible again, since the screen is left.
            it.backToLoginScreen()
        }
    }
}
