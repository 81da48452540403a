package com.solrafen.norranex.presentation.settings

import android.content.Context
import android.preference.DialogPreference
import android.util.AttributeSet

/**
 * The "restore default style" entry of res/xml/form_preferences: a confirmation dialog that stores
 * nothing. Its positive button hands `true` to the change listener, which is where SettingsFragment
 * restores the default form style.
 */
class ResetStylePreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    DialogPreference(context, attrs) {

    override fun onDialogClosed(positiveResult: Boolean) {
        super.onDialogClosed(positiveResult)
        if (positiveResult) {
            callChangeListener(true)
        }
    }
}
