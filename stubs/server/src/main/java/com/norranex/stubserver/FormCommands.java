// Stand-in for the app's server, used for local runs and tests: templates, forms, app loading and recognition.
package com.norranex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Template categories and templates (paged by page index, searchable), a user's forms and inbox
 * forms, copy/rename/delete of forms, what the app loader asks for (config, version, strings, app
 * info) and form recognition of an uploaded PDF.
 */
final class FormCommands {

    static final String RECOGNIZED_COLOR = "#546E7A";
    static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Commands c;
    private final Store store;

    FormCommands(Commands c) {
        this.c = c;
        this.store = c.store;
        c.on(this::categories, "getFormsAppCategory");
        c.on(this::templates, "getTemplates");
        c.on(this::forms, "getForms");
        c.on(this::inboxForms, "getInboxForms");
        c.on(this::copyApp, "copyApp");
        c.on(this::updateApp, "updateApp");
        c.on(this::deleteApp, "deleteApp");
        c.on(this::appConfig, "getAppConfigExt", "getAppConfig");
        c.on(this::appVersion, "getAppVersion");
        c.on(this::strings, "getLocalizableStrings");
        c.on(this::appInfo, "getAppInfo");
        c.on(this::recognize, "formRecognition");
        c.on(this::moveApp, "moveApp");
    }

