/*
 * Gson adapter that turns a JSON color string into a Color and writes a Color back as a lowercase
 * hex string ordered alpha, red, green, blue.
 */
package com.solrafen.norranex.json.adapters.config.common;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.ConfigUtils;
import com.solrafen.norranex.config.themes.common.Color;

import java.io.IOException;

public class ColorTypeAdapter extends TypeAdapter<Color> {

    @Override
    public Color read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (JsonToken.NULL.equals(token)) {
            in.nextNull();
            return null;
        } else if(JsonToken.STRING.equals(token)) {
            int color = ConfigUtils.parseColor(in.nextString());
            return new Color(color);
        } else {
            in.skipValue();
            return null;
        }
    }

    @Override
    public void write(JsonWriter out, Color color) throws IOException {
        if (color == null) {
            out.nullValue();
            return;
        }

        int alpha = color.getAlpha();
        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();

        // Each channel becomes two hex digits. For example, alpha 255, red 16, green 0 and blue
        // 171 gives #ff1000ab.
        String hexColor = String.format("#%02x%02x%02x%02x", alpha, red, green, blue);
        out.value(hexColor);
    }
}
