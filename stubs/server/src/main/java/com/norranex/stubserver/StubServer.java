// Stand-in for the app's server, used for local runs and tests: the HTTP server and its routes.
package com.norranex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small working replacement of the server the forms app talks to, on 127.0.0.1 only.
 *
 * Routes:
 *   POST /processor (also /, /processor/..., and any *.ashx such as /handlers/recognition.ashx and
 *        /handlers/registration.ashx): a command named by the "cmd" (or "type") field;
 *   GET  /files/...   report PDFs, previews, attachments and recognized PDFs;
 *   PUT or POST /uploads/..., then GET: the upload target that stands in for S3 (AwsWrapper);
 *   GET  /images/category/ID.png, /images/app/ID.png, /images/app/ID/shot-N.png.
 * Errors are answered with the error envelope and a 4xx/5xx status.
 */
public final class StubServer {

    static final String PROCESSOR_PATH = "/processor";
    static final String FILES_PATH = "/files/";
    static final String UPLOADS_PATH = "/uploads/";
    static final String IMAGES_PATH = "/images/";
    static final int DEFAULT_PORT = 8750;

    private static final Pattern CATEGORY_IMAGE = Pattern.compile("/images/category/([^/]+)\\.png");
    private static final Pattern APP_IMAGE = Pattern.compile("/images/app/(\\d+)\\.png");
    private static final Pattern SHOT_IMAGE = Pattern.compile("/images/app/(\\d+)/shot-(\\d+)\\.png");
    private static final Pattern HOST = Pattern.compile("[A-Za-z0-9.\\-]+(:\\d+)?|\\[[0-9A-Fa-f:.]+\\](:\\d+)?");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Commands commands;
    private volatile boolean log;

    private StubServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
        this.commands = new Commands(store);
        AtomicInteger n = new AtomicInteger();
        this.executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server with fresh seed data on 127.0.0.1; port 0 picks any free port. */
    public static StubServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
            StubServer s = new StubServer(http, Store.seeded());
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot start the stub server on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The URL the app POSTs its commands to. */
    public String processorUrl() {
        return baseUrl() + PROCESSOR_PATH;
    }

