package com.solrafen.norranex.presentation.forms

/**
 * A screen asked before the last form of the app is left; it decides which way of
 * [AppExitBehaviour] is taken.
 */
interface CanBeExitApp {
    fun exitApp(behaviour: AppExitBehaviour)
}
