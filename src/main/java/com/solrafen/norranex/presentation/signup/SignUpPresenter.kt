/*
 * Runs a sign-up attempt from the click to the result. Each click hides the keyboard and old field
 * errors, then validates. Failed fields go back to the view, and an offline device gets the
 * network error. Otherwise the request runs on the io scheduler and its result is delivered on the
 * main thread. Success stores the returned login info and opens the home screen; failure shows the
 * form again with a message.
 */
package com.solrafen.norranex.presentation.signup

import com.solrafen.norranex.application.UserCredentialsProvider
import com.solrafen.norranex.config.UserLoginInfo
import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.logger.Analytics
import com.solrafen.norranex.logger.event.ClickSignUpWithEmailEvent
import com.solrafen.norranex.network.exceptions.NorranexApiException
import com.solrafen.norranex.presentation.login.LoginPresenter
import com.solrafen.norranex.presentation.mvp.BasePresenter
import com.solrafen.norranex.presentation.util.validation.UserValidatorKt.validateUserCredentialsSignUp
import com.solrafen.norranex.utils.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class SignUpPresenter(compositeDisposable: CompositeDisposable, private var provider: UserCredentialsProvider)
    : BasePresenter(compositeDisposable), SignUpContract.Presenter {

    private val api = ServerApiImpl()

    override fun onSignUpClicked(email: String?, password: String?) {
        (view as? SignUpContract.View)?.hideKeyboard()
        (view as? SignUpContract.View)?.hideInstructions()

        // 1 means both fields passed; anything else is the bit mask showInstructions decodes.
        val code = validateUserCredentialsSignUp(email, password)
        // Validation runs before the connectivity check, so an offline user with a bad address
        // sees the field errors first.
        if (code != 1) {
            (view as? SignUpContract.View)?.showInstructions(code)
        } else if (!Utils.isConnected()) {
            (view as? SignUpContract.View)?.showNoNetworkError()
        } else {
            Analytics.logEvent(ClickSignUpWithEmailEvent())
            showLoading()
            // The non-null assertions throw before any request is made if a field is null. Adding
            // the subscription to compositeDisposable ties it to the disposable the presenter was
            // built with.
            compositeDisposable.add(api.signUp(email!!, password!!)
                .compose(LoginPresenter.UserLoginInfoTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::login, this::error))
        }
    }

    private fun showLoading() {
        (view as? SignUpContract.View)?.setProgressIndicator(true)
        (view as? SignUpContract.View)?.showAll(false)
    }

    private fun error(e: Throwable) {
        Timber.e(e)
        (view as? SignUpContract.View)?.setProgressIndicator(false)
        (view as? SignUpContract.View)?.showAll(true)
        val msg = e.message
        // Only an API exception that carries a message shows that message; any other failure, or
        // an API exception without a message, gets the generic server error.
        if (e is NorranexApiException && msg != null) {
            (view as? SignUpContract.View)?.showApiError(msg)
        } else {
            (view as? SignUpContract.View)?.showUnknownError()
        }
    }

    /**
     * The new account is signed in at once: its credentials are stored before the home screen
     * opens.
     */
    private fun login(userLoginInfo: UserLoginInfo) {
        provider.storeUserInfo(userLoginInfo)
        (view as? SignUpContract.View)?.setProgressIndicator(false)
        (view as? SignUpContract.View)?.returnResult()
    }
}
