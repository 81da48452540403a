/*
 * A numeric text field controller built on EditableTextInputController, with a keyboard for signed
 * decimal numbers and an optional maximum check. setValue writes an SNumericValue into the field
 * and applies its enabled and visible flags. Each edit is parsed back into that same value object,
 * and a change notification is posted. The posted runnable passes the current value to the
 * listener.
 */
package com.solrafen.norranex.groupcontrol.controllers

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import com.solrafen.norranex.config.controls.TextInput
import com.solrafen.norranex.config.values.SNumericValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.config.values.mapper.NumericValueMapper
import com.solrafen.norranex.groupcontrol.theme.GcSettings
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.presentation.util.setEnabling
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.ui.validation.ValidationResult
import com.solrafen.norranex.ui.validation.ValidationsFactory

import java.lang.ref.WeakReference
import java.math.BigDecimal

class NumberInputController(
        context: Context,
        textInput: TextInput,
        theme: GcTheme,
        settings: GcSettings,
        label: String
) : EditableTextInputController(context, textInput, theme, settings, label) {

    private var value: SNumericValue? = null

    init {
        textInputLayout.editText.inputType = EditorInfo.TYPE_CLASS_NUMBER or
                EditorInfo.TYPE_NUMBER_FLAG_DECIMAL or EditorInfo.TYPE_NUMBER_FLAG_SIGNED
        textInputLayout.addTextChangeListener(TextValueChangeListener(this))

        // A maxValue of 0 means no upper limit; a maxValue of 500, for example, becomes a
        // maxNumber(500) check.
        if (textInput.maxValue != 0) {
            validation.add(ValidationsFactory.maxNumber(BigDecimal.valueOf(textInput.maxValue.toLong())))
        }
    }

    override fun getOnValueChangedRunnable(): Runnable {
        return onValueChangedRunnable
    }

    override fun setValue(sValue: SValue) {
        this.value = sValue as SNumericValue
        if (value != null) {
            val valueString = NumericValueMapper.toString(value as SNumericValue)
            textInputLayout.setText(valueString)
            textInputLayout.isEnabled = value!!.isEnabled
            textInputLayout.setVisbility(value!!.isVisible)
        }
        // Enables or disables every child of the container to match the value's flag.
        setEnabling(container as ViewGroup, value!!.isEnabled)
        // The required marker appears whenever validation fails, for example when the value is
        // above the maximum.
        textInputLayout.setRequired(!validate())
    }

    override fun validate(): Boolean {
        return validation.validate(value) == ValidationResult.OK
    }

    /**
     * Returned by getOnValueChangedRunnable. It reads value when it runs, so it reports the latest
     * parsed number.
     */
    private val onValueChangedRunnable = Runnable { notifySViewListener(value) }

    private class TextValueChangeListener(controller: NumberInputController) : TextWatcher {
        /**
         * A weak reference keeps the text watcher from holding the controller alive.
         */
        private val controllerRef: WeakReference<NumberInputController>

        init {
            controllerRef = WeakReference(controller)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            val numericInputController = controllerRef.get()
            // Only react when the edit text carries no tag
            if (numericInputController != null && numericInputController.textInputLayout.editText.tag == null) {
                if (numericInputController.value != null) {
                    // The text is parsed into the existing value object; if there is no value yet,
                    // nothing is stored, but the change is still posted.
                    numericInputController.value!!.setDecimalValue(NumericValueMapper.toValue(editable.toString()))
                }
                numericInputController.postOnValueChanged()
            }
        }
    }
}