    /** The push token the device last registered with registerForNotification, or null. */
    public String pushToken(String deviceId) {
        synchronized (store) {
            JsonObject registration = store.pushRegistrations.get(deviceId);
            return registration == null ? null : registration.get("deviceToken").getAsString();
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        String portText = args.length > 0 ? args[0] : System.getProperty("stub.port", String.valueOf(DEFAULT_PORT));
        StubServer s = start(Integer.parseInt(portText.trim()));
        s.log = true;
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            s.stop();
            stopped.countDown();
        }));
        System.out.println("Stub server for the forms app; commands: " + String.join(", ", s.commands.commandNames()));
        System.out.println("Processor URL: " + s.processorUrl());
        System.out.flush();
        stopped.await();
    }

    // ---- routing -------------------------------------------------------------------------------

    private static boolean isCommandPath(String path) {
        return path.equals("/") || path.equals(PROCESSOR_PATH) || path.startsWith(PROCESSOR_PATH + "/")
                || path.endsWith(".ashx");
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(java.util.Locale.ROOT);
        String path = ex.getRequestURI().getPath();
        String note = "";
        int status;
        try {
            if (path.contains("..")) {
                throw ApiException.badRequest("Invalid path", path);
            }
            if (isCommandPath(path)) {
                if (!method.equals("POST")) {
                    throw new ApiException(405, ApiException.METHOD_NOT_ALLOWED, "Commands must be POSTed", true, 0,
                            "method=" + method);
                }
                byte[] body = Request.readBody(ex.getRequestBody());
                Request r = Request.parse(ex.getRequestHeaders().getFirst("Content-Type"), body,
                        ex.getRequestURI().getRawQuery(), baseUrl(ex));
                note = " cmd=" + r.opt("cmd", "type");
                status = sendJson(ex, 200, commands.dispatch(r));
            } else if (path.startsWith(UPLOADS_PATH) && (method.equals("PUT") || method.equals("POST"))) {
                status = upload(ex, path, method);
            } else if (path.startsWith(FILES_PATH) || path.startsWith(UPLOADS_PATH)) {
                status = serveStored(ex, path, method);
            } else if (path.startsWith(IMAGES_PATH)) {
                status = serveImage(ex, path, method);
            } else {
                throw ApiException.notFound("Path", path);
            }
        } catch (ApiException e) {
            note += " error=" + e.code + " " + e.getMessage();
            status = sendJson(ex, e.httpStatus, e.toEnvelope());
        } catch (RuntimeException e) {
            ApiException internal = new ApiException(500, ApiException.INTERNAL, "Internal error: " + e, false, 0,
                    e.getClass().getName());
            note += " error=" + e;
            status = sendJson(ex, 500, internal.toEnvelope());
        } finally {
            ex.close();
        }
        if (log) {
            System.out.println(method + " " + path + note + " -> " + status);
        }
    }

    /** The base URL as the client reached this server (an emulator uses another host name). */
    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null && HOST.matcher(host).matches() ? "http://" + host : baseUrl();
    }

    private static int sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        return send(ex, status, bytes, false);
    }

    private static int send(HttpExchange ex, int status, byte[] bytes, boolean headOnly) throws IOException {
        ex.sendResponseHeaders(status, headOnly ? -1 : bytes.length);
        if (!headOnly) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        return status;
    }

    private static void checkReadMethod(String method) throws ApiException {
        if (!method.equals("GET") && !method.equals("HEAD")) {
            throw new ApiException(405, ApiException.METHOD_NOT_ALLOWED, "Files are read with GET", true, 0,
                    "method=" + method);
        }
    }

    private int serveStored(HttpExchange ex, String path, String method) throws IOException, ApiException {
        checkReadMethod(method);
        Store.StoredFile f;
        synchronized (store) {
            f = store.files.get(path);
        }
        if (f == null) {
            throw ApiException.notFound("File", path);
        }
        ex.getResponseHeaders().set("Content-Type", f.contentType);
        return send(ex, 200, f.bytes, method.equals("HEAD"));
    }

    /** Stores a PUT body, or the first file part of a multipart POST, at the path. */
    private int upload(HttpExchange ex, String path, String method) throws IOException, ApiException {
        // No Authorization header or request signature is checked here, unlike S3, which rejects
        // an unsigned PUT to a bucket that does not grant anonymous writes.
        byte[] body = Request.readBody(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String target = path;
        if (method.equals("POST") && type != null && type.toLowerCase(java.util.Locale.ROOT).startsWith("multipart/")) {
            Request r = Request.parse(type, body, null, baseUrl(ex));
            if (r.files.isEmpty()) {
                throw ApiException.missing("file");
            }
            Request.FilePart part = r.files.values().iterator().next();
            body = part.bytes;
            type = part.contentType;
            if (target.endsWith("/")) {
                target += part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            }
        }
        if (target.endsWith("/") || target.length() <= UPLOADS_PATH.length()) {
            throw ApiException.badRequest("An upload needs a file name in its path", path);
        }
        synchronized (store) {
            store.files.put(target, new Store.StoredFile(type == null ? "application/octet-stream" : type, body));
        }
        String etag = md5(body);
        ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
        // Unlike S3, which answers a successful PUT with an empty body, this stub also returns a
        // JSON body with the stored URL, the size and the etag.
        JsonObject o = new JsonObject();
        o.addProperty("url", baseUrl(ex) + target);
        o.addProperty("size", body.length);
        o.addProperty("etag", etag);
        return sendJson(ex, 200, o);
    }

    private int serveImage(HttpExchange ex, String path, String method) throws IOException, ApiException {
        checkReadMethod(method);
        String color = null;
        int shot = 0;
        synchronized (store) {
            Matcher m;
            if ((m = CATEGORY_IMAGE.matcher(path)).matches()) {
                Store.Category c = store.categories.get(m.group(1));
                color = c == null ? null : c.color;
            } else if ((m = APP_IMAGE.matcher(path)).matches() || (m = SHOT_IMAGE.matcher(path)).matches()) {
                boolean isShot = m.groupCount() == 2;
                Store.App a = m.group(1).length() > 15 ? null : store.apps.get(Long.parseLong(m.group(1)));
                shot = !isShot ? 0 : m.group(2).length() > 3 ? -1 : Integer.parseInt(m.group(2));
                color = a == null || (isShot && (shot < 1 || shot > a.screenshots)) ? null : a.color;
            }
        }
        if (color == null) {
            throw ApiException.notFound("Image", path);
        }
        byte[] png = shot == 0 ? Images.icon(color) : Images.screenshot(color, shot);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        return send(ex, 200, png, method.equals("HEAD"));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
