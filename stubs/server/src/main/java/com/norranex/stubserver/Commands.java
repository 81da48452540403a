// Stand-in for the app's server, used for local runs and tests: the cmd registry and dispatcher.
package com.norranex.stubserver;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps each cmd name (case-insensitively) to its handler. The recognition and feedback handlers
 * send the command in "type" as well, so "type" is read when "cmd" is absent. Every command runs
 * holding the store's monitor, which makes the in-memory store thread-safe.
 */
final class Commands {

    interface Handler {
        JsonElement handle(Request r) throws ApiException;
    }

    final Store store;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, String> names = new HashMap<>();

    Commands(Store store) {
        this.store = store;
        new AccountCommands(this);
        new FormCommands(this);
        new ReportCommands(this);
        new InvitationCommands(this);
    }

    void on(Handler handler, String... cmdNames) {
        for (String n : cmdNames) {
            String key = n.toLowerCase(Locale.ROOT);
            if (handlers.put(key, handler) != null) {
                throw new IllegalStateException("cmd registered twice: " + n);
            }
            names.put(key, n);
        }
    }

    JsonElement dispatch(Request r) throws ApiException {
        String cmd = r.opt("cmd");
        if (cmd == null) {
            cmd = r.opt("type");
        }
        if (cmd == null) {
            throw ApiException.missing("cmd");
        }
        Handler h = handlers.get(cmd.toLowerCase(Locale.ROOT));
        if (h == null) {
            throw new ApiException(400, ApiException.UNKNOWN_COMMAND, "Unknown command '" + cmd + "'", true, 0,
                    "cmd=" + cmd);
        }
        synchronized (store) {
            return h.handle(r);
        }
    }

    /** The registered command names, for the startup banner. */
    java.util.Collection<String> commandNames() {
        return new java.util.TreeSet<>(names.values());
    }

    // ---- helpers shared by the command groups -------------------------------------------------

    /** The user named by a required int id parameter. */
    Store.User user(Request r, String param) throws ApiException {
        return store.requireUser(r.require(param), param);
    }

    /** The user named by an optional id parameter; absent, empty or -1 means anonymous (null). */
    Store.User optUser(Request r, String param) throws ApiException {
        String v = r.opt(param);
        if (v == null || Request.unquote(v).equals("-1") || Request.unquote(v).equals("0")) {
            return null;
        }
        return store.requireUser(v, param);
    }
}
