/*
 * Read-only Gson adapter that fills a NavigationTheme from a JSON object. Each of six color keys
 * is handed to the supplied Gson for SColor parsing, and the resulting int color is stored.
 * Unknown keys are logged as warnings and skipped, and write emits nothing.
 */
package com.solrafen.norranex.json.adapters.config.common;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.themes.NavigationTheme;
import com.solrafen.norranex.config.themes.common.SColor;

import java.io.IOException;

import timber.log.Timber;

public class NavigationThemeTypeAdapter extends TypeAdapter<NavigationTheme> {

    /**
     * Gson that parses each nested SColor value; this adapter walks only the outer object.
     */
    private final Gson gson;

    public NavigationThemeTypeAdapter(Gson gson) {
        this.gson = gson;
    }


    @Override
    public NavigationTheme read(JsonReader in) throws IOException {
        // A JSON null yields a null theme rather than an empty one.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        NavigationTheme theme = new NavigationTheme();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "navMenuBgColor":
                    // Each color is decoded as a whole SColor and then reduced to its int form
                    // before the setter sees it.
                    SColor navMenuBgColor = gson.fromJson(in, SColor.class);
                    theme.setBackgroundColor(navMenuBgColor.getIntColor());
                    break;
                case "navMenuFgColor":
                    SColor navMenuFgColor = gson.fromJson(in, SColor.class);
                    theme.setForegroundColor(navMenuFgColor.getIntColor());
                    break;
                case "selItemBgColor":
                    SColor selItemBgColor = gson.fromJson(in, SColor.class);
                    theme.setSelectBackgroundColor(selItemBgColor.getIntColor());
                    break;
                case "selItemFgColor":
                    SColor selItemFgColor = gson.fromJson(in, SColor.class);
                    theme.setSelectForegroundColor(selItemFgColor.getIntColor());
                    break;
                case "snheaderFgColor":
                    SColor snheaderFgColor = gson.fromJson(in, SColor.class);
                    theme.setHeaderColor(snheaderFgColor.getIntColor());
                    break;
                case "dividerColor":
                    SColor dividerColor = gson.fromJson(in, SColor.class);
                    theme.setDividerColor(dividerColor.getIntColor());
                    break;
                default:
                    // Logging the key keeps unknown theme properties visible, and skipValue leaves
                    // the reader positioned on the next name.
                    Timber.w("Unexpected theme property: "+name);
                    in.skipValue();
                    break;
            }
        }
        // Closing the object after the loop lets the enclosing reader continue past this theme.
        in.endObject();
        return theme;
    }

    @Override
    public void write(JsonWriter out, NavigationTheme value) {
        //Reading only need
    }
}
