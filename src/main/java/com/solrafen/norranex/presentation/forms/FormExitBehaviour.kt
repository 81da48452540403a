package com.solrafen.norranex.presentation.forms

/**
 * The answers to the dialog asking whether to keep the data entered in a form.
 */
interface FormExitBehaviour {
    fun saveAndExit()

    fun exit()
}
