package com.solrafen.norranex.application;

/**
 * Which app to load and from which branch (0 for the forms app; 2 is the production branch).
 */
public class AppLoadRequest {

    private final long appId;
    private final int branch;

    public AppLoadRequest(long appId, int branch) {
        this.appId = appId;
        this.branch = branch;
    }

    public long getAppId() {
        return appId;
    }

    public int getBranch() {
        return branch;
    }

    @Override
    public String toString() {
        return "AppLoadRequest(appId=" + appId + ", branch=" + branch + ")";
    }
}
