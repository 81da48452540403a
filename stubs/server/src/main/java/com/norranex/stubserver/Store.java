// Stand-in for the app's server, used for local runs and tests: the in-memory store and its seed data.
package com.norranex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Everything the server knows. Commands run while holding this object's monitor (see Commands), so
 * the plain collections below are only touched by one thread at a time.
 */
final class Store {

    static final String SEED_DIR = "stubserver/";

    static final class User {
        int id;
        String guid;
        String email;
        String name;
        byte[] salt;
        byte[] passwordHash;
        String userType = "Member";
        String memberId;
        String company = "";
        String companyId = "";
        String companySize = "";
        String phone = "";
        String jobTitle = "";
        String custom = "";
        JsonObject location;
        boolean activated = true;
        Date created;
        final Set<String> devices = new LinkedHashSet<>();
    }

    static final class Category {
        String id;
        String title;
        String color;
    }

    /** A template (isTemplate) or a user's form. Both are apps with a form configuration. */
    static final class App {
        long id;
        String name;
        String description;
        String iconPath;
        String color;
        boolean isTemplate;
        Integer ownerId;
        List<String> categoryIds = new ArrayList<>();
        int screenshots;
        JsonObject formTab;
        Date created;
        Date modified;
        long version = 1;
        Long copiedFrom;
        String sourcePdfPath;
    }

    static final class Report {
        String id;
        long appId;
        String appName;
        String reportName;
        Date timeStamp;
        int submitterId;
        String submitterEmail;
        String submitterName;
        Integer formOwnerId;
        JsonObject data;
        String pdfPath;
        String requestId;
        String command;
    }

    static final class Invitation {
        long id;
        String key;
        long appId;
        int fromUserId;
        String toEmail;
        Date date;
        int sentCount;
    }

    /** A message this server would have e-mailed (password resets, invitations). */
    static final class Mail {
        String to;
        String subject;
        String body;
        Date date;
    }

    static final class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Category> categories = new LinkedHashMap<>();
    final Map<Long, App> apps = new LinkedHashMap<>();
    final Map<String, Report> reports = new LinkedHashMap<>();
    final Map<Long, Invitation> invitations = new LinkedHashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<Mail> outbox = new ArrayList<>();
    final Map<String, String> passwordResets = new LinkedHashMap<>();
    final Map<String, JsonObject> pushRegistrations = new LinkedHashMap<>();
    final Map<String, String> amazonTokens = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    JsonObject theme;
    JsonObject strings;

    private int nextUserId = 1;
    private long nextAppId = 5001;
    private long nextReportId = 70001;
    private long nextInvitationId = 1;
    private final SecureRandom random = new SecureRandom();

    // ---- seed ----------------------------------------------------------------------------------

    static Store seeded() {
        Store s = new Store();
        JsonObject cats = readSeed("categories.json").getAsJsonObject();
        for (JsonElement e : cats.getAsJsonArray("categories")) {
            JsonObject o = e.getAsJsonObject();
            Category c = new Category();
            c.id = o.get("id").getAsString();
            c.title = o.get("title").getAsString();
            c.color = o.get("color").getAsString();
            s.categories.put(c.id, c);
        }
        JsonObject tpl = readSeed("templates.json").getAsJsonObject();
        Date seeded = new Date();
        for (JsonElement e : tpl.getAsJsonArray("templates")) {
            JsonObject o = e.getAsJsonObject();
            App a = new App();
            a.id = o.get("id").getAsLong();
            a.name = o.get("title").getAsString();
            a.description = o.get("description").getAsString();
            a.color = o.get("color").getAsString();
            a.isTemplate = true;
            a.iconPath = "/images/app/" + a.id + ".png";
            a.screenshots = o.get("screenshots").getAsInt();
            for (JsonElement c : o.getAsJsonArray("categories")) {
                if (!s.categories.containsKey(c.getAsString())) {
                    throw new IllegalStateException("Template " + a.id + " names unknown category " + c);
                }
                a.categoryIds.add(c.getAsString());
            }
            a.formTab = readSeed(o.get("form").getAsString()).getAsJsonObject();
            a.formTab.remove("_comment");
            a.created = seeded;
            a.modified = seeded;
            s.apps.put(a.id, a);
        }
        s.theme = readSeed("theme.json").getAsJsonObject();
        s.theme.remove("_comment");
        s.strings = readSeed("strings.json").getAsJsonObject().getAsJsonObject("strings");
        return s;
    }

