/*
 * Checks how JSON colour objects become Android ARGB ints, both directly and inside a button
 * gradient. Components take 0–255, alpha is a fraction, missing parts default, and a component
 * that is not a number throws.
 */
package com.solrafen.norranex.config.parsers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.JsonParser;
import com.solrafen.norranex.config.themes.ButtonTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Theme colors as the configuration writes them, read into color ints. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorParserTest {

    @Test
    public void scalesComponentsAndDefaultsToOpaque() {
        // With no alpha the colour is opaque (FF); 255, 128 and 0 go straight into the red, green
        // and blue bytes.
        assertEquals(0xFFFF8000, ColorParser.jsonToColor(
                JsonParser.parseString("{\"red\":255,\"green\":128,\"blue\":0}").getAsJsonObject()));
        // Alpha 0.5 gives 0x80. Red -2 is clamped to 00 and green 300 to FF, and the missing blue
        // is 00.
        assertEquals(0x8000FF00, ColorParser.jsonToColor(
                JsonParser.parseString("{\"alpha\":0.5,\"red\":-2,\"green\":300}").getAsJsonObject()));
    }

    @Test(expected = NumberFormatException.class)
    public void aComponentThatIsNoNumberIsRejected() {
        ColorParser.jsonToColor(JsonParser.parseString("{\"red\":\"pink\"}").getAsJsonObject());
    }

    @Test
    public void aButtonGradientKeepsItsColours() {
        ButtonTheme theme = ButtonThemeParser.parseFromJson(JsonParser.parseString(
                "{\"buttonTheme\":{\"font\":\"Tahoma\",\"backgroundGradient\":{\"type\":\"radial\","
                        + "\"colors\":[{\"red\":255},{\"blue\":255}]}}}").getAsJsonObject(),
                new com.solrafen.norranex.config.Config());
        // Each gradient colour is parsed like any other colour: red 255 alone gives FFFF0000, and
        // blue 255 alone gives FF0000FF.
        assertArrayEquals(new int[]{0xFFFF0000, 0xFF0000FF}, theme.getGradientColors());
    }
}
