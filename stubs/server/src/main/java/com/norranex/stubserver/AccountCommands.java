// Stand-in for the app's server, used for local runs and tests: users, feedback, devices and sign-in services.
package com.norranex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.Date;

/**
 * Sign-up, sign-in, profile update, logout, account deletion, password reset requests, OAuth
 * sign-up (answered as unverifiable: this server checks no third-party sign-in), feedback, push
 * registration and the data-source OAuth and storage-token calls.
 *
 * Each user command answers to the cmd name that the app's User*Command sends (login, userAdd,
 * updateUser, logout, deleteUser, removeUser), and to a few aliases.
 */
final class AccountCommands {

    static final int PASSWORD_MIN_LENGTH = 8;

    private final Commands c;
    private final Store store;

    AccountCommands(Commands c) {
        this.c = c;
        this.store = c.store;
        c.on(this::signIn, "userLogin", "login", "signIn");
        c.on(this::signUp, "userAdd", "signUp", "register");
        c.on(this::update, "userUpdate", "updateUser");
        c.on(this::logout, "userLogout", "logout");
        c.on(this::delete, "userDelete", "deleteUser");
        c.on(this::remove, "removeUser");
        c.on(this::forgotPassword, "forgotPassword");
        c.on(this::oAuthSignup, "oAuthSignup");
        c.on(this::registerForNotification, "registerForNotification");
        c.on(this::feedback, "sendFormAppFeedback");
        c.on(this::verifyOAuth, "verifyOAuth");
        c.on(this::startOAuth, "startOAuth");
        c.on(this::amazonToken, "getAmazonToken");
    }

    /** UserLoginResponse: {"data": NorranexUser}. */
    private static JsonObject userResponse(Store.User u) {
        JsonObject o = new JsonObject();
        o.add("data", Views.user(u));
        return o;
    }

    private static JsonObject dataResponse(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("data", text);
        return o;
    }

    private JsonElement signIn(Request r) throws ApiException {
        String email = r.require("email");
        String password = r.require("password");
        Store.User u = store.userByEmail(email);
        if (u == null || !Store.checkPassword(u, password)) {
            throw new ApiException(401, ApiException.INVALID_CREDENTIALS, "Invalid e-mail or password", true, 0,
                    "email=" + email);
        }
        if (!u.activated) {
            throw new ApiException(403, ApiException.USER_ID_DISABLED, "User " + u.id + " is disabled", true, 0,
                    "userId=" + u.id);
        }
        String device = r.opt("deviceId");
        if (device != null) {
            u.devices.add(device);
        }
        return userResponse(u);
    }

    private JsonElement signUp(Request r) throws ApiException {
        String email = r.require("email");
        String password = r.require("password");
        if (!Store.isEmail(email)) {
            throw ApiException.invalid("email", email);
        }
        if (password.length() < PASSWORD_MIN_LENGTH) {
            throw ApiException.badRequest("The password must have at least " + PASSWORD_MIN_LENGTH + " characters",
                    "param=password");
        }
        if (store.userByEmail(email) != null) {
            throw new ApiException(409, ApiException.EMAIL_TAKEN, "A user with e-mail " + email + " already exists",
                    true, 0, "email=" + email);
        }
        Store.User u = new Store.User();
        u.id = store.newUserId();
        u.guid = Store.guid();
        u.email = email;
        String name = r.opt("userName", "name");
        u.name = name != null ? name : email.substring(0, email.indexOf('@'));
        u.memberId = r.opt("memberId") != null ? r.opt("memberId") : "M" + (100000 + u.id);
        u.company = orEmpty(r.opt("company"));
        u.companyId = orEmpty(r.opt("companyId"));
        u.companySize = orEmpty(r.opt("companySize"));
        u.phone = orEmpty(r.opt("phoneNumber", "phone"));
        u.jobTitle = orEmpty(r.opt("jobTitle"));
        u.custom = orEmpty(r.opt("custom"));
        u.location = location(r.opt("location"));
        u.created = new Date();
        store.setPassword(u, password);
        String device = r.opt("deviceId");
        if (device != null) {
            u.devices.add(device);
        }
        store.users.put(u.id, u);
        return userResponse(u);
    }

    private JsonElement update(Request r) throws ApiException {
        Store.User u = c.user(r, "userId");
        String email = r.opt("newEmail");
        if (email != null && !email.equalsIgnoreCase(u.email)) {
            if (!Store.isEmail(email)) {
                throw ApiException.invalid("newEmail", email);
            }
            if (store.userByEmail(email) != null) {
                throw new ApiException(409, ApiException.EMAIL_TAKEN, "A user with e-mail " + email + " already exists",
                        true, 0, "email=" + email);
            }
            u.email = email;
        }
        String name = r.opt("newName");
        if (name != null) {
            u.name = name;
        }
        if (r.params.containsKey("phone")) {
            u.phone = orEmpty(r.opt("phone"));
        }
        if (r.params.containsKey("company")) {
            u.company = orEmpty(r.opt("company"));
        }
        if (r.params.containsKey("companySize")) {
            u.companySize = orEmpty(r.opt("companySize"));
        }
        return userResponse(u);
    }

