/*
 * Single-method callback that is handed a ScreenResult.
 */
package com.solrafen.norranex.groupcontrol.ui;

public interface MultiScreenGroupControl {
    void onResult(ScreenResult result);
}
