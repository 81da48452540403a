package com.solrafen.norranex.presentation.mvp

/**
 * The lifecycle BaseMVPFragment drives on its presenter.
 */
interface MVPPresenter {
    fun onAttach(view: MVPView)

    fun onDetach()

    fun onDestroy()
}
