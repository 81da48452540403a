// Stand-in for the app's server, used for local runs and tests: the JSON shapes the app reads.
package com.norranex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Turns store entities into the JSON objects whose field names the app's response classes use. */
final class Views {

    private Views() {
    }

    /** ISO 8601 in UTC with milliseconds; Gson's date adapters fall back to ISO 8601 parsing. */
    static String date(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static String url(String baseUrl, String path) {
        return path == null ? "" : path.startsWith("http") ? path : baseUrl + path;
    }

    /** NorranexUser, as read by UserLoginInfoUtils and ProfileActivity. */
    static JsonObject user(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("email", u.email);
        o.addProperty("name", u.name);
        o.addProperty("userType", u.userType);
        o.addProperty("userGuid", u.guid);
        o.addProperty("memberId", u.memberId);
        o.addProperty("company", u.company);
        o.addProperty("companyId", u.companyId);
        o.addProperty("companySize", u.companySize);
        o.addProperty("phone", u.phone);
        o.addProperty("jobTitle", u.jobTitle);
        o.addProperty("activated", u.activated);
        JsonObject loc = new JsonObject();
        loc.addProperty("latitude", u.location != null && u.location.has("latitude") ? u.location.get("latitude").getAsDouble() : 0.0);
        loc.addProperty("longitude", u.location != null && u.location.has("longitude") ? u.location.get("longitude").getAsDouble() : 0.0);
        loc.addProperty("locationName", u.location != null && u.location.has("locationName") ? u.location.get("locationName").getAsString() : "");
        o.add("location", loc);
        return o;
    }

    static JsonObject category(Store.Category c, String baseUrl) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("title", c.title);
        o.addProperty("icon", baseUrl + "/images/category/" + c.id + ".png");
        return o;
    }

    static JsonObject template(Store store, Store.App a, String baseUrl) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(a.id));
        o.addProperty("title", a.name);
        o.addProperty("icon", url(baseUrl, a.iconPath));
        o.addProperty("description", a.description);
        JsonArray cats = new JsonArray();
        for (String id : a.categoryIds) {
            Store.Category c = store.categories.get(id);
            if (c != null) {
                cats.add(category(c, baseUrl));
            }
        }
        o.add("categories", cats);
        JsonArray shots = new JsonArray();
        for (int i = 1; i <= a.screenshots; i++) {
            shots.add(baseUrl + "/images/app/" + a.id + "/shot-" + i + ".png");
        }
        o.add("screenshots", shots);
        return o;
    }

    static JsonObject form(Store store, Store.App a, String baseUrl) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("icon", url(baseUrl, a.iconPath));
        o.addProperty("inviteCount", store.inviteCount(a.id));
        o.addProperty("createdDate", date(a.created));
        o.addProperty("lastModifiedDate", date(a.modified));
        o.addProperty("ownerId", String.valueOf(a.ownerId));
        return o;
    }

    static JsonObject inboxForm(Store.App a, Store.Invitation inv, String baseUrl) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("icon", url(baseUrl, a.iconPath));
        o.addProperty("createdDate", date(a.created));
        o.addProperty("lastModifiedDate", date(a.modified));
        o.addProperty("ownerId", String.valueOf(a.ownerId));
        o.addProperty("invitationKey", inv.key);
        return o;
    }

    /** A report list item; inbox items carry forUserId instead of formOwner. */
    static JsonObject report(Store store, Store.Report r, String baseUrl, String forUserId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("appDbId", r.appId);
        Store.App app = store.apps.get(r.appId);
        o.addProperty("appName", app != null ? app.name : r.appName);
        o.addProperty("reportName", r.reportName);
        o.addProperty("timeStamp", date(r.timeStamp));
        o.addProperty("userEmail", r.submitterEmail);
        o.addProperty("userName", r.submitterName);
        o.addProperty("userId", String.valueOf(r.submitterId));
        JsonArray files = new JsonArray();
        JsonObject pdf = new JsonObject();
        pdf.addProperty("type", "pdf");
        pdf.addProperty("url", url(baseUrl, r.pdfPath));
        files.add(pdf);
        o.add("files", files);
        if (forUserId != null) {
            o.addProperty("forUserId", forUserId);
        } else {
            JsonObject owner = new JsonObject();
            Store.User u = r.formOwnerId == null ? null : store.users.get(r.formOwnerId);
            owner.addProperty("guid", u == null ? "" : u.guid);
            owner.addProperty("id", r.formOwnerId == null ? 0 : r.formOwnerId);
            owner.addProperty("email", u == null ? "" : u.email);
            o.add("formOwner", owner);
        }
        return o;
    }

    static String status(Store store, Store.Invitation i) {
        if (i.sentCount == 0) {
            return "NotSent";
        }
        return store.userByEmail(i.toEmail) != null ? "Active" : "Pending";
    }

    static JsonObject invitation(Store store, Store.Invitation i) {
        Store.App a = store.apps.get(i.appId);
        Store.User from = store.users.get(i.fromUserId);
        Store.User to = store.userByEmail(i.toEmail);
        JsonObject o = new JsonObject();
        o.addProperty("id", i.id);
        o.addProperty("appDbId", i.appId);
        o.addProperty("appName", a == null ? "" : a.name);
        o.addProperty("date", date(i.date));
        o.addProperty("fromUserEmail", from == null ? "" : from.email);
        o.addProperty("fromUserId", i.fromUserId);
        o.addProperty("fromUserName", from == null ? "" : from.name);
        o.addProperty("status", status(store, i));
        o.addProperty("toUserEmail", i.toEmail);
        o.addProperty("toUserId", to == null ? 0 : to.id);
        o.addProperty("toUserName", to == null ? "" : to.name);
        o.addProperty("key", i.key);
        return o;
    }

    /** {"result":{"value":...}}, the StandardResponse shape. */
    static JsonObject standard(String value) {
        JsonObject v = new JsonObject();
        v.addProperty("value", value);
        JsonObject o = new JsonObject();
        o.add("result", v);
        return o;
    }

    /** {"result":{<listName>:[page],"total":n}} */
    static JsonObject page(String listName, List<JsonObject> all, int[] page) {
        JsonObject result = new JsonObject();
        result.add(listName, Store.toArray(slice(all, page)));
        result.addProperty("total", all.size());
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    static <T> List<T> slice(List<T> all, int[] page) {
        long from = (long) page[0] * page[1];
        if (from >= all.size()) {
            return all.subList(0, 0);
        }
        return all.subList((int) from, (int) Math.min(all.size(), from + page[1]));
    }
}
