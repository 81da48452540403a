/*
 * Represents one deal read from JSON, with identifiers, timestamps, notification details, status
 * and an unread flag; every field is a string except unread. getDealsFromJson reads the envelope
 * and passes each deal object to jsonToDeal, which fills a fresh instance through the setters.
 * Emptiness depends on id alone. clone copies every field onto a new instance before setting the
 * new control id.
 */
package com.solrafen.norranex.config.values;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SDealValue extends SValue {
    private static final long serialVersionUID = 1971074245551257958L;
    /**
     * Every string field starts as the empty string rather than null. clear later sets them to
     * null, and isEmpty treats both the same.
     */
    private String id = StringUtils.EMPTY;
    private String createdTimestampUtc = StringUtils.EMPTY;
    private String expirationDateUtc = StringUtils.EMPTY;
    private String lastRunUtc = StringUtils.EMPTY;
    private String name = StringUtils.EMPTY;
    private String nextRunUtc = StringUtils.EMPTY;
    private String notificationImage = StringUtils.EMPTY;
    private String notificationText = StringUtils.EMPTY;
    private String notificationType = StringUtils.EMPTY;
    private String notificationURL = StringUtils.EMPTY;
    private String status = StringUtils.EMPTY;
    private String type = StringUtils.EMPTY;
    private String uid = StringUtils.EMPTY;
    /**
     * Defaults to true, so a deal whose JSON has no unread key counts as unread; clear restores
     * this default as well.
     */
    private boolean unread = true;
    private String updatedTimestampUtc = StringUtils.EMPTY;
    private String userId = StringUtils.EMPTY;
    private String appId = StringUtils.EMPTY;

    public SDealValue() {
        super();
    }

    public SDealValue(String controlId) {
        super(controlId);
    }

    /**
     * Expects an object holding a deals object, which holds a numeric total and a deal entry. If
     * the deal entry is absent, the list comes back empty. If the deals or total key is missing,
     * the chained get returns null and the next call throws NullPointerException.
     */
    public static List<SDealValue> getDealsFromJson(String json) {
        ArrayList<SDealValue> deals;
        deals = new ArrayList<SDealValue>();
        JsonElement jsonElement = new JsonParser().parse(json);
        int dealsTotal = jsonElement.getAsJsonObject().get("deals").getAsJsonObject().get("total").getAsInt();
        final JsonElement dealsElement = jsonElement.getAsJsonObject().get("deals").getAsJsonObject().get("deal");
        if (dealsElement != null) {
            // The total decides the shape of deal: above one it is read as an array, otherwise as
            // a single object. For example, total 3 with a three-element array yields three deals,
            // and total 1 yields one deal built from the object itself. The loop runs over the
            // array's own size, not over the total.
            if (dealsTotal > 1) {
                JsonArray dealsArray = dealsElement.getAsJsonArray();
                for (int i = 0; i < dealsArray.size(); i++) {
                    deals.add(jsonToDeal(dealsArray.get(i).getAsJsonObject()));
                }
            } else {
                deals.add(jsonToDeal(dealsElement.getAsJsonObject()));
            }
        }
        return deals;
    }

    /**
     * Every key except unread must be present: get returns null for a missing key, and calling
     * getAsString on that throws NullPointerException.
     */
    public static SDealValue jsonToDeal(JsonObject jsonObject) {
        SDealValue dealValue = new SDealValue();
        dealValue.setAppId(jsonObject.get("appId").getAsString());
        dealValue.setCreatedTimestampUtc(jsonObject.get("createdTimestampUtc").getAsString());
        dealValue.setExpirationDateUtc(jsonObject.get("expirationDateUtc").getAsString());
        dealValue.setId(jsonObject.get("id").getAsString());
        dealValue.setLastRunUtc(jsonObject.get("lastRunUtc").getAsString());
        dealValue.setName(jsonObject.get("name").getAsString());
        dealValue.setNextRunUtc(jsonObject.get("nextRunUtc").getAsString());
        dealValue.setNotificationImage(jsonObject.get("notificationImage").getAsString());
        dealValue.setNotificationText(jsonObject.get("notificationText").getAsString());
        dealValue.setNotificationType(jsonObject.get("notificationType").getAsString());
        dealValue.setNotificationURL(jsonObject.get("notificationURL").getAsString());
        dealValue.setStatus(jsonObject.get("status").getAsString());
        dealValue.setType(jsonObject.get("type").getAsString());
        dealValue.setUid(jsonObject.get("uid").getAsString());
        if (jsonObject.get("unread") != null) {
            // Only the exact string True sets the flag; true, TRUE or 1 all give false. When the
            // key is missing, the default of true stays.
            dealValue.setUnread("True".equals(jsonObject.get("unread").getAsString()));
        }
        dealValue.setUpdatedTimestampUtc(jsonObject.get("updatedTimestampUtc").getAsString());
        dealValue.setUserId(jsonObject.get("userId").getAsString());
        return dealValue;
    }

    /**
     * Copies all fields through copyTo and then sets the given control id, so the clone ends with
     * that id whatever copyTo carried over.
     */
    @Override
    public SDealValue clone(String cloneControlId) {
        SDealValue clone = new SDealValue();
        copyTo(clone);
        clone.setControlId(cloneControlId);
        return clone;
    }

    /**
     * Sets the strings to null rather than to the empty string the field initializers use, so a
     * getter may return either after a clear; unread goes back to true.
     */
    @Override
    public void clear() {
        id = null;
        createdTimestampUtc = null;
        expirationDateUtc = null;
        lastRunUtc = null;
        name = null;
        nextRunUtc = null;
        notificationImage = null;
        notificationText = null;
        notificationType = null;
        notificationURL = null;
        status = null;
        type = null;
        uid = null;
        unread = true;
        updatedTimestampUtc = null;
        userId = null;
        appId = null;
    }

    @Override
    public boolean isEmpty() {
        // A deal is empty when id is null or the empty string, whatever the other fields hold, so
        // both a fresh instance and a cleared one count as empty.
        return StringUtils.isEmpty(id);
    }

    public String getAppId() {
        return appId;
    }

    public String getCreatedTimestampUtc() {
        return createdTimestampUtc;
    }

    public String getExpirationDateUtc() {
        return expirationDateUtc;
    }

    public String getId() {
        return id;
    }

    public String getLastRunUtc() {
        return lastRunUtc;
    }

    public String getName() {
        return name;
    }

    public String getNextRunUtc() {
        return nextRunUtc;
    }

    public String getNotificationImage() {
        return notificationImage;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getNotificationURL() {
        return notificationURL;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdatedTimestampUtc() {
        return updatedTimestampUtc;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCreatedTimestampUtc(String createdTimestampUtc) {
        this.createdTimestampUtc = createdTimestampUtc;
    }

    public void setExpirationDateUtc(String expirationDateUtc) {
        this.expirationDateUtc = expirationDateUtc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastRunUtc(String lastRunUtc) {
        this.lastRunUtc = lastRunUtc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNextRunUtc(String nextRunUtc) {
        this.nextRunUtc = nextRunUtc;
    }

    public void setNotificationImage(String notificationImage) {
        this.notificationImage = notificationImage;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setNotificationURL(String notificationURL) {
        this.notificationURL = notificationURL;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setUpdatedTimestampUtc(String updatedTimestampUtc) {
        this.updatedTimestampUtc = updatedTimestampUtc;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The superclass overload copies the base fields first. Each field here is then assigned by
     * reference; all of them except the boolean are immutable strings, so the clone and the
     * original stay independent.
     */
    protected final void copyTo(SDealValue aClone) {
        super.copyTo(aClone);
        aClone.id = id;
        aClone.createdTimestampUtc = createdTimestampUtc;
        aClone.expirationDateUtc = expirationDateUtc;
        aClone.lastRunUtc = lastRunUtc;
        aClone.name = name;
        aClone.nextRunUtc = nextRunUtc;
        aClone.notificationImage = notificationImage;
        aClone.notificationText = notificationText;
        aClone.notificationType = notificationType;
        aClone.notificationURL = notificationURL;
        aClone.status = status;
        aClone.type = type;
        aClone.uid = uid;
        aClone.unread = unread;
        aClone.updatedTimestampUtc = updatedTimestampUtc;
        aClone.userId = userId;
        aClone.appId = appId;
    }
}
