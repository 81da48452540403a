package com.solrafen.norranex.presentation.authentication

/**
 * Moves between the sign-in screens; implemented by the activity that hosts them.
 */
interface AuthenticationRouter {
    fun openSignInScreen()

    fun openSignUpScreen()

    fun openForgotScreen(email: String?)

    fun backToLoginScreen()

    fun openHomeScreen()
}
