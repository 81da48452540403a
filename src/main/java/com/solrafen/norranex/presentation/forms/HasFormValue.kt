package com.solrafen.norranex.presentation.forms

import com.solrafen.norranex.config.values.SFormValue

/**
 * A screen that holds the value of the form it shows.
 */
interface HasFormValue {
    var formValue: SFormValue?
}
