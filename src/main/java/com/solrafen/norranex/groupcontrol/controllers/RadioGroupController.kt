/*
 * Presents a set of radio inputs as one control whose value is an SRadioGroupValue. The
 * constructor builds a vertical RadioGroup inside a themed container, with one RadioView for each
 * RadioInput, keyed by its control id. setValue copies each item's checked flag onto the matching
 * button, and isApplyingValue silences the change callback while it does. User taps go through
 * radioItemChanged, which updates the matching item in the stored value and reports the whole
 * group value to the SViewListener.
 */
package com.solrafen.norranex.groupcontrol.controllers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import com.solrafen.norranex.config.controls.Control
import com.solrafen.norranex.config.controls.RadioInput
import com.solrafen.norranex.config.values.SRadioGroupValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.GObservable
import com.solrafen.norranex.groupcontrol.container.BaseViewContainer
import com.solrafen.norranex.groupcontrol.container.GViewContainer
import com.solrafen.norranex.groupcontrol.container.HorizontalContainer
import com.solrafen.norranex.groupcontrol.container.VerticalContainer
import com.solrafen.norranex.groupcontrol.simpleview.RadioView
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.groupcontrol.ui.ViewController
import com.solrafen.norranex.interfaces.SViewListener
import com.solrafen.norranex.presentation.util.setEnabling
import java.util.LinkedHashMap

class RadioGroupController : ViewController, GObservable, SViewListener {

    private val container: GViewContainer
    private val radioGroup: RadioGroup
    val fields: List<Control>
    /**
     * Keyed by each RadioInput's control id; setValue and radioItemChanged use these ids to match
     * buttons with value items.
     */
    private val buttons = LinkedHashMap<String, RadioView>()
    private var sViewListener: SViewListener? = null
    private var value: SRadioGroupValue? = null
    /**
     * True only while setValue is changing the buttons.
     */
    private var isApplyingValue = false

    override fun getView(): View? = container as? View

    // The group id shared by the radio inputs identifies this controller
    private lateinit var controlId: String
    override fun getControlId() = controlId

    /**
     * Fields that are not RadioInput are skipped. controlId takes the group id of each radio input
     * in turn, so the last one wins.
     */
    constructor(context: Context, fields: List<Control>, theme: GcTheme, label: String) {
        this.fields = fields
        radioGroup = RadioGroup(context)
        radioGroup.orientation = RadioGroup.VERTICAL
        for (control in fields) {
            if (control is RadioInput) {
                controlId = control.getGroupId()
                val radioButton = RadioView(context, control.getValue(), theme)
                // Captures the input's own control id, not the group id.
                radioButton.setOnCheckedChangeListener { buttonView, isChecked -> radioItemChanged(control.controlId, isChecked) }
                radioGroup.addView(radioButton, LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                buttons[control.controlId] = radioButton
            }
        }

        container = if (theme.isVerticalContainer) VerticalContainer(context, theme,
                BaseViewContainer(radioGroup)) else
            HorizontalContainer(context, theme,
                    BaseViewContainer(radioGroup))
        container.setLabel(label)
    }

    private fun radioItemChanged(id: String, isChecked: Boolean) {
        // Changes caused by setValue are not user input.
        if (isApplyingValue) return
        // If no item has this id, or no value is set yet, nothing is updated, but the listener is
        // still called.
        val item = value?.values?.firstOrNull { id == it.controlId }
        item?.isChecked = isChecked
        sViewListener?.onValueChanged(value)
    }

    override fun wantReceive(): Boolean {
        return true
    }

    override fun setValue(sValue: SValue) {
        val rgValue = sValue as SRadioGroupValue
        value = rgValue
        // Checked flags are read before any button is touched.
        val checked = rgValue.values!!.map { it.isChecked }
        // Clearing first leaves unchecked any button that has no entry in the new value. Setting
        // isChecked fires radioItemChanged, which ignores these changes while setValue runs.
        isApplyingValue = true
        try {
            radioGroup.clearCheck()
            for ((i, value) in rgValue.values!!.withIndex()) {
                // Items whose id has no button are skipped.
                val radioButton = buttons[value.controlId]
                radioButton?.isChecked = checked[i]
            }
        } finally {
            isApplyingValue = false
        }
        setEnabling(container as ViewGroup, value!!.isEnabled)
    }

    override fun onDestroy() {}
    override fun setSViewListener(listener: SViewListener) {
        sViewListener = listener
    }

    /**
     * Forwards this controller's own group value and ignores the argument.
     */
    override fun onValueChanged(sValue: SValue?) {
        sViewListener?.onValueChanged(value)
    }
}