    private JsonElement categories(Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (Store.Category cat : store.categories.values()) {
            list.add(Views.category(cat, r.baseUrl));
        }
        JsonObject result = new JsonObject();
        result.add("categories", Store.toArray(list));
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    private JsonElement templates(Request r) throws ApiException {
        String category = r.opt("categoryId");
        if (category != null && !store.categories.containsKey(category)) {
            throw ApiException.notFound("Category", category);
        }
        String q = r.query();
        int[] page = r.page();
        List<JsonObject> list = new ArrayList<>();
        for (Store.App a : store.apps.values()) {
            if (!a.isTemplate || (category != null && !a.categoryIds.contains(category))) {
                continue;
            }
            if (q != null && !Store.contains(a.name, q) && !Store.contains(a.description, q)
                    && !matchesCategory(a, q)) {
                continue;
            }
            list.add(Views.template(store, a, r.baseUrl));
        }
        return Views.page("templates", list, page);
    }

    private boolean matchesCategory(Store.App a, String q) {
        for (String id : a.categoryIds) {
            if (Store.contains(store.categoryTitle(id), q)) {
                return true;
            }
        }
        return false;
    }

    /** The forms a user owns, most recently changed first. No user: an empty list. */
    private JsonElement forms(Request r) throws ApiException {
        Store.User u = c.optUser(r, "userId");
        String q = r.query();
        int[] page = r.page();
        List<Store.App> owned = new ArrayList<>();
        for (Store.App a : store.apps.values()) {
            if (u != null && !a.isTemplate && a.ownerId != null && a.ownerId == u.id
                    && (q == null || Store.contains(a.name, q))) {
                owned.add(a);
            }
        }
        owned.sort(Comparator.comparing((Store.App a) -> a.modified).reversed());
        List<JsonObject> list = new ArrayList<>();
        for (Store.App a : owned) {
            list.add(Views.form(store, a, r.baseUrl));
        }
        return Views.page("forms", list, page);
    }

    /** Forms shared with the user through invitations to the user's e-mail address. */
    private JsonElement inboxForms(Request r) throws ApiException {
        Store.User u = c.optUser(r, "userId");
        String q = r.query();
        int[] page = r.page();
        List<Store.Invitation> invs = u == null ? new ArrayList<Store.Invitation>() : store.invitationsFor(u);
        invs.sort(Comparator.comparing((Store.Invitation i) -> i.date).reversed());
        List<JsonObject> list = new ArrayList<>();
        for (Store.Invitation i : invs) {
            Store.App a = store.apps.get(i.appId);
            if (q == null || Store.contains(a.name, q)) {
                list.add(Views.inboxForm(a, i, r.baseUrl));
            }
        }
        return Views.page("forms", list, page);
    }

    /** Copies a template, or a form the user may use, into the user's forms. */
    private JsonElement copyApp(Request r) throws ApiException {
        Store.User u = c.user(r, "userId");
        Store.App src = store.requireApp(r.requireLong("appDbId"));
        if (!store.canUseForm(u, src)) {
            throw ApiException.forbidden("User " + u.id + " cannot copy form " + src.id, "appDbId=" + src.id);
        }
        String name = r.opt("appName");
        Store.App a = new Store.App();
        a.id = store.newAppId();
        a.name = name != null ? name : (src.isTemplate ? src.name : "Copy of " + src.name);
        a.description = src.description;
        a.iconPath = src.iconPath;
        a.color = src.color;
        a.ownerId = u.id;
        a.categoryIds = new ArrayList<>(src.categoryIds);
        a.screenshots = src.screenshots;
        a.formTab = src.formTab.deepCopy();
        a.created = new Date();
        a.modified = a.created;
        a.copiedFrom = src.id;
        store.apps.put(a.id, a);
        JsonObject result = new JsonObject();
        result.addProperty("appId", String.valueOf(a.id));
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    private JsonElement updateApp(Request r) throws ApiException {
        Store.User u = c.user(r, "userId");
        Store.App a = store.requireOwnedForm(r.requireLong("appDbId"), u);
        a.name = r.require("appName");
        a.modified = new Date();
        a.version++;
        return Views.standard(a.name);
    }

    private JsonElement deleteApp(Request r) throws ApiException {
        Store.User u = c.user(r, "userId");
        Store.App a = store.requireOwnedForm(r.requireLong("appDbId"), u);
        store.deleteApp(a);
        return Views.standard("Form " + a.id + " deleted");
    }

    /** Templates and anonymous recognized forms load for anyone; owned forms for who may use them. */
    private Store.App loadableApp(Request r) throws ApiException {
        Store.App a = store.requireApp(r.requireLong("appDbId"));
        if (!a.isTemplate && a.ownerId != null) {
            Store.User u = c.optUser(r, "userId");
            if (u == null || !store.canUseForm(u, a)) {
                throw ApiException.forbidden("Form " + a.id + " is not shared with this user", "appDbId=" + a.id);
            }
        }
        return a;
    }

    private JsonElement appConfig(Request r) throws ApiException {
        Store.App a = loadableApp(r);
        Store.User u = c.optUser(r, "userId");
        return FormConfigs.appConfig(store, a, r.baseUrl, u == null ? null : String.valueOf(u.id));
    }

    private JsonElement appVersion(Request r) throws ApiException {
        Store.App a = store.requireApp(r.requireLong("appDbId"));
        JsonObject v = new JsonObject();
        v.addProperty("value", a.version);
        v.addProperty("forceUpdate", false);
        JsonObject o = new JsonObject();
        o.add("version", v);
        return o;
    }

    /** {"strings":{"value":"<JSON object as text>"}}: the seed strings plus the app's name. */
    private JsonElement strings(Request r) throws ApiException {
        Store.App a = store.requireApp(r.requireLong("appDbId"));
        JsonObject s = store.strings.deepCopy();
        s.addProperty("AppName", a.name);
        JsonObject v = new JsonObject();
        v.addProperty("value", s.toString());
        JsonObject o = new JsonObject();
        o.add("strings", v);
        return o;
    }

    /**
     * NorranexFormsAppInfo. Like any licence stand-in this grants no trial: every app is a trial
     * that expired a day before the app was created (a day earlier still covers the client reading
     * the literal 'Z' in its local time zone), so isTrialAndExpired stays true.
     */
    private JsonElement appInfo(Request r) throws ApiException {
        Store.App a = store.requireApp(r.requireLong("appDbId"));
        Store.User u = c.optUser(r, "userId");
        Date expiration = new Date(a.created.getTime() - DAY_MS);
        JsonObject o = new JsonObject();
        o.addProperty("active", true);
        o.addProperty("owner", u != null && a.ownerId != null && a.ownerId == u.id);
        o.addProperty("trial", true);
        o.addProperty("expirationDate", Views.date(expiration));
        o.addProperty("version", a.version);
        JsonObject iap = new JsonObject();
        iap.addProperty("active", false);
        iap.addProperty("trialExpired", true);
        o.add("iap", iap);
        return o;
    }

    /** A form with one text input per AcroForm text field of the uploaded PDF. */
    private JsonElement recognize(Request r) throws ApiException {
        Request.FilePart pdf = r.files.get("file");
        if (pdf == null) {
            throw ApiException.missing("file");
        }
        Store.User u = c.optUser(r, "userId");
        String guid = r.opt("userGuid", "userGUID");
        if (u != null && guid != null && !u.guid.equalsIgnoreCase(guid)) {
            throw ApiException.forbidden("userGuid does not belong to user " + u.id, "userId=" + u.id);
        }
        if (!PdfFields.isPdf(pdf.bytes)) {
            throw ApiException.badRequest("The uploaded file is not a PDF", "file=" + pdf.fileName);
        }
        if (PdfFields.isEncrypted(pdf.bytes)) {
            throw new ApiException(422, ApiException.PDF_PASSWORD_PROTECTED, "The PDF is password protected", true, 0,
                    "file=" + pdf.fileName);
        }
        List<String> fields = PdfFields.textFieldNames(pdf.bytes);
        if (fields.isEmpty()) {
            throw new ApiException(422, ApiException.FORM_NOT_RECOGNIZED, "The form was not recognized: the PDF has no"
                    + " fillable text fields", true, 0, "file=" + pdf.fileName);
        }
        String name = r.opt("appName");
        if (name == null) {
            name = pdf.fileName.replaceAll("(?i)\\.pdf$", "");
        }
        Store.App a = new Store.App();
        a.id = store.newAppId();
        a.name = name;
        a.description = "Recognized from " + pdf.fileName + " (" + fields.size() + " fields)";
        a.iconPath = "/images/app/" + a.id + ".png";
        a.color = RECOGNIZED_COLOR;
        a.ownerId = u == null ? null : u.id;
        a.formTab = FormConfigs.recognizedForm(name, fields);
        a.created = new Date();
        a.modified = a.created;
        a.sourcePdfPath = StubServer.FILES_PATH + "recognition/" + a.id + ".pdf";
        store.files.put(a.sourcePdfPath, new Store.StoredFile("application/pdf", pdf.bytes));
        store.apps.put(a.id, a);
        JsonObject o = new JsonObject();
        o.addProperty("applicationId", a.id);
        o.addProperty("formId", a.formTab.get("controlId").getAsString());
        if (u != null) {
            o.addProperty("userId", u.id);
        }
        return o;
    }

    /** Gives an anonymous recognized form to the user who signed in afterwards. */
    private JsonElement moveApp(Request r) throws ApiException {
        Store.User u = c.user(r, "userId");
        Store.App a = store.requireApp(r.requireLong("applicationId"));
        if (a.isTemplate || (a.ownerId != null && a.ownerId != u.id)) {
            throw ApiException.forbidden("Form " + a.id + " cannot be moved to user " + u.id, "applicationId=" + a.id);
        }
        a.ownerId = u.id;
        a.modified = new Date();
        JsonObject o = new JsonObject();
        o.addProperty("applicationId", a.id);
        return o;
    }
}
