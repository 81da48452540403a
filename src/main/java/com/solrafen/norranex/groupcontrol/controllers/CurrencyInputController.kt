/*
 * Extends the editable text input into a signed decimal currency field. Typing runs through
 * CurrencyFormatter, which reformats the text with the shared currency format, writes the parsed
 * amount into the current SNumericValue and posts a change notice. setValue works in the other
 * direction: it turns the stored decimal into formatted text and applies the enabled, visible and
 * required states. The change notice passes the value to notifySViewListener.
 */
package com.solrafen.norranex.groupcontrol.controllers

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Selection
import android.text.TextWatcher
import android.view.ViewGroup
import com.solrafen.norranex.config.controls.TextInput
import com.solrafen.norranex.config.values.SNumericValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.theme.GcSettings
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.presentation.util.setEnabling
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.ui.validation.ValidationResult
import com.solrafen.norranex.ui.validation.ValidationsFactory
import com.solrafen.norranex.utils.Utils
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.text.DecimalFormat

class CurrencyInputController(
    context: Context,
    textInput: TextInput,
    theme: GcTheme,
    settings: GcSettings,
    label: String
) : EditableTextInputController(
    context, textInput, theme, settings, label
) {

    private var value: SNumericValue? = null

    init {
        textInputLayout.editText.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        textInputLayout.addTextChangeListener(CurrencyFormatter(this))
        // A maxValue of 0 adds no upper-limit check.
        if (textInput.maxValue != 0) {
            validation.add(ValidationsFactory.maxNumber(textInput.maxValue.toBigDecimal()))
        }
    }

    override fun setValue(sValue: SValue) {
        value = sValue as SNumericValue?
        if (value != null) {
            val text = value!!.decimalValue()?.let {
                Utils.getCurrencyFromBigDecimal(it)
            } ?: ""
            textInputLayout.setText(text)
            textInputLayout.isEnabled = value!!.isEnabled
            textInputLayout.setVisbility(value!!.isVisible)
        }
        setEnabling(container as ViewGroup, value!!.isEnabled)
        textInputLayout.setRequired(!validate())
    }

    override fun getOnValueChangedRunnable() = Runnable {
        notifySViewListener(value)
    }

    override fun validate(): Boolean {
        return validation.validate(value) == ValidationResult.OK
    }

    /**
     * Holds the controller through a weak reference, so the watcher attached to its text field
     * keeps no strong reference to it.
     */
    private class CurrencyFormatter constructor(controller: CurrencyInputController) : TextWatcher {

        private var selfChange = false
        private val controllerRef: WeakReference<CurrencyInputController> = WeakReference(controller)
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            // Replacing the text inside format fires this watcher again, and the flag makes that
            // nested call return at once.
            if (selfChange) {
                return
            }
            val decimalFormat: DecimalFormat = Utils.getCurrencyFormat()
            val lastChar = when {
                editable.isNotEmpty() -> editable.get(editable.length - 1)
                else -> null
            }
            // When the last character typed is the decimal separator, format appends the separator
            // again, so it stays after reformatting.
            val shouldSkipLastZero =
                lastChar == decimalFormat.decimalFormatSymbols.decimalSeparator
            val newFormattedValue = Utils.convertCurrencyToBigDecimal(editable.toString(), decimalFormat)
            // Text that does not parse leaves the editable unchanged, but the null result is still
            // written into the value below.
            newFormattedValue?.let {
                selfChange = true
                format(editable, it, shouldSkipLastZero, decimalFormat)
                selfChange = false
            }
            // The value is updated and a change is posted only when the edit text's tag is null. A
            // non-null tag skips both, and so does a controller that has already been collected.
            val controller = controllerRef.get()?.takeIf { it.textInputLayout.editText.tag == null }
            controller?.let {
                it.value?.setDecimalValue(newFormattedValue)
                it.postOnValueChanged()
            }
        }

        /**
         * Replaces the whole text with the formatted amount, then moves the cursor by the change
         * in length. For example, with 4 characters, the cursor at 4 and 5 formatted characters,
         * the cursor moves to 4 + 1 = 5.
         */
        fun format(
            editable: Editable,
            currencyValue: BigDecimal,
            appendSeparator: Boolean,
            formatter: DecimalFormat
        ) {
            val oldSelectionStart = Selection.getSelectionStart(editable)
            val oldEditableLength: Int = editable.length
            val filters = editable.filters
            // Input filters are removed during the replacement and restored afterwards, so a
            // filter cannot reject the formatted text.
            editable.filters = arrayOfNulls<InputFilter>(0)
            var formattedText: String = formatter.format(currencyValue)
            if (appendSeparator) {
                formattedText += formatter.decimalFormatSymbols.decimalSeparator
            }
            val formattedLength: Int = formattedText.length
            editable.replace(0, oldEditableLength, formattedText, 0, formattedText.length)
            val newSelectionStart: Int = oldSelectionStart + (formattedLength - oldEditableLength)
            // If the shifted cursor would fall outside 1..formattedLength, it goes to the old
            // length when the text grew, and to the end of the text otherwise.
            if (newSelectionStart in 1..formattedLength) {
                Selection.setSelection(editable, newSelectionStart)
            } else if (formattedLength > oldEditableLength) {
                Selection.setSelection(editable, oldEditableLength)
            } else {
                Selection.setSelection(editable, formattedLength)
            }
            editable.filters = filters
        }
    }
}
