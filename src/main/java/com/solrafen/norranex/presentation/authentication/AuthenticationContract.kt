/*
 * Pairs the sign-in start screen's view with its presenter. The view reports four clicks, and the
 * presenter answers by telling the view to open a provider or screen, show progress or an error,
 * or return a result. Facebook outcomes come back through separate success, error and cancel
 * calls, and the Google outcome comes back as an Intent. Both the LoginResult and that Intent may
 * be null.
 */
package com.solrafen.norranex.presentation.authentication

import android.accounts.Account
import android.content.Intent

import com.facebook.login.LoginResult
import com.solrafen.norranex.presentation.mvp.MVPPresenter
import com.solrafen.norranex.presentation.mvp.MVPView

/**
 * The start screen of sign-in: email, Google and Facebook.
 */
interface AuthenticationContract {

    interface View : MVPView {
        fun openFacebookSignIn()

        fun openGoogleSignIn()

        fun openSignInScreen()

        fun openSignUpScreen()

        fun returnResult()

        fun setProgressIndicator(active: Boolean)

        fun showAll(visible: Boolean)

        fun showApiError(msg: String)

        fun showOauthErrorAlert()

        fun showUnknownError()

        /**
         * Blocks on the network: call it off the main thread.
         */
        fun getGoogleAccessToken(account: Account, scope: String): String
    }

    interface Presenter : MVPPresenter {
        fun onSignInWithFacebookClicked()

        fun onSignInWithGoogleClicked()

        fun onSingInClicked()

        fun onSingUpClicked()

        fun handleSignInWithFacebookResult(result: LoginResult?)

        fun errorFacebookSignIn(e: Throwable)

        fun cancelFacebookSignIn()

        fun handleSignInWithGoogleResult(intent: Intent?)
    }
}
