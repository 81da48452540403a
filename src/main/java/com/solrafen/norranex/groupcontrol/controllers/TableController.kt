/*
 * Summarizes a table input as an item count and opens separate screens to edit its rows. A tap on
 * the row or on its arrow opens the list screen when rows exist, and an empty add form otherwise.
 * Both screens go through the app form manager, keyed by this control's id. onResult then appends
 * one row or replaces all rows, depending on which action returned, notifies the SViewListener and
 * refreshes the summary. setValue stores the value, refreshes the summary and enables or disables
 * the container.
 */
package com.solrafen.norranex.groupcontrol.controllers

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.norranex.forms.R
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.controls.MultilineEntryInput
import com.solrafen.norranex.config.values.SFormValue
import com.solrafen.norranex.config.values.STableInputValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.GObservable
import com.solrafen.norranex.groupcontrol.container.BaseViewContainer
import com.solrafen.norranex.groupcontrol.container.GViewContainer
import com.solrafen.norranex.groupcontrol.container.HorizontalContainer
import com.solrafen.norranex.groupcontrol.screens.TableScreen
import com.solrafen.norranex.groupcontrol.simpleview.StateListTextView
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.groupcontrol.ui.MultiScreenGroupControl
import com.solrafen.norranex.groupcontrol.ui.ScreenResult
import com.solrafen.norranex.groupcontrol.ui.ViewController
import com.solrafen.norranex.interfaces.SViewListener
import com.solrafen.norranex.navigation.NavigationAction
import com.solrafen.norranex.presentation.forms.linear.ItemTableScreen
import com.solrafen.norranex.presentation.util.setEnabling
import com.solrafen.norranex.ui.validation.CompoundValidation
import com.solrafen.norranex.ui.validation.ValidationResult
import com.solrafen.norranex.ui.validation.ValidationsFactory

class TableController(
        context: Context,
        control: MultilineEntryInput,
        theme: GcTheme,
        private val label: String
) : ViewController, MultiScreenGroupControl, View.OnClickListener, GObservable {

    private val container: GViewContainer
    /**
     * Its text color follows the required state set by refreshSummary; see the ColorStateList in
     * init.
     */
    private val summary: StateListTextView
    private var sViewListener: SViewListener? = null
    private var value: STableInputValue? = null
    private val validation = CompoundValidation()
    override fun getView(): View? = container as? View
    private val controlId: String
    override fun getControlId() = controlId

    /**
     * With no value set yet, a tap does nothing.
     */
    override fun onClick(v: View?) {
        value?.apply {
            if (size() > 0) openList() else openDetails()
        }
    }

    private fun openList() {
        val value = SFormValue(controlId)
        val bundle = Bundle()
        bundle.putSerializable("presenter_class", TableScreen::class.java)
        bundle.putString("controlId", controlId)
        bundle.putString("title_key", label)
        // The list screen gets a clone of the current value; the stored value is rebuilt from the
        // returned rows in onResult.
        bundle.putSerializable("control_value_key", this.value?.clone(controlId))
        GlobalApplication.getInstance().appFormManager.pushFormForResult(controlId, value, NavigationAction.ENTER_TABLE_LIST, bundle)
    }

    private fun openDetails() {
        val bundle = Bundle()
        bundle.putSerializable("presenter_class", ItemTableScreen::class.java)
        bundle.putString("controlId", controlId)
        bundle.putString("title_key", label)
        bundle.putInt("position_key", -1)
        GlobalApplication.getInstance().appFormManager
                .pushFormForResult(controlId, SFormValue(controlId), NavigationAction.ENTER_TABLE_ADD_FORM, bundle)
    }

    override fun onDestroy() {}

    override fun onResult(result: ScreenResult) {
        // The returning action tells which screen answered, so it decides whether the result holds
        // a single row or a whole table.
        when (result.resultAction) {
            NavigationAction.ENTER_TABLE_ADD_FORM -> {
                val formResult = result.bundle.getSerializable("formResult") as SFormValue
                // Appends the returned row after the existing ones.
                value?.add(formResult)
                sViewListener?.onValueChanged(value)
            }
            NavigationAction.ENTER_TABLE_LIST -> {
                val tableResult = result.bundle.getSerializable("formResult") as STableInputValue
                // Replaces every row with the rows returned by the list screen, keeping the same
                // value object.
                value?.clear()
                tableResult.rows.forEach { value?.add(it) }
                sViewListener?.onValueChanged(value)
            }
            else -> return
        }
        // Other actions return before this point, so the summary stays unchanged.
        refreshSummary()
    }

    /**
     * Sets the required state from validation first; the text changes only when a value is
     * present. For example, 0 rows shows an empty string, 1 row shows "1 item" and 3 rows show "3
     * items".
     */
    private fun refreshSummary() {
        summary.setRequired(validation.validate(value) != ValidationResult.OK)
        value?.apply {
            summary.text = when (rows.size) {
                0 -> ""
                1 -> "1 item"
                else -> "${value?.rows?.size} items"
            }
        }
    }

    override fun setSViewListener(listener: SViewListener) {
        sViewListener = listener
    }

    override fun setValue(sValue: SValue) {
        value = sValue as STableInputValue?
        refreshSummary()
        setEnabling(container as ViewGroup, value!!.isEnabled)
    }

    /**
     * validation is declared above this block, so it already exists when the required rule is
     * added.
     */
    init {
        controlId = control.controlId
        if (control.isRequired) validation.add(ValidationsFactory.empty())

        summary = StateListTextView(context)
        summary.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        // ColorStateList uses the first state set that matches, and the wild card matches
        // everything, so the required state must come first. Required summaries show the error
        // color and all others the primary color.
        val attrs = arrayOf(intArrayOf(R.attr.state_required), StateSet.WILD_CARD)
        summary.setTextColor(ColorStateList(
                attrs, intArrayOf(theme.errorTextColor, theme.primaryTextColor)))

        val contentView = BaseViewContainer(
                summary,
                height = context.resources.getDimensionPixelSize(R.dimen.group_control_content_height))

        // This control always uses the horizontal container, whatever the theme says.
        val container = HorizontalContainer(context, theme, contentView)
        container.setLabel(label)
        container.setArrow()
        container.setOnArrowClickListener(this)
        // Taps on the whole row and on the arrow both reach onClick.
        container.setOnClickListener(this)
        this.container = container
    }
}