    /** UserLogoutCommand sends the user's guid as userId. */
    private JsonElement logout(Request r) throws ApiException {
        String id = r.require("userId");
        Store.User u = store.userByGuid(id);
        if (u == null) {
            u = store.requireUser(id, "userId");
        }
        String device = r.opt("deviceId");
        boolean known = device != null && u.devices.remove(device);
        return dataResponse("User " + u.id + " logged out" + (known ? " of device " + device : ""));
    }

    private JsonElement delete(Request r) throws ApiException {
        Store.User u = c.user(r, "userId");
        String guid = r.require("userGuidId");
        if (!u.guid.equalsIgnoreCase(guid)) {
            throw ApiException.forbidden("userGuidId does not belong to user " + u.id, "userId=" + u.id);
        }
        store.deleteUser(u);
        return dataResponse("User " + u.id + " deleted");
    }

    /** UserRemoveCommand (an app form's "remove account" button) names the user by id alone. */
    private JsonElement remove(Request r) throws ApiException {
        Store.User u = c.user(r, "userId");
        store.deleteUser(u);
        return dataResponse("User " + u.id + " removed");
    }

    private JsonElement forgotPassword(Request r) throws ApiException {
        String email = r.require("email");
        Store.User u = store.userByEmail(email);
        if (u == null) {
            throw ApiException.notFound("User with e-mail", email);
        }
        String token = store.token();
        store.passwordResets.put(token, u.email);
        store.mail(u.email, "Password reset", "Use the code " + token + " to choose a new password.");
        return Views.standard("Password reset instructions were sent to " + u.email);
    }

    private JsonElement oAuthSignup(Request r) throws ApiException {
        r.require("oAuthToken");
        String provider = r.require("oAuthProvider");
        if (!provider.equals("Google") && !provider.equals("Facebook")) {
            throw ApiException.invalid("oAuthProvider", provider);
        }
        throw new ApiException(401, ApiException.OAUTH_NOT_VERIFIED, "The " + provider
                + " token cannot be verified: this server has no sign-in service", true, 0, "oAuthProvider=" + provider);
    }

    private JsonElement registerForNotification(Request r) throws ApiException {
        Store.User u = c.user(r, "userId");
        String device = r.require("deviceId");
        JsonObject reg = new JsonObject();
        reg.addProperty("userId", u.id);
        reg.addProperty("deviceToken", r.require("deviceToken"));
        reg.addProperty("tokenEmittingSystem", orEmpty(r.opt("tokenEmittingSystem")));
        reg.addProperty("appId", orEmpty(r.opt("appId")));
        reg.addProperty("date", Views.date(new Date()));
        boolean renewed = store.pushRegistrations.put(device, reg) != null;
        u.devices.add(device);
        return Views.standard((renewed ? "Renewed" : "Registered") + " device " + device + " for user " + u.id);
    }

    private JsonElement feedback(Request r) throws ApiException {
        String email = r.require("email");
        String like = orEmpty(r.opt("like"));
        String dislike = orEmpty(r.opt("dislike"));
        String text = orEmpty(r.opt("feedback"));
        if (like.isEmpty() && dislike.isEmpty() && text.isEmpty()) {
            throw ApiException.badRequest("Feedback without like, dislike or feedback text", "param=feedback");
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", store.feedback.size() + 1);
        f.addProperty("email", email);
        f.addProperty("userName", orEmpty(r.opt("userName")));
        f.addProperty("like", like);
        f.addProperty("dislike", dislike);
        f.addProperty("feedback", text);
        f.addProperty("date", Views.date(new Date()));
        store.feedback.add(f);
        return Views.standard("Feedback " + f.get("id").getAsInt() + " stored");
    }

    /** The seeded forms use no OAuth data sources, so no data source ever needs an OAuth grant. */
    private JsonElement verifyOAuth(Request r) throws ApiException {
        r.requireLong("dataSourceId");
        JsonObject o = Views.standard("False");
        o.addProperty("data", false);
        return o;
    }

    private JsonElement startOAuth(Request r) throws ApiException {
        long ds = r.requireLong("dataSourceId");
        throw new ApiException(501, ApiException.NOT_SUPPORTED, "Data source " + ds
                + " has no OAuth sign-in on this server", true, 0, "dataSourceId=" + ds);
    }

    /** A token for the storage upload path of this server (the stand-in for S3). */
    private JsonElement amazonToken(Request r) throws ApiException {
        long appId = r.requireLong("appDbId");
        store.requireApp(appId);
        String token = store.token();
        store.amazonTokens.put(token, appId + "/" + orEmpty(r.opt("deviceId")));
        JsonObject v = new JsonObject();
        v.addProperty("value", token);
        v.addProperty("uploadUrl", r.baseUrl + StubServer.UPLOADS_PATH + appId + "/");
        JsonObject o = new JsonObject();
        o.add("result", v);
        return o;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** A JSON object {latitude, longitude, locationName}, or "lat,lng" text. */
    private static JsonObject location(String text) throws ApiException {
        if (text == null) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (JsonParseException ignored) {
            // not JSON: try "lat,lng" below
        }
        String[] parts = text.split(",");
        try {
            JsonObject o = new JsonObject();
            o.addProperty("latitude", Double.parseDouble(parts[0].trim()));
            o.addProperty("longitude", Double.parseDouble(parts[1].trim()));
            o.addProperty("locationName", "");
            return o;
        } catch (RuntimeException e) {
            throw ApiException.invalid("location", text);
        }
    }
}
