/*
 * Keeps a nullable view reference between onAttach and onDetach, and clears the shared disposables
 * in onDestroy. Clear, unlike dispose, leaves the container usable for later subscriptions.
 */
package com.solrafen.norranex.presentation.mvp

import io.reactivex.disposables.CompositeDisposable

abstract class BasePresenter(internal val compositeDisposable: CompositeDisposable) : MVPPresenter {

    open val view: MVPView? get() = viewRef
    private var viewRef: MVPView? = null

    override fun onAttach(view: MVPView) {
        viewRef = view
    }

    override fun onDetach() {
        viewRef = null
    }

    override fun onDestroy() {
        compositeDisposable.clear()
    }

}
