/*
 * Shows static text from label in the theme's primary text color. The id only identifies the
 * control. setValue reads nothing from the value except its enabled flag, so the text never
 * changes after construction.
 */
package com.solrafen.norranex.groupcontrol.controllers

import android.content.Context
import android.view.View
import android.widget.TextView

import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.groupcontrol.ui.ViewController

class LabelController(context: Context, private val id: String, theme: GcTheme, label: String) : ViewController {

    private val container: TextView = TextView(context).apply {
        setTextColor(theme.primaryTextColor)
        text = label
    }

    override fun getControlId(): String {
        return id
    }

    override fun getView(): View {
        return container
    }

    override fun onDestroy() {
        // not implemented
    }

    override fun setValue(value: SValue) {
        container.isEnabled = value.isEnabled
    }
}
