package com.solrafen.norranex.presentation.forms

import com.solrafen.norranex.presentation.recognition.SubmitListener

/**
 * A screen that hands its submit to the host instead of sending the form itself.
 */
interface HasSubmitListener {
    var submitListener: SubmitListener?
}
