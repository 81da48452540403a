package com.solrafen.norranex.presentation.recognition

import com.solrafen.norranex.config.values.SFormValue
import com.solrafen.norranex.config.controls.UniversalForm

/**
 * A host that submits the form value a screen hands it.
 */
interface SubmitListener {
    fun submit(universalForm: UniversalForm, value: SFormValue)
}
