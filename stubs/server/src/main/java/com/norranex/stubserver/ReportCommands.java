// Stand-in for the app's server, used for local runs and tests: submits, PDF reports and report lists.
package com.norranex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Submitted form data becomes a report with a PDF rendered from the submitted values, served by
 * this server under /files/. "My" reports are those a user submitted; the inbox of a user holds
 * the reports others submitted on the user's forms (fromUserId narrows it to one submitter).
 */
final class ReportCommands {

    private final Commands c;
    private final Store store;

    ReportCommands(Commands c) {
        this.c = c;
        this.store = c.store;
        c.on(this::submitForm, "submitForm");
        c.on(this::pdfFormSubmit, "pdfFormSubmit");
        c.on(this::previewReport, "previewReport");
        c.on(this::reports, "getReports");
        c.on(this::inboxReports, "getInboxReports");
        c.on(this::report, "getReport");
        c.on(this::copyReport, "copyReport");
        c.on(this::updateReport, "updateReport");
        c.on(this::deleteReport, "deleteReport");
    }

    // ---- submitting ----------------------------------------------------------------------------

    /**
     * The submitted form JSON: an object whose "data" is the array of field values. Form submits
     * name each value by controlId; PDF-form fields (PdfField.toJson) may
     * name it otherwise, so for them any object entry is taken.
     */
    private static JsonObject formData(Request r, boolean needControlId) throws ApiException {
        JsonElement e = r.requireJson("data");
        if (!e.isJsonObject() || !e.getAsJsonObject().has("data") || !e.getAsJsonObject().get("data").isJsonArray()) {
            throw ApiException.badRequest("Parameter 'data' must be an object with a 'data' array", "param=data");
        }
        for (JsonElement item : e.getAsJsonObject().getAsJsonArray("data")) {
            if (!item.isJsonObject() || (needControlId && !item.getAsJsonObject().has("controlId"))) {
                throw ApiException.badRequest("Every entry of data.data needs a controlId", item.toString());
            }
        }
        return e.getAsJsonObject();
    }

    /** A submitter who may use the form, or null for an anonymous submit (userId -1). */
    private Store.User submitter(Request r, Store.App a) throws ApiException {
        Store.User u = c.optUser(r, "userId");
        if (u != null && !store.canUseForm(u, a)) {
            throw ApiException.forbidden("Form " + a.id + " is not shared with user " + u.id, "appDbId=" + a.id);
        }
        if (u == null && a.ownerId != null && !a.isTemplate) {
            throw ApiException.forbidden("Form " + a.id + " needs a signed-in user", "appDbId=" + a.id);
        }
        return u;
    }

    private Store.Report newReport(Store.App a, Store.User u, JsonObject data, String command) {
        Store.Report rep = new Store.Report();
        rep.id = store.newReportId();
        rep.appId = a.id;
        rep.appName = a.name;
        int n = 1;
        for (Store.Report other : store.reports.values()) {
            if (other.appId == a.id) {
                n++;
            }
        }
        rep.reportName = a.name + " #" + n;
        rep.timeStamp = new Date();
        rep.submitterId = u == null ? -1 : u.id;
        rep.submitterEmail = u == null ? "" : u.email;
        rep.submitterName = u == null ? "Anonymous" : u.name;
        rep.formOwnerId = a.ownerId;
        rep.data = data;
        rep.command = command;
        rep.pdfPath = StubServer.FILES_PATH + "reports/" + rep.id + ".pdf";
        render(rep);
        store.reports.put(rep.id, rep);
        return rep;
    }

    private void render(Store.Report rep) {
        Store.App app = store.apps.get(rep.appId);
        Map<String, String> titles = app == null ? new java.util.HashMap<String, String>()
                : FormConfigs.inputTitles(app.formTab);
        List<String> lines = new ArrayList<>();
        lines.add("Report: " + rep.reportName + "   (id " + rep.id + ", form " + rep.appId + ")");
        lines.add("Submitted: " + Views.date(rep.timeStamp) + " by " + rep.submitterName
                + (rep.submitterEmail.isEmpty() ? "" : " <" + rep.submitterEmail + ">"));
        lines.add("");
        lines.addAll(fieldLines(rep.data, titles));
        byte[] pdf = PdfReport.render(app != null ? app.name : rep.appName, lines);
        store.files.put(rep.pdfPath, new Store.StoredFile("application/pdf", pdf));
    }

