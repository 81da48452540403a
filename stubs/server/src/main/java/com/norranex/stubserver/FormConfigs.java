// Stand-in for the app's server, used for local runs and tests: app configurations built from forms.
package com.norranex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the app configuration that getAppConfigExt answers (the keys ConfigParser requires plus the
 * theme AppTheme reads, and the form as tabs[0]), and the form tab of a recognized PDF.
 */
final class FormConfigs {

    private FormConfigs() {
    }

    static String appId(Store.App a) {
        return "app-" + a.id;
    }

    static JsonObject appConfig(Store store, Store.App a, String baseUrl, String userId) {
        JsonObject c = new JsonObject();
        c.addProperty("appDbId", a.id);
        c.addProperty("appId", appId(a));
        c.addProperty("appVersion", String.valueOf(a.version));
        c.addProperty("language", "en");
        c.addProperty("requestProcessorUrl", baseUrl + StubServer.PROCESSOR_PATH);
        c.addProperty("appName", a.name);
        c.addProperty("appState", "0");
        c.addProperty("forceUpdate", 0);
        if (userId != null) {
            c.addProperty("userId", userId);
        }
        // No "ownerInfo": ConfigParser reads it into the abstract Config.OwnerInfo, which Gson
        // cannot instantiate.
        for (Map.Entry<String, JsonElement> e : store.theme.entrySet()) {
            c.add(e.getKey(), e.getValue().deepCopy());
        }
        c.addProperty("icon", Views.url(baseUrl, a.iconPath));
        JsonObject tab = a.formTab.deepCopy();
        tab.addProperty("title", a.name);
        tab.addProperty("tabName", a.name);
        JsonArray tabs = new JsonArray();
        tabs.add(tab);
        c.add("tabs", tabs);
        return c;
    }

    /** The control ids and titles of every input of a form tab, in page order. */
    static Map<String, String> inputTitles(JsonObject formTab) {
        Map<String, String> out = new LinkedHashMap<>();
        JsonArray pages = formTab.has("pages") ? formTab.getAsJsonArray("pages") : new JsonArray();
        for (JsonElement p : pages) {
            JsonArray controls = p.getAsJsonObject().getAsJsonArray("controls");
            if (controls == null) {
                continue;
            }
            for (JsonElement ce : controls) {
                JsonObject ctl = ce.getAsJsonObject();
                String type = ctl.has("controlType") ? ctl.get("controlType").getAsString() : "";
                if (type.endsWith("Input") && ctl.has("controlId")) {
                    String title = ctl.has("title") ? ctl.get("title").getAsString() : ctl.get("controlId").getAsString();
                    out.put(ctl.get("controlId").getAsString(), title);
                }
            }
        }
        return out;
    }

    /**
     * A one-page form with a heading, a field per PDF field and a submit button, each in a group of its own: the
     * linear form shows a group of an AdvancedLabel and an input as one field captioned with the label's text.
     */
    static JsonObject recognizedForm(String name, List<String> fieldNames) {
        JsonArray controls = new JsonArray();
        double top = 16;
        JsonObject heading = label("heading", name, 20, top);
        heading.addProperty("ctrlGroupId", "heading");
        controls.add(heading);
        top += 44;
        Map<String, Boolean> used = new LinkedHashMap<>();
        int order = 0;
        for (String field : fieldNames) {
            String id = uniqueId(field, used);
            JsonObject caption = new JsonObject();
            caption.addProperty("controlType", "AdvancedLabel");
            caption.addProperty("controlId", id + "_label");
            caption.addProperty("ctrlGroupId", id);
            caption.addProperty("text", field);
            caption.add("frame", frame(top, 24));
            controls.add(caption);
            top += 24;
            JsonObject input = new JsonObject();
            input.addProperty("controlType", "TextInput");
            input.addProperty("controlId", id);
            input.addProperty("ctrlGroupId", id);
            input.addProperty("name", field);
            input.addProperty("title", field);
            input.addProperty("parameterName", field);
            input.addProperty("placeHolder", field);
            input.addProperty("dataType", "text");
            input.addProperty("scrollable", "0");
            input.addProperty("required", "0");
            input.addProperty("order", order++);
            input.add("frame", frame(top, 40));
            controls.add(input);
            top += 56;
        }
        JsonObject submit = new JsonObject();
        submit.addProperty("controlType", "SubmitButton");
        submit.addProperty("controlId", "submit");
        submit.addProperty("ctrlGroupId", "submit");
        submit.addProperty("title", "Submit");
        submit.addProperty("mode", "General");
        submit.add("frame", frame(top + 8, 44));
        controls.add(submit);

        JsonObject page = new JsonObject();
        page.addProperty("pageId", "page1");
        page.addProperty("title", name);
        page.add("controls", controls);
        JsonArray pages = new JsonArray();
        pages.add(page);
        JsonObject tab = new JsonObject();
        tab.addProperty("tabType", "UniversalFormTab");
        tab.addProperty("tabId", "recognized-form");
        tab.addProperty("controlId", "recognized-form");
        tab.addProperty("tabName", name);
        tab.addProperty("title", name);
        tab.add("pages", pages);
        return tab;
    }

    private static JsonObject label(String id, String text, double fontSize, double top) {
        JsonObject l = new JsonObject();
        l.addProperty("controlType", "Label");
        l.addProperty("controlId", id);
        l.addProperty("text", text);
        l.addProperty("fontSize", fontSize);
        JsonObject color = new JsonObject();
        color.addProperty("red", 33);
        color.addProperty("green", 33);
        color.addProperty("blue", 33);
        color.addProperty("alpha", 1.0);
        color.addProperty("hex", "#212121");
        l.add("color", color);
        l.add("frame", frame(top, fontSize + 10));
        return l;
    }

    private static JsonObject frame(double top, double height) {
        JsonObject f = new JsonObject();
        f.addProperty("top", top);
        f.addProperty("left", 16);
        f.addProperty("width", 288);
        f.addProperty("height", height);
        return f;
    }

    /** A control id from a PDF field name: letters, digits and underscores, unique in the form. */
    private static String uniqueId(String field, Map<String, Boolean> used) {
        String base = field.replaceAll("[^A-Za-z0-9_]+", "_").replaceAll("^_+|_+$", "").toLowerCase(Locale.ROOT);
        if (base.isEmpty()) {
            base = "field";
        }
        String id = base;
        for (int n = 2; used.containsKey(id); n++) {
            id = base + "_" + n;
        }
        used.put(id, Boolean.TRUE);
        return id;
    }
}
