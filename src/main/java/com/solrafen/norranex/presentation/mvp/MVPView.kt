package com.solrafen.norranex.presentation.mvp

/**
 * The screen side of a presenter pair; BasePresenter holds it between onAttach and onDetach.
 */
interface MVPView
