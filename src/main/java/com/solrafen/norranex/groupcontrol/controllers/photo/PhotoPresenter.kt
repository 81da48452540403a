/*
 * Contract between the photo controller and its view: the presenter emits click events, takes
 * ViewModel snapshots and exposes the root view to embed.
 */
package com.solrafen.norranex.groupcontrol.controllers.photo

import android.view.View
import io.reactivex.ObservableSource
import io.reactivex.functions.Consumer

interface PhotoPresenter :
    ObservableSource<PhotoPresenter.Event>,
    Consumer<PhotoPresenter.ViewModel> {

    val view: View

    sealed class Event {
        object PhotoClicked : Event()
    }

    data class ViewModel(
        val summary: String?,
        val label: String?,
        val isEnabled: Boolean,
        val isValid: Boolean
    )
}
