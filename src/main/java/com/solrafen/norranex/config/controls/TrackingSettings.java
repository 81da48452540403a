package com.solrafen.norranex.config.controls;

import java.io.Serializable;

/**
 * How a map shows tracked locations: refresh rate in seconds, whether routes are drawn, and
 * whether each tracked user gets a color of its own.
 */
public class TrackingSettings implements Serializable {
    private int refreshRate = 60;
    private boolean enableRoutes;
    private boolean differentColors;

    public int getRefreshRate() {
        return refreshRate;
    }

    public void setRefreshRate(int refreshRate) {
        this.refreshRate = refreshRate;
    }

    public boolean isEnableRoutes() {
        return enableRoutes;
    }

    public void setEnableRoutes(boolean enableRoutes) {
        this.enableRoutes = enableRoutes;
    }

    public boolean isDifferentColors() {
        return differentColors;
    }

    public void setDifferentColors(boolean differentColors) {
        this.differentColors = differentColors;
    }
}
