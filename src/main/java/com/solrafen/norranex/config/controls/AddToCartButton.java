package com.solrafen.norranex.config.controls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Button that adds the current data source item to the shopping cart; each mapping item copies a
 * field of the product to a field of the cart.
 */
public class AddToCartButton extends NorranexButton {
    private List<ShoppingCartMappingItem> shoppingCartMapping = new ArrayList<>();

    /**
     * A product field copied into a cart field.
     */
    public static class ShoppingCartMappingItem implements Serializable {
        public String productsFieldId;
        public String shoppingCartFieldId;

        public ShoppingCartMappingItem(String productsFieldId, String shoppingCartFieldId) {
            this.productsFieldId = productsFieldId;
            this.shoppingCartFieldId = shoppingCartFieldId;
        }
    }

    public AddToCartButton(NorranexButton button, JsonObject json) {
        super(button);
        parseFromJson(json);
    }

    /**
     * Reads "shoppingCartMapping", an array of objects with "productsFieldId" and
     * "shoppingCartFieldId" (angle brackets removed). Entries missing either side are skipped.
     */
    private void parseFromJson(JsonObject json) {
        JsonElement mapping = json.get("shoppingCartMapping");
        if (mapping == null || !mapping.isJsonArray()) {
            return;
        }
        for (JsonElement el : mapping.getAsJsonArray()) {
            JsonObject item = el.getAsJsonObject();
            JsonElement product = item.get("productsFieldId");
            JsonElement cart = item.get("shoppingCartFieldId");
            if (product == null || cart == null || product.isJsonNull() || cart.isJsonNull()) {
                continue;
            }
            shoppingCartMapping.add(new ShoppingCartMappingItem(
                    product.getAsString().replace("<", "").replace(">", ""),
                    cart.getAsString().replace("<", "").replace(">", "")));
        }
    }

    public List<ShoppingCartMappingItem> getShoppingCartMapping() {
        return shoppingCartMapping;
    }
}
