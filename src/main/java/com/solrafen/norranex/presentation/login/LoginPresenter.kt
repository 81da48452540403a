/*
 * Validates the login input, signs in through ServerApiImpl and tells the LoginContract.View what
 * to show at each step. onLoginClicked checks the fields, then connectivity, and only then starts
 * the request on the io scheduler. The result arrives on the main thread at login, which stores
 * the UserLoginInfo and hands over to the view, or at error, which restores the form and shows a
 * message. Every view call goes through as?, so it is skipped when the view is null or is not a
 * LoginContract.View.
 */
package com.solrafen.norranex.presentation.login

import com.solrafen.norranex.application.UserCredentialsProvider
import com.solrafen.norranex.config.UserLoginInfo
import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.logger.Analytics
import com.solrafen.norranex.logger.event.ClickSignInWithEmailEvent
import com.solrafen.norranex.logger.event.UserLoggedWithEmailEvent
import com.solrafen.norranex.network.exceptions.NorranexApiException
import com.solrafen.norranex.network.responses.NorranexUser
import com.solrafen.norranex.presentation.mvp.BasePresenter
import com.solrafen.norranex.presentation.util.validation.UserValidatorKt.validateEmail
import com.solrafen.norranex.presentation.util.validation.UserValidatorKt.validateUserCredentialsLogin
import com.solrafen.norranex.utils.UserLoginInfoUtils
import com.solrafen.norranex.utils.Utils
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class LoginPresenter (compositeDisposable : CompositeDisposable, private var provider: UserCredentialsProvider)
    : BasePresenter(compositeDisposable), LoginContract.Presenter {

    private val api = ServerApiImpl()

    override fun onLoginClicked(email: String?, password: String?) {
        (view as? LoginContract.View)?.hideKeyboard()
        (view as? LoginContract.View)?.hideInstructions()

        // Any code other than 1 is the bit mask that showInstructions turns into field hints.
        val code = validateUserCredentialsLogin(email, password)

        // 1 means the credentials passed validation
        if (code != 1) {
            (view as? LoginContract.View)?.showInstructions(code)
        }
        else if (!Utils.isConnected()) {
            (view as? LoginContract.View)?.showNoNetworkError()
        } else {
            Analytics.logEvent(ClickSignInWithEmailEvent())
            showLoading()
            // The !! assumes that a code of 1 means both values are non-null. The transformer
            // turns the user into UserLoginInfo. observeOn moves login and error to the main
            // thread so they can touch the view, and the subscription is held in
            // compositeDisposable.
            val loginDisposable = api.signIn(email!!, password!!).compose(UserLoginInfoTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::login, this::error)
            compositeDisposable.add(loginDisposable)
        }
    }

    override fun onForgotPasswordClicked(email: String?) {
        val code = validateEmail(email)
        // An address that fails validation, for example "abc", is replaced by null instead of
        // being passed to the forgot screen.
        val correctEmail = if (1 == code) email else null

        (view as? LoginContract.View)?.hideKeyboard()
        (view as? LoginContract.View)?.openForgotScreen(correctEmail)
    }

    private fun showLoading() {
        (view as? LoginContract.View)?.setProgressIndicator(true)
        (view as? LoginContract.View)?.showAll(false)
    }

    private fun error(e: Throwable) {
        Timber.e(e)
        (view as? LoginContract.View)?.setProgressIndicator(false)
        (view as? LoginContract.View)?.showAll(true)
        val msg = e.message

        // Only an API exception that carries a message shows its own text. Any other error, or one
        // without a message, shows the generic server error.
        if (e is NorranexApiException && msg != null) {
            (view as? LoginContract.View)?.showApiError(msg)
        } else {
            (view as? LoginContract.View)?.showUnknownError()
        }
    }

    private fun login(userLoginInfo: UserLoginInfo) {
        Analytics.logEvent(UserLoggedWithEmailEvent())
        // Stored before returnResult, so the user info is in place when the view navigates away.
        provider.storeUserInfo(userLoginInfo)
        (view as? LoginContract.View)?.setProgressIndicator(false)
        (view as? LoginContract.View)?.returnResult()
    }

    class UserLoginInfoTransformer : SingleTransformer<NorranexUser, UserLoginInfo> {
        override fun apply(upstream: Single<NorranexUser>): Single<UserLoginInfo> {
            return upstream.map {UserLoginInfoUtils.from(it)}
        }
    }
}
