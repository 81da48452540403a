package com.solrafen.norranex.config;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * How the app navigates between its tabs: side menu (0) or tab bar (1), and what the side menu's
 * header shows. NavigationSettingsTypeAdapter reads it.
 */
public class NavigationSettings {

    public static final int NAVIGATION_TYPE_SIDE_MENU = 0;
    public static final int NAVIGATION_TYPE_TABS = 1;

    private String headerImageUrl;
    private boolean showUserInfo;
    private int navigationType = NAVIGATION_TYPE_SIDE_MENU;

    /**
     * Reads the root's "navigationSettings" object through the given Gson, which must carry
     * ConfigAdapterFactory. Without that object the defaults apply: side menu, no header image,
     * no user info.
     */
    public static NavigationSettings fromJson(JsonObject root, Gson gson) {
        JsonElement element = root.get("navigationSettings");
        if (element == null || element.isJsonNull()) {
            return new NavigationSettings();
        }
        return gson.fromJson(element, NavigationSettings.class);
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public int getNavigationType() {
        return navigationType;
    }

    public boolean isShowUserInfo() {
        return showUserInfo;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public void setNavigationType(int navigationType) {
        this.navigationType = navigationType;
    }

    public void setShowUserInfo(boolean showUserInfo) {
        this.showUserInfo = showUserInfo;
    }
}
