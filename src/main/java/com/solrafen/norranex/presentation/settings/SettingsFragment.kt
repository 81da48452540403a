/*
 * Shows the group-control preferences from form_preferences, stored in the
 * "group_control_settings" file, and can reset them. Only the default-style preference gets this
 * listener. When that preference reports true, every stored value is cleared, the XML defaults are
 * applied again, and the screen is rebuilt so the widgets show the restored values.
 */
package com.solrafen.norranex.presentation.settings

import android.content.Context
import android.os.Bundle
import android.preference.DialogPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager

import com.norranex.forms.R

class SettingsFragment : PreferenceFragment(), Preference.OnPreferenceChangeListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before addPreferencesFromResource, so the preferences read and write this
        // file instead of the default one.
        preferenceManager.sharedPreferencesName = "group_control_settings"
        createScreen()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        if (preference.key == getString(R.string.key_settings_default_style)) {
            // Returning true lets the new value be saved; returning false, for a declined reset,
            // discards it.
            return if (newValue as Boolean) {
                restoreDefaultSettings()
                true
            } else {
                false
            }
        }
        return false
    }

    private fun createScreen() {
        addPreferencesFromResource(R.xml.form_preferences)

        val resetPref = preferenceScreen.findPreference(getString(R.string.key_settings_default_style)) as DialogPreference
        resetPref.onPreferenceChangeListener = this
    }

    private fun restoreDefaultSettings() {
        val editor = preferenceManager.sharedPreferences.edit()
        editor.clear()

        PreferenceManager.setDefaultValues(activity, "group_control_settings", Context.MODE_PRIVATE, R.xml.form_preferences, false)
        editor.apply()

        // The old hierarchy is emptied and detached before createScreen inflates it again, so the
        // rebuilt widgets read the reset values.
        preferenceScreen.removeAll()
        preferenceScreen = null

        createScreen()
    }
}
