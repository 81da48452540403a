package com.solrafen.norranex.groupcontrol.controllers.booleanInput

import android.view.View

import io.reactivex.ObservableSource
import io.reactivex.functions.Consumer

/**
 * Contract Model-View-Presenter, where ViewModel - model represents view, Event- triggered from user input in a View
 */
internal interface BooleanPresenter : ObservableSource<BooleanPresenter.Event>, Consumer<BooleanPresenter.ViewModel> {

    /**
     * The only kind of event the view reports back to the controller.
     */
    sealed class Event {
        data class BooleanChecked(val isChecked: Boolean) : Event()
    }

    /**
     * A null label leaves the previous text in place.
     */
    data class ViewModel(val isChecked: Boolean, val label: String?, val isEnabled: Boolean)

    val view: View
}
