/*
 * Drives the sign-in screen: clicks log analytics where relevant and ask the view to open a flow,
 * while Facebook and Google SDK results become a provider access token, which is exchanged with
 * the server for a user, mapped to login info and stored. Each exchange runs on the io scheduler,
 * reports on the main thread, and is added to the shared composite disposable. The view is read
 * fresh on every call and cast to the contract view, so view calls are skipped when none is
 * attached.
 */
package com.solrafen.norranex.presentation.authentication

import android.content.Intent
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.solrafen.norranex.application.UserCredentialsProvider
import com.solrafen.norranex.config.UserLoginInfo
import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.datalayer.remote.requests.OAuthSignupRequest
import com.solrafen.norranex.logger.Analytics
import com.solrafen.norranex.logger.event.ClickSignInWithFacebookEvent
import com.solrafen.norranex.logger.event.ClickSignInWithGoogleEvent
import com.solrafen.norranex.logger.event.UserLoggedWithFacebookEvent
import com.solrafen.norranex.logger.event.UserLoggedWithGoogleEvent
import com.solrafen.norranex.network.exceptions.NorranexApiException
import com.solrafen.norranex.network.responses.NorranexUser
import com.solrafen.norranex.presentation.mvp.BasePresenter
import com.solrafen.norranex.utils.UserLoginInfoUtils
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class AuthenticationPresenter(
    compositeDisposable: CompositeDisposable,
    private var provider: UserCredentialsProvider
) : BasePresenter(compositeDisposable), AuthenticationContract.Presenter {

    private val api = ServerApiImpl()

    /**
     * Both provider chains pass the server user through UserLoginInfoUtils.from, so Facebook and
     * Google sign-ins store the same shape of login info.
     */
    class UserLoginInfoTransformer : SingleTransformer<NorranexUser, UserLoginInfo> {
        override fun apply(user: Single<NorranexUser>): Single<UserLoginInfo> {
            return user.map { UserLoginInfoUtils.from(it) }
        }
    }

    override fun onSignInWithFacebookClicked() {
        Timber.i("onSignInWithFacebookClicked")
        Analytics.logEvent(ClickSignInWithFacebookEvent())
        (view as AuthenticationContract.View?)?.openFacebookSignIn()
    }

    override fun onSignInWithGoogleClicked() {
        Timber.i("onSignInWithGoogleClicked")
        Analytics.logEvent(ClickSignInWithGoogleEvent())
        (view as AuthenticationContract.View?)?.openGoogleSignIn()
    }

    override fun onSingInClicked() {
        (view as AuthenticationContract.View?)?.openSignInScreen()
    }

    override fun onSingUpClicked() {
        (view as AuthenticationContract.View?)?.openSignUpScreen()
    }

    override fun handleSignInWithFacebookResult(result: LoginResult?) {
        // A null result, access token or token string goes to the OAuth alert with no throwable
        // and returns before showLoading, so no server call is made.
        val accessToken = result?.accessToken?.token ?: run { handleOauthError(null); return }
        Timber.d("success facebook")
        // Progress goes on and the form is hidden before subscribing; login turns progress off on
        // success and error restores the form on failure.
        showLoading()
        compositeDisposable.add(
            doServerApiOAuthSignUpCall(accessToken, OAuthSignupRequest.ProviderType.FACEBOOK)
                .compose(UserLoginInfoTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { loginInfo ->
                        Analytics.logEvent(UserLoggedWithFacebookEvent())
                        login(loginInfo)
                    },
                    ::error
                )
        )
    }

    override fun errorFacebookSignIn(e: Throwable) {
        handleOauthError(e)
    }

    override fun cancelFacebookSignIn() {
        Timber.d("cancel facebook")
    }

    override fun handleSignInWithGoogleResult(intent: Intent?) {
        Timber.d("handleSignInWithGoogleResult")
        val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
        // A failed task sends its exception to the alert. getResult can still throw ApiException,
        // and the null assertion turns a missing account into an exception; both are caught and
        // return before showLoading.
        if (!task.isSuccessful) handleOauthError(task.exception) else {
            val account = try {
                task.getResult(ApiException::class.java)!!
            } catch (t: Throwable) {
                handleOauthError(t)
                return
            }
            showLoading()
            Timber.d("GoogleSignInAccount: ${account.email}")
            // Google needs two steps: the account is first turned into an access token through the
            // view, then flatMap sends that token to the server, and a failure in either step
            // reaches error.
            compositeDisposable.add(
                loadGoogleAccessToken(account)
                    .flatMap { doServerApiOAuthSignUpCall(it, OAuthSignupRequest.ProviderType.GOOGLE) }
                    .compose(UserLoginInfoTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { loginInfo ->
                            Analytics.logEvent(UserLoggedWithGoogleEvent())
                            login(loginInfo)
                        },
                        ::error
                    )
            )
        }
    }

    private fun loadGoogleAccessToken(account: GoogleSignInAccount): Single<String> {
        // Single.create defers the view call until subscription, so with subscribeOn(io) the token
        // lookup runs off the main thread. A null account, a detached view or a null token each
        // raise an exception through the null assertions, and tryOnError reports it without
        // throwing if the chain was already disposed.
        return Single.create { emitter ->
            try {
                val token: String? = (view as AuthenticationContract.View?)?.getGoogleAccessToken(account.account!!, "oauth2:email profile")
                emitter.onSuccess(token!!)
            } catch (e: Exception) {
                emitter.tryOnError(e)
            }
        }
    }

    private fun doServerApiOAuthSignUpCall(
        token: String,
        providerType: OAuthSignupRequest.ProviderType
    ): Single<NorranexUser> {
        return api.oAuthSignup(token, providerType)
    }

    private fun login(info: UserLoginInfo) {
        // The login info is stored before the view is touched, so it is kept even when no view is
        // attached.
        provider.storeUserInfo(info)
        (view as AuthenticationContract.View?)?.apply {
            setProgressIndicator(false)
            returnResult()
        }
    }

    private fun showLoading() {
        (view as AuthenticationContract.View?)?.apply {
            setProgressIndicator(true)
            showAll(false)
        }
    }

    private fun error(e: Throwable) {
        Timber.e(e)
        (view as AuthenticationContract.View?)?.apply {
            setProgressIndicator(false)
            showAll(true)
            val errorMessage = e.message
            // The server's message is shown only for a NorranexApiException that has a message.
            // Every other failure gets the generic error.
            if (e is NorranexApiException && errorMessage != null) showApiError(errorMessage) else showUnknownError()
        }
    }

    /**
     * Unlike error, this leaves progress and form visibility unchanged; the sign-in handlers call
     * it before showLoading has run.
     */
    private fun handleOauthError(e: Throwable?) {
        Timber.e(e)
        (view as AuthenticationContract.View?)?.showOauthErrorAlert()
    }
}
