/*
 * Binds a single-line text field to an STextValue and checks it against rules chosen by the
 * input's data type. The constructor sets the keyboard type, registers validators and any mask or
 * phone-format watcher, then adds the watcher that writes edits back. Each edit not suppressed by
 * the edit text's tag is written into the held value, and the inherited post mechanism then runs a
 * runnable that notifies the listener with that value. setValue pushes text, enabled and visible
 * state into the view, then marks the field as required while validation fails.
 */
package com.solrafen.norranex.groupcontrol.controllers

import android.content.Context
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.ViewGroup
import com.solrafen.norranex.config.controls.DataType
import com.solrafen.norranex.config.controls.TextInput
import com.solrafen.norranex.config.values.STextValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.theme.GcSettings
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.presentation.util.setEnabling
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.ui.validation.ValidationResult
import com.solrafen.norranex.ui.validation.ValidationsFactory
import com.solrafen.norranex.ui.view.MaskTextWatcher

class TextInputController(context: Context, textInput: TextInput, theme: GcTheme, settings: GcSettings, label: String) :
    EditableTextInputController(context, textInput, theme, settings, label) {

    /**
     * Held value; typed text is written straight into this object, so whoever passed it to
     * setValue sees the edits.
     */
    private var value: STextValue? = null
    private val textInput: TextInput = textInput

    override fun getOnValueChangedRunnable() = Runnable { notifySViewListener(value) }

    private val textValueChangeListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // While the edit text carries any tag, changes are neither stored nor reported.
            if (textInputLayout.editText.tag == null) {
                valueChanged(s.toString())
            }
        }
    }

    private fun valueChanged(s: String) {
        // With no value set yet, the text is dropped but the change is still posted.
        value?.textValue = s
        postOnValueChanged()
    }

    override fun setValue(sValue: SValue) {
        value = sValue as STextValue?
        value?.let {
            textInputLayout.setText(it.textValue)
            textInputLayout.isEnabled = it.isEnabled
            textInputLayout.setVisbility(it.isVisible)
        }
        // The whole container follows the value's enabled flag, not only the text layout.
        setEnabling(container as ViewGroup, value!!.isEnabled)
        // The required marker shows exactly when validation is not OK, so it is cleared as soon as
        // the value passes.
        textInputLayout.setRequired(!validate())
    }

    override fun validate(): Boolean = validation.validate(value) == ValidationResult.OK

    //AKA CONSTRUCTOR
    init {
        val editor = textInputLayout.editText
        // ZIP, SSN and any other type fall through to plain TYPE_CLASS_TEXT; for example, PASSWORD
        // ORs the password variation with the text class.
        val inputType = when (textInput.dataType) {
            DataType.EMAIL -> InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
            DataType.WEB_SITE -> InputType.TYPE_TEXT_VARIATION_URI or InputType.TYPE_CLASS_TEXT
            DataType.PASSWORD -> InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            DataType.PHONE -> InputType.TYPE_CLASS_PHONE
            DataType.TEXT -> InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_CLASS_TEXT
            else -> InputType.TYPE_CLASS_TEXT
        }
        editor.inputType = inputType
        when (textInput.dataType) {
            DataType.EMAIL -> validation.add(ValidationsFactory.email())
            DataType.PHONE -> {
                validation.add(ValidationsFactory.phone())
                // This watcher is attached to the edit text itself, while the masks below go
                // through the layout.
                textInputLayout.editText.addTextChangedListener(PhoneNumberFormattingTextWatcher())
            }
            DataType.WEB_SITE -> validation.add(ValidationsFactory.webAddress())
            DataType.ZIP -> {
                validation.add(ValidationsFactory.zip())
                // Each # is a digit slot, so 123456789 would show as 12345-6789.
                val zipWatcher = MaskTextWatcher("#####-####")
                textInputLayout.addTextChangeListener(zipWatcher)
            }
            DataType.SSN -> {
                validation.add(ValidationsFactory.ssn())
                val ssnWatcher = MaskTextWatcher("###-##-####")
                textInputLayout.addTextChangeListener(ssnWatcher)
            }
            else -> {}
        }
        //if MaxValue specified add maxChars validation
        if (textInput.maxValue != 0) {
            validation.add(ValidationsFactory.maxChars(textInput.maxValue))
        }
        // Registered last, after any mask or phone-format watcher added above.
        textInputLayout.addTextChangeListener(textValueChangeListener)
        if (textInput.isShowSpeechToText) {
            textInputLayout.showSpeechToText()
        }
    }

}
