package com.solrafen.norranex.config.controls.dynamic;

import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.*;

/**
 * A control built at run time from other controls of the config; Config asks it for the control
 * to show under its id.
 */
public interface DynamicControl {
    Control getControl(Config config);
}
