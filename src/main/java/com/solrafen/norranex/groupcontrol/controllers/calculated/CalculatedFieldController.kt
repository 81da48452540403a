/*
 * Feeds a calculated field's value to an optional presenter as display text, label and enabled
 * flag, and reports clears to the SViewListener. setValue only stores and renders the value. clear
 * builds an emptied value, renders it through setValue and then notifies the listener. With a null
 * presenter there is no view, and values are only kept.
 */
package com.solrafen.norranex.groupcontrol.controllers.calculated

import android.view.View

import com.solrafen.norranex.config.controls.CalculatedField
import com.solrafen.norranex.config.values.STextValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.config.values.mapper.SValueAdapter
import com.solrafen.norranex.groupcontrol.GObservable
import com.solrafen.norranex.groupcontrol.ui.ViewController
import com.solrafen.norranex.interfaces.SViewListener
import com.solrafen.norranex.ui.view.SCanBeCleared

internal class CalculatedFieldController(
    private val presenter: CalculatedFieldPresenter?,
    input: CalculatedField,
    label: String
) : ViewController, SCanBeCleared, GObservable {

    private var sViewListener: SViewListener? = null

    override fun getView(): View? = presenter?.view

    private val controlId: String = input.controlId
    override fun getControlId() = controlId

    val control : CalculatedField = input

    // falls back to the placeholder when no label is given
    private val labelText: String = label.let {
        // For example, label "" with placeHolder "Total" gives "Total", and when both are empty
        // the result is "".
        if (it.isEmpty()) {
            input.placeHolder.let {
                if (it.isNotEmpty()) {
                    input.placeHolder
                } else {
                    ""
                }
            }
        } else {
            it
        }
    }

    private var value: SValue? = null

    override fun clear() {
        // Clones the value under this controlId and clears the copy. If no value has been set yet,
        // it starts from an empty text value.
        value = value?.clone(controlId)?.also {
            it.clear()
        } ?: STextValue.createEmpty()
        setValue(value as SValue)
        sViewListener?.onValueChanged(value)
    }

    override fun onDestroy() {
    }

    override fun setSViewListener(listener: SViewListener) {
        this.sViewListener = listener
    }

    /**
     * This does not call the listener, so only clear reports a change from this controller.
     */
    override fun setValue(sValue: SValue) {
        this.value = sValue
        presenter?.also {
            it.accept(CalculatedFieldPresenter.ViewModel(
                SValueAdapter.toString(sValue),
                labelText,
                this.value!!.isEnabled
            ))
        }
    }

}
