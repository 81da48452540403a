package com.solrafen.norranex.groupcontrol.controllers.booleanInput

import android.view.View

import com.solrafen.norranex.config.controls.BooleanInput
import com.solrafen.norranex.config.values.SBooleanValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.GObservable
import com.solrafen.norranex.groupcontrol.ui.ViewController
import com.solrafen.norranex.interfaces.SViewListener

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * controller with ui support: binds together UI and model
 */

internal class BooleanInputController(
    private val presenter: BooleanPresenter,
    val field: BooleanInput,
    private val labelText: String
) : ViewController, GObservable, Consumer<BooleanPresenter.Event> {

    /**
     * Subscribed for the controller's whole life and released only in onDestroy(), so presenter
     * events reach accept() even before setValue().
     */
    private val eventDisposable: Disposable = Observable.wrap(presenter).subscribe(this)

    private var value: SBooleanValue? = null

    private var sViewListener: SViewListener? = null

    private var isApplyingValue = false

    private val controlId: String = field.controlId
    override fun getControlId() = controlId

    /**
     * While no value has been set, the flag is not stored, but the listener is still called.
     */
    private fun onBooleanChecked(isChecked: Boolean) {
        // events caused by pushing a value to the presenter are not user input
        if (isApplyingValue) return
        // presenter has provided a dispatch event from an input
        // value should be persisted
        this.value?.isChecked = isChecked
        // notify mediator of updated value
        sViewListener?.onValueChanged(value)
    }

    override fun accept(event: BooleanPresenter.Event) {
        if (event is BooleanPresenter.Event.BooleanChecked) {
            onBooleanChecked(event.isChecked)
        }
    }

    override fun getView(): View = presenter.view

    override fun setValue(sValue: SValue) {
        // The value must be an SBooleanValue; any other SValue throws ClassCastException here.
        this.value = sValue as SBooleanValue
        // Now "send event" to presenter that value was set and it needs to be broadcasted to a user
        val isChecked = this.value!!.isChecked
        val isEnabled = if (this.value == null) true else this.value!!.isEnabled
        // The label is fixed at construction; only the checked and enabled state come from the
        // value.
        val viewModel = BooleanPresenter.ViewModel(isChecked, labelText, isEnabled)
        isApplyingValue = true
        try {
            presenter.accept(viewModel)
        } finally {
            isApplyingValue = false
        }
    }

    override fun setSViewListener(listener: SViewListener) {
        this.sViewListener = listener
    }

    override fun onDestroy() {
        if (!eventDisposable.isDisposed) {
            eventDisposable.dispose()
        }
    }
}
