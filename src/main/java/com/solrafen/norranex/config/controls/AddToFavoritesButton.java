/*
 * Builds an add-to-favorites button by copying an existing NorranexButton and then reading
 * optional keys from a JSON parameters object into fields that the getters expose. Each key is
 * read only when present. Missing keys leave Java defaults: 0 for the data source id, false for
 * allowEnterName, and null for the strings and the mapping list. The two enum settings get
 * explicit fallbacks instead, COPY for favoritesMode and PARENT for detailViewType. Everything is
 * set once in the constructor, and no method changes it afterwards.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.DetailViewType;
import com.solrafen.norranex.config.FavoritesMode;

import java.util.ArrayList;
import java.util.List;

public class AddToFavoritesButton extends NorranexButton {

    /**
     * Pairs a field of the favorites data source with a field of the parent record; both ids are
     * read as strings from one entry of the favoritesMapping array.
     */
    public static class FavoritesMappingItem {
        public String favoritesFieldId;
        public String parentFieldId;
    }

    private int dataSourceId;
    private boolean allowEnterName;
    private FavoritesMode favoritesMode;
    private String removeImageUrl;
    private String removeTitle;
    private String nameDefaultValue;
    private DetailViewType detailViewType;
    /**
     * Holds FavoritesMappingItem objects, or stays null when the parameters carry no
     * favoritesMapping array, so callers must tell null apart from an empty list.
     */
    private List favoritesMapping;

    public AddToFavoritesButton(NorranexButton button, JsonObject parameters, Config config) {
        super(button);

        if (parameters.has("favoritesDataSourceId")) {
            dataSourceId = parameters.get("favoritesDataSourceId").getAsInt();
        }

        if (parameters.has("removeImageUrl")) {
            removeImageUrl = parameters.get("removeImageUrl").getAsString();
        }

        if (parameters.has("removeTitle")) {
            removeTitle = parameters.get("removeTitle").getAsString();
        }

        if (parameters.has("nameDefaultValue")) {
            nameDefaultValue = parameters.get("nameDefaultValue").getAsString();
        }

        if (parameters.has("allowEnterName")) {
            // True only when the value is the integer 1; for example 0 or 2 both give false.
            allowEnterName = parameters.get("allowEnterName").getAsInt() == 1;
        }

        if (parameters.has("favoritesMode")) {
            favoritesMode = FavoritesMode.fromString(parameters.get("favoritesMode").getAsString());
        } else {
            favoritesMode = FavoritesMode.COPY;
        }

        if (parameters.has("detailViewToShow")) {
            detailViewType = DetailViewType.fromString(parameters.get("detailViewToShow").getAsString());
        } else {
            detailViewType = DetailViewType.PARENT;
        }

        // A favoritesMapping value that is not an array is ignored and the list stays null, while
        // an empty array gives an empty list.
        if (parameters.has("favoritesMapping") && parameters.get("favoritesMapping").isJsonArray()) {
            JsonArray jsonArray = parameters.get("favoritesMapping").getAsJsonArray();
            favoritesMapping = new ArrayList();
            for (JsonElement element : jsonArray) {
                FavoritesMappingItem item = new FavoritesMappingItem();
                // Each entry must be a JSON object holding both keys, otherwise Gson throws here
                // and the constructor fails.
                item.favoritesFieldId = element.getAsJsonObject().get("favoritesFieldId").getAsString();
                item.parentFieldId = element.getAsJsonObject().get("parentFieldId").getAsString();
                favoritesMapping.add(item);
            }
        }
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public boolean isAllowEnterName() {
        return allowEnterName;
    }

    public FavoritesMode getFavoritesMode() {
        return favoritesMode;
    }

    public String getRemoveImageUrl() {
        return removeImageUrl;
    }

    public String getRemoveTitle() {
        return removeTitle;
    }

    public String getNameDefaultValue() {
        return nameDefaultValue;
    }

    public DetailViewType getDetailViewType() {
        return detailViewType;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this button's mapping.
     */
    public List getFavoritesMapping() {
        return favoritesMapping;
    }

}
