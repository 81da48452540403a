/*
 * Holds one analytics event: a name fixed at construction and insertion-ordered text attributes
 * that subclasses fill through chained putAttribute calls.
 */
package com.solrafen.norranex.logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An analytics event: a fixed name and text attributes, logged through {@link Analytics}.
 */
public class KitEvent {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public KitEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public KitEvent putAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        // With no attributes only the name is printed, e.g. "login"; otherwise the map follows,
        // e.g. "content_view {content_type=video}".
        return attributes.isEmpty() ? name : name + " " + attributes;
    }
}
