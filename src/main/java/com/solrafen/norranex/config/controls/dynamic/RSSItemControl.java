package com.solrafen.norranex.config.controls.dynamic;

import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.*;

/**
 * Screen showing one item of an RSS feed; the same control serves every item.
 */
public class RSSItemControl extends NorranexButton implements DynamicControl {

    public RSSItemControl(String controlId) {
        setControlId(controlId);
    }

    @Override
    public Control getControl(Config config) {
        return this;
    }
}
