/*
 * Read-only Gson adapter that builds NavigationSettings from a JSON object holding a header image
 * string, a user-info flag and a navigation type code. A JSON null gives null, and write emits
 * nothing.
 */
package com.solrafen.norranex.json.adapters.config.common;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.NavigationSettings;

import java.io.IOException;

public class NavigationSettingsTypeAdapter extends TypeAdapter<NavigationSettings> {
    @Override
    public NavigationSettings read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        NavigationSettings navigationSettings = new NavigationSettings();
        in.beginObject();
        while (in.hasNext()) {
            // Keys other than the three known ones are skipped, so extra fields do not break
            // parsing.
            switch (in.nextName()) {
                case "sideNavigationHeaderBG":
                    navigationSettings.setHeaderImageUrl(in.nextString());
                    break;
                case "showSideNavigationUserInfo":
                    // The flag is read as text and passed to Boolean.parseBoolean, which gives
                    // true only for "true" in any letter case; any other text gives false.
                    navigationSettings.setShowUserInfo(Boolean.parseBoolean(in.nextString()));
                    break;
                case "navigationType":
                    // Any nonzero integer selects tabs and zero selects the side menu. For
                    // example, 2 gives tabs.
                    boolean isTab = in.nextInt() != 0;
                    navigationSettings.setNavigationType(isTab ? NavigationSettings.NAVIGATION_TYPE_TABS : NavigationSettings.NAVIGATION_TYPE_SIDE_MENU);
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return navigationSettings;
    }

    @Override public void write(JsonWriter out, NavigationSettings value) {
        //Reading only need
    }
}
