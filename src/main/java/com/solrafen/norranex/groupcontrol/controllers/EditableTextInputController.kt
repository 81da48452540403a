/*
 * Base for text-entry controls. It builds a TextInputLayout from the input's history, hint and
 * speech settings, wraps it in a vertical or horizontal labelled container, and forwards history
 * operations to it. Subclasses supply validate and the runnable that reports a changed value. They
 * call postOnValueChanged on edits, so that runnable runs once after input pauses, and call
 * notifySViewListener to pass a value on. Focus changes drive the required marker: it is cleared
 * while the field has focus and set from validate when focus leaves.
 */
package com.solrafen.norranex.groupcontrol.controllers

import android.content.Context
import android.os.Handler
import android.view.View

import com.solrafen.norranex.config.controls.TextInput
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.GObservable
import com.solrafen.norranex.groupcontrol.container.BaseViewContainer
import com.solrafen.norranex.groupcontrol.container.GViewContainer
import com.solrafen.norranex.groupcontrol.container.HorizontalContainer
import com.solrafen.norranex.groupcontrol.container.VerticalContainer
import com.solrafen.norranex.groupcontrol.simpleview.TextInputLayout
import com.solrafen.norranex.groupcontrol.theme.GcSettings
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.groupcontrol.ui.ViewController
import com.solrafen.norranex.interfaces.HasInputHistory
import com.solrafen.norranex.interfaces.SViewListener
import com.solrafen.norranex.ui.adapters.FilteredItemsAdapterBase
import com.solrafen.norranex.ui.adapters.InputHistoryItemAdapter
import com.solrafen.norranex.ui.validation.CompoundValidation
import com.solrafen.norranex.ui.validation.ValidationsFactory

/**
 * Abstract controller for controls that allow entering and editing text
 */
abstract class EditableTextInputController(
    context: Context, private val textInput: TextInput, theme: GcTheme, settings: GcSettings, label: String
) : ViewController, HasInputHistory, View.OnFocusChangeListener, GObservable {
    protected val textInputLayout: TextInputLayout
    private val controlId: String
    protected val validation = CompoundValidation()
    /**
     * The DUMMY default means notifySViewListener needs no null check before a real listener is
     * set.
     */
    private var sViewListener: SViewListener = SViewListener.DUMMY
    /**
     * A no-argument Handler binds to the looper of the constructing thread, so the controller must
     * be created on a thread that has a looper, such as the main thread.
     */
    private val handler = Handler()
    protected val container: GViewContainer

    init {
        textInputLayout = TextInputLayout(context, theme, settings)
        textInputLayout.outerFocusChangeListener = this
        textInputLayout.isHistoryEnabled = textInput.isSaveInputHistory
        textInputLayout.setHint(textInput.placeHolder)
        controlId = textInput.controlId
        if (textInput.isShowSpeechToText) {
            textInputLayout.showSpeechToText()
        }
        container = if (theme.isVerticalContainer) {
            VerticalContainer(context, theme, BaseViewContainer(textInputLayout))
        } else {
            HorizontalContainer(context, theme, BaseViewContainer(textInputLayout))
        }
        // An empty label falls back to the placeholder. For example, label "" with placeholder
        // "Name" shows "Name", and when both are empty the label stays blank.
        var shownLabel = label
        if (shownLabel.isEmpty()) {
            shownLabel = if (textInput.placeHolder.isNotEmpty()) textInput.placeHolder else ""
        }
        // Required inputs get an emptiness rule; because validation is protected, subclasses can
        // add further rules to it.
        if (textInput.isRequired) {
            validation.add(ValidationsFactory.empty())
        }
        container.setLabel(shownLabel)
    }

    override fun addHistoryItem(item: String) {
        textInputLayout.addHistoryItem(item)
    }

    override fun getControlId(): String {
        return controlId
    }

    override fun getCurrentValue(): String {
        return textInputLayout.text.toString()
    }

    override fun getHistoryItems(): List<*> {
        return textInputLayout.historyItems
    }

    abstract fun getOnValueChangedRunnable(): Runnable

    override fun getView(): View? {
        return container as? View
    }

    override fun isHistoryEnabled(): Boolean {
        return textInputLayout.isHistoryEnabled
    }

    /**
     * Delivers the value only when the listener reports that it wants to receive it.
     */
    protected fun notifySViewListener(value: SValue?) {
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value)
        }
    }

    override fun onDestroy() {
        // not implemented
    }

    /**
     * Gaining focus counts as valid and skips validate, so the marker never shows while typing;
     * losing focus runs validate and marks the field when it fails.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val isValid = hasFocus || validate()
        textInputLayout.setRequired(!isValid)
    }

    /**
     * Debounces edits: each call drops everything pending on this handler and reschedules, so
     * edits at 0, 300 and 600 ms produce one run at 1300 ms.
     */
    protected fun postOnValueChanged() {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(getOnValueChangedRunnable(), 700)
    }

    override fun removeHistoryItem(position: Int) {
        textInputLayout.removeHistoryItem(position)
    }

    /**
     * Adapters of any other type, and null, are ignored.
     */
    override fun setHistoryAdapter(adapter: FilteredItemsAdapterBase?) {
        if (adapter is InputHistoryItemAdapter) {
            textInputLayout.setHistoryAdapter(adapter)
        }
    }

    override fun setHistoryEnabled(enabled: Boolean) {
        textInputLayout.isHistoryEnabled = enabled
    }

    override fun setSViewListener(sViewListener: SViewListener) {
        this.sViewListener = sViewListener
    }

    /**
     * Validate control
     *
     * @return true if value passes validation
     */
    abstract fun validate(): Boolean
}
