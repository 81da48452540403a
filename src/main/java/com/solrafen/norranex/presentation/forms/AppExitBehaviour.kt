package com.solrafen.norranex.presentation.forms

import com.solrafen.norranex.config.values.SFormValue

/**
 * The ways the host activity leaves a form: without keeping the entered value, keeping it, or
 * quietly when there is nothing to keep.
 */
interface AppExitBehaviour {
    fun exit(formValue: SFormValue)

    fun exitAndSave(formValue: SFormValue)

    fun quietExit()
}
