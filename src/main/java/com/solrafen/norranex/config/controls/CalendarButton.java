/*
 * Calendar button that wraps another Control and adds a mapping from the parts of a calendar event
 * (title, description, start, end) to form field ids. The mapping is read from the optional
 * calendarMapping object after the base class has parsed its own keys. The button also holds UI
 * state, a view type and a selected time, and neither is read from JSON.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarButton extends AdvancedControlBase {

    private String eventStartFieldId;
    private String eventEndFieldId;
    private String eventTitleFieldId;
    private String eventDescFieldId;
    private int currentViewType = 0;
    /**
     * Starts at the time the object is built. It is transient, so Java and default Gson
     * serialization leave it out.
     */
    private transient Calendar selectedTimeCalendar = Calendar.getInstance();

    public CalendarButton(Control wrappedControl) {
        super(wrappedControl);
    }

    @Override
    public void fromJson(JsonObject jsonObject, Config config, Gson gson) {
        // The base parse runs first and the mapping second. Each mapping key that is absent leaves
        // its field null.
        super.fromJson(jsonObject, config, gson);
        if (jsonObject.get("calendarMapping") != null) {
            JsonObject jo = jsonObject.get("calendarMapping").getAsJsonObject();
            if (jo.get("eventTitleFieldId") != null)
                eventTitleFieldId = jo.get("eventTitleFieldId").getAsString();
            if (jo.get("eventDescFieldId") != null) {
                eventDescFieldId = jo.get("eventDescFieldId").getAsString();
                // "_dontuse_" marks the description mapping as disabled
                if (eventDescFieldId.equals("_dontuse_")) {
                    eventDescFieldId = null;
                }
            }
            if (jo.get("eventStartFieldId") != null)
                eventStartFieldId = jo.get("eventStartFieldId").getAsString();
            if (jo.get("eventEndFieldId") != null)
                eventEndFieldId = jo.get("eventEndFieldId").getAsString();
        }
    }

    @Override
    public List getCellControls() {
        // Returns a new empty list on each call, so this button reports no cell controls.
        return new ArrayList<>();
    }

    public String getEventDescFieldId() {
        return eventDescFieldId;
    }

    public String getEventEndFieldId() {
        return eventEndFieldId;
    }

    public String getEventStartFieldId() {
        return eventStartFieldId;
    }

    public String getEventTitleFieldId() {
        return eventTitleFieldId;
    }

    public Calendar getSelectedTimeCalendar() {
        return selectedTimeCalendar;
    }

    public int getViewType() {
        return currentViewType;
    }

    public void setViewType(int viewType) {
        currentViewType = viewType;
    }
}
