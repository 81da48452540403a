/*
 * Edits a table control on its own screen. When the control is an AbstractTableInput outside
 * preview, the menu offers Save plus optional Clear and Reset. Save validates the form and passes
 * its value in a bundle to popForm. The speed dial stays hidden here.
 */
package com.solrafen.norranex.presentation.forms.linear

import android.os.Bundle
import android.view.MenuItem

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.leinardi.android.speeddial.SpeedDialView
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.controls.AbstractTableInput
import com.solrafen.norranex.presentation.forms.NorranexFormsSubmitterFactory
import com.solrafen.norranex.submit.SubmitterFactory
import com.solrafen.norranex.ui.validation.ValidationResult
import com.solrafen.norranex.utils.Utils

class ItemTableScreen : NorranexFormPresenterBase() {
    override fun getSubmitterFactory(): SubmitterFactory {
        return NorranexFormsSubmitterFactory()
    }

    override fun getMenuItems(): List<CustomMenuItem>? {
        var menuItems: MutableList<CustomMenuItem> = mutableListOf()
        // Any other control, or preview mode, yields an empty list rather than null. Example:
        // clear hidden and reset shown gives items 103 then 104.
        if (formControl is AbstractTableInput && !isPreview) {
            val saveTitle: String = Utils.getLocalString("saveButton", "Save")
            menuItems += CustomMenuItem(103, saveTitle, null)

            val tableInput = formControl as AbstractTableInput
            if (tableInput.isShowClearButton) {
                val clearTitle: String = Utils.getLocalString("clearButton", "Clear")
                menuItems += CustomMenuItem(102, clearTitle, null)
            }
            if (tableInput.isShowResetButton) {
                val resetTitle: String = Utils.getLocalString("resetButton", "Reset")
                menuItems += CustomMenuItem(104, resetTitle, null)
            }
        }

        return menuItems
    }

    override fun SpeedDialView.addFabItems() {
        hide()
        // disable fab for this screen
        (layoutParams as CoordinatorLayout.LayoutParams).behavior = SpeedDialView.NoBehavior()

        requestLayout()
    }

    private fun formSave() {
        // The local copy lets the is-check smart-cast it.
        val formControl = formControl
        if (formControl is AbstractTableInput) {
            keyboardHide()
            val validationResult: ValidationResult = formValidate()
            // Status 0 means validation passed; the value travels under "formResult".
            if (validationResult.status == 0) {
                val result = Bundle()
                result.putSerializable("formResult", formValue)
                GlobalApplication.getInstance().appFormManager.popForm(result)
            } else {
                showValidationError(validationResult)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only id 103 is handled here; 102 and 104 go to the base class. For a non-table control,
        // save does nothing but still reports the item handled.
        return if (103 == item.itemId) {
            formSave()
            true
        } else super.onOptionsItemSelected(item)
    }
}