    static JsonElement readSeed(String name) {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(SEED_DIR + name)) {
            if (in == null) {
                throw new IllegalStateException("Seed file missing from the class path: " + SEED_DIR + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read seed file " + name, e);
        }
    }

    // ---- ids -----------------------------------------------------------------------------------

    int newUserId() {
        return nextUserId++;
    }

    long newAppId() {
        return nextAppId++;
    }

    String newReportId() {
        return String.valueOf(nextReportId++);
    }

    long newInvitationId() {
        return nextInvitationId++;
    }

    String token() {
        byte[] b = new byte[18];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static String guid() {
        return UUID.randomUUID().toString();
    }

    // ---- users ---------------------------------------------------------------------------------

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    User userByGuid(String guid) {
        for (User u : users.values()) {
            if (u.guid.equalsIgnoreCase(guid)) {
                return u;
            }
        }
        return null;
    }

    /** The user named by an int id (sent as a number or a string). */
    User requireUser(String idText, String param) throws ApiException {
        int id;
        try {
            id = Integer.parseInt(Request.unquote(idText).trim());
        } catch (NumberFormatException e) {
            // Some calls carry the guid where an id is expected.
            User byGuid = userByGuid(idText);
            if (byGuid != null) {
                return byGuid;
            }
            throw ApiException.invalid(param, idText);
        }
        User u = users.get(id);
        if (u == null) {
            throw ApiException.unknownUser(id);
        }
        return u;
    }

    User requireUserByGuid(String guid) throws ApiException {
        User u = userByGuid(guid);
        if (u == null) {
            throw ApiException.unknownUser(guid);
        }
        return u;
    }

    void setPassword(User u, String password) {
        u.salt = new byte[16];
        random.nextBytes(u.salt);
        u.passwordHash = hash(password, u.salt);
    }

    static boolean checkPassword(User u, String password) {
        return MessageDigest.isEqual(u.passwordHash, hash(password, u.salt));
    }

    private static byte[] hash(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- apps ----------------------------------------------------------------------------------

    App requireApp(long id) throws ApiException {
        App a = apps.get(id);
        if (a == null) {
            throw ApiException.formNotFound(id);
        }
        return a;
    }

    /** A form the user owns (templates are never owned). */
    App requireOwnedForm(long id, User user) throws ApiException {
        App a = requireApp(id);
        if (a.isTemplate || a.ownerId == null || a.ownerId != user.id) {
            throw ApiException.forbidden("Form " + id + " does not belong to user " + user.id,
                    "appDbId=" + id + "; userId=" + user.id);
        }
        return a;
    }

    /** Live invitations of a user: sent to the user's e-mail address. */
    List<Invitation> invitationsFor(User u) {
        List<Invitation> out = new ArrayList<>();
        for (Invitation i : invitations.values()) {
            if (i.toEmail.equalsIgnoreCase(u.email) && apps.containsKey(i.appId)) {
                out.add(i);
            }
        }
        return out;
    }

    boolean canUseForm(User u, App a) {
        if (a.isTemplate || (a.ownerId != null && a.ownerId == u.id)) {
            return true;
        }
        for (Invitation i : invitationsFor(u)) {
            if (i.appId == a.id) {
                return true;
            }
        }
        return false;
    }

    int inviteCount(long appId) {
        int n = 0;
        for (Invitation i : invitations.values()) {
            if (i.appId == appId) {
                n++;
            }
        }
        return n;
    }

    Invitation invitationByKeyOrId(String keyOrId) throws ApiException {
        String k = Request.unquote(keyOrId);
        for (Invitation i : invitations.values()) {
            if (i.key.equals(k) || String.valueOf(i.id).equals(k)) {
                return i;
            }
        }
        throw ApiException.notFound("Invitation", k);
    }

    /** Removes an app and the invitations to it; reports already submitted on it stay. */
    void deleteApp(App a) {
        apps.remove(a.id);
        invitations.values().removeIf(i -> i.appId == a.id);
    }

    void deleteUser(User u) {
        users.remove(u.id);
        List<App> owned = new ArrayList<>();
        for (App a : apps.values()) {
            if (a.ownerId != null && a.ownerId == u.id) {
                owned.add(a);
            }
        }
        for (App a : owned) {
            deleteApp(a);
        }
        invitations.values().removeIf(i -> i.fromUserId == u.id || i.toEmail.equalsIgnoreCase(u.email));
        List<Report> gone = new ArrayList<>();
        for (Report r : reports.values()) {
            if (r.submitterId == u.id) {
                gone.add(r);
            }
        }
        for (Report r : gone) {
            reports.remove(r.id);
            files.remove(r.pdfPath);
        }
    }

    // ---- misc ----------------------------------------------------------------------------------

    void mail(String to, String subject, String body) {
        Mail m = new Mail();
        m.to = to;
        m.subject = subject;
        m.body = body;
        m.date = new Date();
        outbox.add(m);
    }

    String categoryTitle(String id) {
        Category c = categories.get(id);
        return c == null ? id : c.title;
    }

    static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static boolean contains(String haystack, String lowerNeedle) {
        return haystack != null && haystack.toLowerCase(Locale.ROOT).contains(lowerNeedle);
    }

    static JsonArray toArray(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }
}
