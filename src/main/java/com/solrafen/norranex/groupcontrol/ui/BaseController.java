/*
 * Contract for UI pieces that expose an identifier string and an Android View.
 */
package com.solrafen.norranex.groupcontrol.ui;

import android.view.View;

public interface BaseController {

    String getControlId();

    View getView();
}