    /** One "controlId (title): value" line per submitted value. */
    static List<String> fieldLines(JsonObject data, Map<String, String> titles) {
        List<String> lines = new ArrayList<>();
        JsonArray items = data.getAsJsonArray("data");
        int n = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            n++;
            String id = "field " + n;
            for (String key : new String[]{"controlId", "name", "fieldName", "id"}) {
                if (item.has(key) && item.get(key).isJsonPrimitive()) {
                    id = item.get(key).getAsString();
                    break;
                }
            }
            JsonElement v = item.has("value") ? item.get("value") : item.get("values");
            String value = v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
            String title = titles.get(id);
            lines.add(id + (title != null && !title.equals(id) ? " (" + title + ")" : "") + ": " + value);
        }
        if (items.size() == 0) {
            lines.add("(no values were submitted)");
        }
        return lines;
    }

    private static JsonObject reportRef(Store.Report rep, String baseUrl) {
        JsonObject report = new JsonObject();
        report.addProperty("isComplete", true);
        report.addProperty("reportContentType", "pdf");
        report.addProperty("reportName", rep.reportName);
        report.addProperty("reportUrl", Views.url(baseUrl, rep.pdfPath));
        report.addProperty("reportId", rep.id);
        return report;
    }

    /** {"response":{"result":"Success","report":{...}}}, as parseShareReportResponse reads it. */
    private static JsonObject shareResponse(JsonObject report) {
        JsonObject resp = new JsonObject();
        resp.addProperty("result", "Success");
        resp.add("report", report);
        JsonObject o = new JsonObject();
        o.add("response", resp);
        return o;
    }

    /**
     * The app reads the answer as a SubmitFormResponse: message == "Success" and data = the
     * shared reports. The shareResponse shape of pdfFormSubmit is added alongside.
     */
    private JsonElement submitForm(Request r) throws ApiException {
        r.require("appState");
        r.require("requestId");
        r.require("deviceId");
        r.require("formId");
        reportType(r);
        Store.App a = store.requireApp(r.requireLong("appDbId"));
        Store.User u = submitter(r, a);
        JsonObject data = formData(r, true);
        String requestId = r.require("requestId");
        Store.Report rep = null;
        for (Store.Report existing : store.reports.values()) {
            if (requestId.equals(existing.requestId) && existing.appId == a.id) {
                rep = existing; // a retried submit: answer the report made the first time
            }
        }
        if (rep == null) {
            rep = newReport(a, u, data, "submitForm");
            rep.requestId = requestId;
        }
        JsonObject shared = new JsonObject();
        shared.addProperty("type", "pdf");
        shared.addProperty("url", Views.url(r.baseUrl, rep.pdfPath));
        shared.addProperty("name", rep.reportName);
        shared.addProperty("reportId", rep.id);
        shared.addProperty("isComplete", true);
        JsonArray list = new JsonArray();
        list.add(shared);
        JsonObject o = shareResponse(reportRef(rep, r.baseUrl));
        o.addProperty("message", "Success");
        o.add("data", list);
        return o;
    }

    /** A PDF-form submit: images come as AttachedFileN parts and their values name those parts. */
    private JsonElement pdfFormSubmit(Request r) throws ApiException {
        r.require("appId");
        Store.App a = store.requireApp(r.requireLong("appDbId"));
        Store.User u = submitter(r, a);
        JsonObject data = formData(r, false);
        Store.Report rep = newReport(a, u, data, "pdfFormSubmit");
        for (Map.Entry<String, Request.FilePart> f : r.files.entrySet()) {
            if (!f.getKey().matches("AttachedFile\\d+")) {
                continue;
            }
            String path = StubServer.FILES_PATH + "attachments/" + rep.id + "/" + f.getKey()
                    + extension(f.getValue().fileName);
            store.files.put(path, new Store.StoredFile(f.getValue().contentType, f.getValue().bytes));
            for (JsonElement e : data.getAsJsonArray("data")) {
                JsonObject item = e.getAsJsonObject();
                if (item.has("value") && item.get("value").isJsonPrimitive()
                        && item.get("value").getAsString().equals(f.getKey())) {
                    item.addProperty("value", Views.url(r.baseUrl, path));
                }
            }
        }
        String template = r.opt("file");
        if (template != null) {
            data.addProperty("pdfTemplate", template);
        }
        render(rep);
        return shareResponse(reportRef(rep, r.baseUrl));
    }

    /**
     * The ordinal of UserChosenReportType (DEFAULT, XLS, PDF, BOTH). Every type gets a PDF here:
     * this server renders no spreadsheets.
     */
    private static int reportType(Request r) throws ApiException {
        int type = r.requireInt("userReportType");
        if (type < 0 || type > 3) {
            throw ApiException.invalid("userReportType", String.valueOf(type));
        }
        return type;
    }

    private static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
    }

    /** Renders the PDF of not yet submitted data; nothing is stored but the PDF itself. */
    private JsonElement previewReport(Request r) throws ApiException {
        Store.App a = store.requireApp(r.requireLong("appDbId"));
        r.require("formId");
        reportType(r);
        Store.User u = submitter(r, a);
        JsonObject data = formData(r, true);
        List<String> lines = new ArrayList<>();
        lines.add("Preview - not submitted. Prepared " + Views.date(new Date()) + " for "
                + (u == null ? "an anonymous user" : u.name + " <" + u.email + ">"));
        lines.add("");
        lines.addAll(fieldLines(data, FormConfigs.inputTitles(a.formTab)));
        String path = StubServer.FILES_PATH + "previews/" + store.token() + ".pdf";
        store.files.put(path, new Store.StoredFile("application/pdf", PdfReport.render(a.name, lines)));
        JsonObject report = new JsonObject();
        report.addProperty("isComplete", true);
        report.addProperty("reportContentType", "pdf");
        report.addProperty("reportName", "Preview of " + a.name);
        report.addProperty("reportUrl", Views.url(r.baseUrl, path));
        return shareResponse(report);
    }

    // ---- lists ---------------------------------------------------------------------------------

    private JsonElement reports(Request r) throws ApiException {
        Store.User u = c.user(r, "userId");
        List<Store.Report> found = filter(r, rep -> rep.submitterId == u.id);
        List<JsonObject> list = new ArrayList<>();
        for (Store.Report rep : found) {
            list.add(Views.report(store, rep, r.baseUrl, null));
        }
        return Views.page("reports", list, r.page());
    }

    private JsonElement inboxReports(Request r) throws ApiException {
        Store.User u = c.user(r, "userId");
        Store.User from = c.optUser(r, "fromUserId");
        List<Store.Report> found = filter(r, rep -> rep.formOwnerId != null && rep.formOwnerId == u.id
                && (from != null ? rep.submitterId == from.id : rep.submitterId != u.id));
        List<JsonObject> list = new ArrayList<>();
        for (Store.Report rep : found) {
            list.add(Views.report(store, rep, r.baseUrl, String.valueOf(u.id)));
        }
        return Views.page("reports", list, r.page());
    }

    private interface ReportFilter {
        boolean test(Store.Report r);
    }

    /** Reports passing the filter, narrowed by appDbId and query, sorted by orderBy. */
    private List<Store.Report> filter(Request r, ReportFilter f) throws ApiException {
        Long appId = r.optLong("appDbId");
        String q = r.query();
        String orderBy = r.opt("orderBy");
        List<Store.Report> out = new ArrayList<>();
        for (Store.Report rep : store.reports.values()) {
            if (!f.test(rep) || (appId != null && rep.appId != appId)) {
                continue;
            }
            if (q != null && !Store.contains(rep.reportName, q) && !Store.contains(appName(rep), q)
                    && !Store.contains(rep.submitterName, q) && !Store.contains(rep.submitterEmail, q)) {
                continue;
            }
            out.add(rep);
        }
        Comparator<Store.Report> newest = Comparator.comparing((Store.Report rep) -> rep.timeStamp)
                .thenComparing(rep -> Long.parseLong(rep.id)).reversed();
        if (orderBy == null || orderBy.equals("date")) {
            out.sort(newest);
        } else if (orderBy.equals("appName")) {
            out.sort(Comparator.comparing((Store.Report rep) -> appName(rep).toLowerCase(Locale.ROOT)).thenComparing(newest));
        } else if (orderBy.equals("userName")) {
            out.sort(Comparator.comparing((Store.Report rep) -> rep.submitterName.toLowerCase(Locale.ROOT)).thenComparing(newest));
        } else {
            throw ApiException.invalid("orderBy", orderBy);
        }
        return out;
    }

    private String appName(Store.Report rep) {
        Store.App a = store.apps.get(rep.appId);
        return a != null ? a.name : rep.appName;
    }

    // ---- single reports ------------------------------------------------------------------------

    private Store.Report requireReport(Request r) throws ApiException {
        String id = Request.unquote(r.require("reportId"));
        Store.Report rep = store.reports.get(id);
        if (rep == null) {
            throw ApiException.notFound("Report", id);
        }
        return rep;
    }

    /** The submitter and the owner of the form may read and change a report. */
    private static void checkAccess(Store.Report rep, Store.User u) throws ApiException {
        boolean owner = rep.formOwnerId != null && rep.formOwnerId == u.id;
        if (rep.submitterId != u.id && !owner) {
            throw ApiException.forbidden("Report " + rep.id + " is not visible to user " + u.id, "reportId=" + rep.id);
        }
    }

    private JsonElement report(Request r) throws ApiException {
        Store.User u = store.requireUserByGuid(r.require("userGUID"));
        Store.Report rep = requireReport(r);
        checkAccess(rep, u);
        JsonObject result = new JsonObject();
        result.addProperty("id", rep.id);
        result.addProperty("fromUserId", String.valueOf(rep.submitterId));
        result.addProperty("appDbId", String.valueOf(rep.appId));
        result.add("data", rep.data.deepCopy());
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    /** Copies a report for the user, onto the given form (which the user must be able to use). */
    private JsonElement copyReport(Request r) throws ApiException {
        Store.User u = c.user(r, "userId");
        Store.Report src = requireReport(r);
        checkAccess(src, u);
        Store.App a = store.requireApp(r.requireLong("appDbId"));
        if (!store.canUseForm(u, a)) {
            throw ApiException.forbidden("Form " + a.id + " is not shared with user " + u.id, "appDbId=" + a.id);
        }
        Store.Report copy = newReport(a, u, src.data.deepCopy(), "copyReport");
        copy.reportName = "Copy of " + src.reportName;
        render(copy);
        JsonObject result = new JsonObject();
        result.addProperty("value", copy.id);
        result.addProperty("reportId", copy.id);
        result.addProperty("reportUrl", Views.url(r.baseUrl, copy.pdfPath));
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    private JsonElement updateReport(Request r) throws ApiException {
        Store.User u = c.user(r, "userId");
        Store.Report rep = requireReport(r);
        checkAccess(rep, u);
        long appId = r.requireLong("appDbId");
        if (appId != rep.appId) {
            throw ApiException.badRequest("Report " + rep.id + " belongs to form " + rep.appId, "appDbId=" + appId);
        }
        rep.reportName = r.require("reportName");
        render(rep);
        return Views.standard(rep.reportName);
    }

    private JsonElement deleteReport(Request r) throws ApiException {
        Store.User u = store.requireUserByGuid(r.require("userGUID"));
        Store.Report rep = requireReport(r);
        checkAccess(rep, u);
        store.reports.remove(rep.id);
        store.files.remove(rep.pdfPath);
        store.files.keySet().removeIf(p -> p.startsWith(StubServer.FILES_PATH + "attachments/" + rep.id + "/"));
        return Views.standard("Report " + rep.id + " deleted");
    }
}
