/*
 * Inflates the layout a subclass names and passes teardown to a presenter given through
 * attachPresenter. The presenter's onDetach runs when the view is destroyed, and its onDestroy
 * runs when the fragment is destroyed.
 */
package com.solrafen.norranex.presentation.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

abstract class BaseMVPFragment<in VIEW : MVPView, PRESENTER : MVPPresenter> : Fragment() {

    /**
     * Because this is lateinit, attachPresenter must run before onDestroyView, or reading the
     * presenter there throws.
     */
    protected lateinit var presenter: PRESENTER

    fun attachPresenter(presenter: PRESENTER) {
        this.presenter = presenter
    }

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroyView() {
        presenter.onDetach()
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }
}
