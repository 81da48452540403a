// Stand-in for the app's server, used for local runs and tests: invitations to share a form.
package com.norranex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A form owner invites e-mail addresses to a form; the invitation shows up in the invitee's inbox
 * forms. Mails go to the store's outbox. An invitation is Pending until a user with the invited
 * address exists, then Active. Resend and revoke take the invitation key (the app sends the key
 * under "invitationId"); the numeric id is accepted too.
 */
final class InvitationCommands {

    private final Commands c;
    private final Store store;

    InvitationCommands(Commands c) {
        this.c = c;
        this.store = c.store;
        c.on(this::send, "sendInvitation");
        c.on(this::list, "getFormInvitations");
        c.on(this::resend, "resendInvitation");
        c.on(this::revoke, "revokeInvitation");
    }

    /** "email" is a JSON array of addresses (Gson of a List); a single plain address works too. */
    private static Set<String> emails(Request r) throws ApiException {
        String raw = r.require("email");
        Set<String> out = new LinkedHashSet<>();
        JsonElement e;
        try {
            e = JsonParser.parseString(raw);
        } catch (JsonParseException ex) {
            e = null;
        }
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(item.getAsString().trim());
            }
        } else {
            for (String s : Request.unquote(raw).split("[,;\\s]+")) {
                if (!s.isEmpty()) {
                    out.add(s);
                }
            }
        }
        if (out.isEmpty()) {
            throw ApiException.badRequest("No e-mail address to invite", "param=email");
        }
        for (String s : out) {
            if (!Store.isEmail(s)) {
                throw ApiException.invalid("email", s);
            }
        }
        return out;
    }

    private JsonElement send(Request r) throws ApiException {
        Store.User from = c.user(r, "fromUserId");
        Store.App a = store.requireOwnedForm(r.requireLong("appDbId"), from);
        Set<String> emails = emails(r);
        List<String> sent = new ArrayList<>();
        for (String email : emails) {
            if (email.equalsIgnoreCase(from.email)) {
                throw ApiException.badRequest("A form owner cannot invite themselves", "email=" + email);
            }
            Store.Invitation inv = null;
            for (Store.Invitation i : store.invitations.values()) {
                if (i.appId == a.id && i.toEmail.equalsIgnoreCase(email)) {
                    inv = i;
                }
            }
            if (inv == null) {
                inv = new Store.Invitation();
                inv.id = store.newInvitationId();
                inv.key = store.token();
                inv.appId = a.id;
                inv.fromUserId = from.id;
                inv.toEmail = email.toLowerCase(Locale.ROOT);
                store.invitations.put(inv.id, inv);
            }
            deliver(inv, a, from);
            sent.add(inv.toEmail);
        }
        JsonObject v = new JsonObject();
        v.addProperty("value", "Invited " + String.join(", ", sent) + " to " + a.name);
        JsonObject o = new JsonObject();
        o.add("Result", v);
        return o;
    }

    private void deliver(Store.Invitation inv, Store.App a, Store.User from) {
        inv.date = new Date();
        inv.sentCount++;
        store.mail(inv.toEmail, from.name + " shared the form " + a.name + " with you",
                "Open the app and sign in with " + inv.toEmail + " to fill in " + a.name + ". Key: " + inv.key);
    }

    private JsonElement list(Request r) throws ApiException {
        Store.User from = c.user(r, "fromUserId");
        Long appId = r.optLong("appDbId");
        int[] page = r.page();
        String orderBy = r.opt("orderBy");
        List<Store.Invitation> found = new ArrayList<>();
        for (Store.Invitation i : store.invitations.values()) {
            if (i.fromUserId == from.id && (appId == null || i.appId == appId)) {
                found.add(i);
            }
        }
        Comparator<Store.Invitation> newest = Comparator.comparing((Store.Invitation i) -> i.date)
                .thenComparing(i -> i.id).reversed();
        if (orderBy == null || orderBy.equals("date")) {
            found.sort(newest);
        } else if (orderBy.equals("email")) {
            found.sort(Comparator.comparing((Store.Invitation i) -> i.toEmail).thenComparing(newest));
        } else if (orderBy.equals("name")) {
            found.sort(Comparator.comparing(this::inviteeName).thenComparing(newest));
        } else if (orderBy.equals("form")) {
            found.sort(Comparator.comparing(this::formName).thenComparing(newest));
        } else {
            throw ApiException.invalid("orderBy", orderBy);
        }
        List<JsonObject> items = new ArrayList<>();
        for (Store.Invitation i : found) {
            items.add(Views.invitation(store, i));
        }
        return Views.page("invitations", items, page);
    }

    private String inviteeName(Store.Invitation i) {
        Store.User u = store.userByEmail(i.toEmail);
        return (u == null ? i.toEmail : u.name).toLowerCase(Locale.ROOT);
    }

    private String formName(Store.Invitation i) {
        Store.App a = store.apps.get(i.appId);
        return a == null ? "" : a.name.toLowerCase(Locale.ROOT);
    }

    private JsonElement resend(Request r) throws ApiException {
        Store.Invitation inv = store.invitationByKeyOrId(r.require("invitationId"));
        Store.App a = store.requireApp(inv.appId);
        Store.User from = store.users.get(inv.fromUserId);
        if (from == null) {
            throw ApiException.unknownUser(inv.fromUserId);
        }
        deliver(inv, a, from);
        return Views.standard("Invitation resent to " + inv.toEmail + " (" + inv.sentCount + " times)");
    }

    /** Used both by the owner (revoke) and by the invitee (unsubscribe from an inbox form). */
    private JsonElement revoke(Request r) throws ApiException {
        Store.Invitation inv = store.invitationByKeyOrId(r.require("invitationId"));
        store.invitations.remove(inv.id);
        return Views.standard("Invitation of " + inv.toEmail + " revoked");
    }
}
