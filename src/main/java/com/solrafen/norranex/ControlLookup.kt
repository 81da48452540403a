package com.solrafen.norranex

import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.controls.Control
import com.solrafen.norranex.ui.view.SView

/**
 * The config control the view was built for, or null when no app config is loaded or it has no
 * control of the view's id.
 */
fun getControlById(view: SView): Control? =
    GlobalApplication.getInstance().appConfig?.getControlById(view.controlId)
