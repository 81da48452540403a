/*
 * Defines the two-way contract with the audio view: it emits click events and consumes ViewModel
 * snapshots holding summary, label, enabled and validity state.
 */
package com.solrafen.norranex.groupcontrol.controllers.audio

import android.view.View
import io.reactivex.ObservableSource
import io.reactivex.functions.Consumer

interface AudioPresenter : ObservableSource<AudioPresenter.Event>, Consumer<AudioPresenter.ViewModel> {
    sealed class Event {
        object AudioClicked : Event()
    }

    data class ViewModel(
        val summary: String?,
        val label: String?,
        val isEnabled: Boolean,
        val isValid: Boolean
    )

    val view: View
}
