/*
 * Splits email sign-in into a view driven by the presenter and a presenter fed by the view's two
 * clicks, both of which take nullable text. Validation failures reach showInstructions as a bit
 * mask. Network, API and unknown failures each have their own view method.
 */
package com.solrafen.norranex.presentation.login

import com.solrafen.norranex.presentation.mvp.MVPPresenter
import com.solrafen.norranex.presentation.mvp.MVPView

/**
 * Signing in with email and password.
 */
interface LoginContract {

    interface View : MVPView {
        /**
         * errors is the bit mask of UserValidatorKt.validateUserCredentialsLogin.
         */
        fun showInstructions(errors: Int)

        fun hideInstructions()

        fun setProgressIndicator(show: Boolean)

        fun showAll(show: Boolean)

        fun returnResult()

        fun showApiError(msg: String)

        fun showNoNetworkError()

        fun showUnknownError()

        fun openForgotScreen(email: String?)

        fun hideKeyboard()
    }

    interface Presenter : MVPPresenter {
        fun onLoginClicked(email: String?, password: String?)

        fun onForgotPasswordClicked(email: String?)
    }
}
