package com.solrafen.norranex.config.parsers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.MapButton;
import com.solrafen.norranex.config.controls.NorranexButton;

/**
 * Reads a map button or map tab into the full-screen map it opens.
 */
public abstract class NearbyParser {

    /**
     * The map gets the given id and title. Its pin comes from "location" ({"latitude",
     * "longitude", "address"}), or, when a location field id is given, from that field of the
     * current data source item; "pinFieldId" names the field shown on the pin. Angle brackets
     * around field ids are dropped.
     */
    public static MapButton parse(JsonObject json, NorranexButton button, String controlId, String title,
                                  String locationFieldId, Config config) {
        MapButton map = new MapButton(controlId);
        map.setTitle(title);
        map.setControlType(ControlType.FULL_SCREEN);
        MapButton.Location location = new MapButton.Location();
        JsonElement locationElement = json.get("location");
        if (locationElement != null && locationElement.isJsonObject()) {
            JsonObject locationJson = locationElement.getAsJsonObject();
            JsonElement latitude = locationJson.get("latitude");
            JsonElement longitude = locationJson.get("longitude");
            JsonElement address = locationJson.get("address");
            if (latitude != null && !latitude.isJsonNull()) {
                location.latitude = latitude.getAsDouble();
            }
            if (longitude != null && !longitude.isJsonNull()) {
                location.longitude = longitude.getAsDouble();
            }
            if (address != null && !address.isJsonNull()) {
                location.address = address.getAsString();
            }
        }
        map.setLocation(location);
        if (locationFieldId != null) {
            map.setLocationFieldId(locationFieldId.replace("<", "").replace(">", ""));
        }
        JsonElement pinFieldId = json.get("pinFieldId");
        if (pinFieldId != null && !pinFieldId.isJsonNull()) {
            map.setPinFieldId(pinFieldId.getAsString().replace("<", "").replace(">", ""));
        }
        return map;
    }
}
