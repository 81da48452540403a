/*
 * Checks that NavigationTheme and NavigationSettings read their parts of a configuration root
 * through a Gson instance that has the configuration's type adapters registered. Color objects
 * become ARGB ints, and navigation settings fall back to the side menu when their object is
 * missing.
 */
package com.solrafen.norranex.config.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.norranex.config.NavigationSettings;
import com.solrafen.norranex.json.adapters.config.common.NavigationSettingsTypeAdapter;
import com.solrafen.norranex.json.adapters.config.common.NavigationThemeTypeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The navigation part of an app configuration's theme, read through the configuration's adapters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NavigationThemeTest {

    /**
     * navigationType is the number 2, the user-info flag is the string "TRUE", the menu background
     * has no alpha key, and the selected-item foreground has an explicit alpha of 0.
     */
    private static final String ROOT = "{\"navigationSettings\":{\"navigationType\":2,\"showSideNavigationUserInfo\":\"TRUE\"},"
            + "\"theme\":{\"viewTheme\":{},\"navMenuBgColor\":{\"red\":0,\"green\":0,\"blue\":255},"
            + "\"selItemFgColor\":{\"red\":255,\"green\":255,\"blue\":255,\"alpha\":0}}}";

    /**
     * The theme adapter is given a plain Gson to delegate to, and both adapters are registered so
     * that each fromJson call below goes through them.
     */
    private static Gson configGson() {
        Gson plain = new Gson();
        return new GsonBuilder()
                .registerTypeAdapter(NavigationTheme.class, new NavigationThemeTypeAdapter(plain))
                .registerTypeAdapter(NavigationSettings.class, new NavigationSettingsTypeAdapter())
                .create();
    }

    @Test
    public void readsMenuColorsAmongTheOtherThemeKeysAndTheNavigationSettings() {
        JsonObject root = JsonParser.parseString(ROOT).getAsJsonObject();

        NavigationTheme theme = NavigationTheme.fromJson(root.getAsJsonObject("theme"), configGson());
        // Without an alpha key the color is opaque: alpha 0xFF, red 0, green 0 and blue 255 give
        // 0xFF0000FF.
        assertEquals(0xFF0000FF, theme.getBackgroundColor());
        // With an explicit alpha of 0 the color is white with alpha 0x00, giving 0x00FFFFFF.
        assertEquals(0x00FFFFFF, theme.getSelectForegroundColor());

        NavigationSettings settings = NavigationSettings.fromJson(root, configGson());
        // A navigationType of 2 is read as NAVIGATION_TYPE_TABS.
        assertEquals(NavigationSettings.NAVIGATION_TYPE_TABS, settings.getNavigationType());
        // The string "TRUE" is read as the boolean true.
        assertTrue(settings.isShowUserInfo());
        // without the object the app keeps its side menu
        assertEquals(NavigationSettings.NAVIGATION_TYPE_SIDE_MENU,
                NavigationSettings.fromJson(new JsonObject(), configGson()).getNavigationType());
    }

    /**
     * navigationType is parsed as a number, so the string "tabs" throws NumberFormatException.
     */
    @Test(expected = NumberFormatException.class)
    public void aNavigationTypeThatIsNoNumberIsRejected() {
        NavigationSettings.fromJson(JsonParser.parseString("{\"navigationSettings\":{\"navigationType\":\"tabs\"}}").getAsJsonObject(), configGson());
    }
}
