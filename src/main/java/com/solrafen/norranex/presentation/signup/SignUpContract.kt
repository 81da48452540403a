/*
 * Ties the sign-up screen to its presenter. The presenter gets the raw field texts through
 * onSignUpClicked. It answers by calling the View methods for field errors, progress, network and
 * server errors, and navigation.
 */
package com.solrafen.norranex.presentation.signup

import com.solrafen.norranex.presentation.mvp.MVPPresenter
import com.solrafen.norranex.presentation.mvp.MVPView

/**
 * Creating an account with email and password.
 */
interface SignUpContract {

    interface View : MVPView {
        /**
         * errors is the bit mask of UserValidatorKt.validateUserCredentialsSignUp.
         */
        fun showInstructions(errors: Int)

        fun hideInstructions()

        fun setProgressIndicator(show: Boolean)

        fun showAll(show: Boolean)

        fun returnResult()

        fun showApiError(msg: String)

        fun showNoNetworkError()

        fun showUnknownError()

        fun hideKeyboard()
    }

    interface Presenter : MVPPresenter {
        fun onSignUpClicked(email: String?, password: String?)
    }
}
