package com.solrafen.norranex.groupcontrol.controllers.calculated

import android.view.View

import io.reactivex.functions.Consumer

/**
 * Display-only contract: it takes ViewModels and exposes a view but, unlike BooleanPresenter,
 * emits no input events.
 */
internal interface CalculatedFieldPresenter :  Consumer<CalculatedFieldPresenter.ViewModel>  {

    data class ViewModel(val summary: String?, val label: String?, val isEnabled: Boolean)

    val view : View
}
