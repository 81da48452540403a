/*
 * Builds a ButtonTheme from a scope object's "buttonTheme" JSON. Base colors, translucency and
 * font come from ControlThemeParser, and rounded corners, shadow, background gradient and border
 * are then read on top. parseFromJson returns null when the key is missing or is not an object.
 * The helpers set only the fields whose keys are present, leaving the other ButtonTheme values as
 * they were.
 */
package com.solrafen.norranex.config.parsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.themes.ButtonTheme;
import com.solrafen.norranex.config.themes.ButtonTheme.DirectionType;
import com.solrafen.norranex.config.themes.ButtonTheme.GradientType;
import com.solrafen.norranex.config.themes.ControlTheme;

public abstract class ButtonThemeParser {
    private static void parseBoarderFromJson(ButtonTheme buttonTheme, JsonObject xmTheme) {
        if (xmTheme.has("border")) {
            if (xmTheme.get("border").isJsonObject()) {
                JsonObject xmBorder = xmTheme.get("border").getAsJsonObject();
                // A border takes effect only with both a color and a width. A color alone sets the
                // color but leaves the border flag off, and a width without a color is ignored.
                if (xmBorder.has("color")) {
                    buttonTheme.setBorderColor(ColorParser.jsonToColor(xmBorder.get("color").getAsJsonObject()));
                    if (xmBorder.has("width")) {
                        buttonTheme.setBorderWidth(xmBorder.get("width").getAsInt());
                        buttonTheme.setBoarder(true);
                    }
                }
            }
        }
    }

    public static ButtonTheme parseFromJson(JsonObject scopeObject, Config config) {
        if (scopeObject.has("buttonTheme")) {
            if (scopeObject.get("buttonTheme").isJsonObject()) {
                JsonObject xmTheme = scopeObject.get("buttonTheme").getAsJsonObject();
                ControlTheme controlTheme  = ControlThemeParser.parseFromJsonConfig(xmTheme,config);
                ButtonTheme buttonTheme = new ButtonTheme();
                buttonTheme.setBackgroundColor(controlTheme.getBackgroundColor());
                buttonTheme.setTextColor(controlTheme.getTextColor());
                buttonTheme.setTintColor(controlTheme.getTintColor());
                buttonTheme.setPressColor(controlTheme.getPressColor());
                buttonTheme.setTranslucent(controlTheme.getTranslucent());
                buttonTheme.setFont(controlTheme.getFont());

                if (xmTheme.has("roundedCorners")) {
                    // Only the value 1 turns rounded corners on; any other number turns them off.
                    int value = xmTheme.get("roundedCorners").getAsInt();
                    buttonTheme.setRoundedCorners(value == 1);
                }
                if (xmTheme.has("shadow")) {
                    buttonTheme.setShadow(xmTheme.get("shadow").getAsInt() == 1);
                }
                parseGradientFromJson(buttonTheme, xmTheme);
                parseBoarderFromJson(buttonTheme, xmTheme);
                
                return buttonTheme;
            }
        }

        return null;
    }

    private static void parseGradientFromJson(ButtonTheme buttonTheme, JsonObject xmTheme) {
        if (xmTheme.has("backgroundGradient")) {
            if (xmTheme.get("backgroundGradient").isJsonObject()) {
                JsonObject xmGradient = xmTheme.get("backgroundGradient").getAsJsonObject();
                GradientType gradientType = null;
                if (xmGradient.has("type")) {
                    String name = xmGradient.get("type").getAsString();
                    gradientType = GradientType.TYPE_RADIAL;
                    // Any type other than the radial name, unknown spellings included, is treated
                    // as linear.
                    if (!gradientType.getName().equals(name)){
                        gradientType = GradientType.TYPE_LINEAR;
                    }
                    buttonTheme.setGradientType(gradientType);
                }

                // A linear gradient needs a direction. If the direction is absent or fromString
                // gives null, the method returns before reading colors, with the linear type
                // already set. If no type key was given, the direction is skipped and the colors
                // are still read.
                DirectionType directionType = null;
                if (gradientType == GradientType.TYPE_LINEAR) {

                    if (xmGradient.has("direction")) {
                        String direction = xmGradient.get("direction").getAsString();
                        directionType = DirectionType.fromString(direction);
                        buttonTheme.setDirectionType(directionType);
                    }

                    if (directionType == null) {
                        return;
                    }
                }
                // Each color entry must be a JSON object. With fewer than two colors the array is
                // still stored, but the gradient flag stays off; for example, one color gives an
                // array of length 1 and false.
                if (xmGradient.has("colors")) {
                    if(xmGradient.get("colors").isJsonArray()){
                        JsonArray xmColors = xmGradient.get("colors").getAsJsonArray();
                        int [] color = new int[xmColors.size()];
                        for (int i=0;i<xmColors.size();i++) {
                            color[i] = ColorParser.jsonToColor(xmColors.get(i).getAsJsonObject());
                        }
                        buttonTheme.setGradientColors(color);
                        buttonTheme.setHasBackgroundGradient(xmColors.size() >= 2);
                    }
                }
            }
        }
    }
}
