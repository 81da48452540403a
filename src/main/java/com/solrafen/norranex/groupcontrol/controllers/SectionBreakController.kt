/*
 * Supplies a plain View filled with the theme's divider color as a separator; it holds no value,
 * so setValue and onDestroy do nothing.
 */
package com.solrafen.norranex.groupcontrol.controllers

import android.content.Context
import android.view.View
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.groupcontrol.ui.ViewController

class SectionBreakController(context: Context,
                             private val controlId: String,
                             theme: GcTheme
) : ViewController {

    private val view: View
    override fun getControlId() = controlId
    /**
     * Always returns the same divider view created in init.
     */
    override fun getView() = view

    init {
        view = View(context)
        view.setBackgroundColor(theme.dividerColor)
    }

    override fun setValue(sValue: SValue) {}
    override fun onDestroy() {}
}
