/*
 * Controller contract that accepts an SValue and offers a destroy callback.
 */
package com.solrafen.norranex.groupcontrol.ui;

import com.solrafen.norranex.config.values.SValue;

public interface ViewController extends BaseController {

    void onDestroy();

    void setValue(SValue value);
}
