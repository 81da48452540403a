package com.solrafen.norranex.presentation.forgotpassword

import com.solrafen.norranex.presentation.mvp.MVPPresenter
import com.solrafen.norranex.presentation.mvp.MVPView

/**
 * Asking the server to reset the password of an email address.
 */
interface ForgotPasswordContract {

    interface View : MVPView {
        fun setEmail(email: String?)

        /**
         * errorCode is the result of UserValidatorKt.validateEmail.
         */
        fun showInstructions(errorCode: Int)

        fun hideInstructions()

        fun setProgressIndicator(show: Boolean)

        fun showAll(show: Boolean)

        fun showNoNetworkError()

        fun showServerError()

        fun backToLoginScreen()

        fun hideKeyboard()
    }

    interface Presenter : MVPPresenter {
        fun onForgotPasswordClicked(email: String?)
    }
}
