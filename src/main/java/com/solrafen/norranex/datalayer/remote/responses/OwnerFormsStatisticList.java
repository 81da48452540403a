/*
 * Collects owner form statistics across pages. fromJson pulls the nested "formAppSubmits" object
 * out of a raw reply, and Gson maps its "submits" array and "total" onto this class. add then
 * merges later pages into one list while keeping the largest total. clear empties only the list,
 * and getFormsStatistic returns the live list.
 */
package com.solrafen.norranex.datalayer.remote.responses;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OwnerFormsStatisticList {

    private int total = 0;
    @SerializedName("submits")
    private List<OwnerFormStatistic> formsStatistic = new ArrayList<>();

    public OwnerFormsStatisticList() {
    }

    public OwnerFormsStatisticList(OwnerFormsStatisticList formsStatisticResponse) {
        total = formsStatisticResponse.getTotal();
        formsStatistic = new ArrayList<>(formsStatisticResponse.getFormsStatistic());
    }

    public static OwnerFormsStatisticList fromJson(String jsonString) {
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(jsonString);
        // A top-level value that is not a JSON object throws IllegalStateException here.
        JsonObject object = element.getAsJsonObject();
        // If the reply has no "formAppSubmits" key this is null and fromJson returns null; a
        // non-object value under that key throws instead.
        JsonElement jsonElement = object.getAsJsonObject("formAppSubmits");
        GsonBuilder builder = new GsonBuilder().serializeNulls();
        Gson gson = builder.create();
        return gson.fromJson(jsonElement, OwnerFormsStatisticList.class);
    }


    public void add(OwnerFormsStatisticList formsStatisticResponse) {
        formsStatistic.addAll(formsStatisticResponse.getFormsStatistic());
        if (formsStatisticResponse.getTotal() > getTotal()) {
            total = formsStatisticResponse.getTotal();
        }
    }

    public void clear() {
        formsStatistic.clear();
    }

    public OwnerFormStatistic get(int position) {
        return formsStatistic.get(position);
    }

    public int getCount() {
        return formsStatistic.size();
    }

    public List<OwnerFormStatistic> getFormsStatistic() {
        return formsStatistic;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
