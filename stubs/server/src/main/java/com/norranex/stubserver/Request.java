// Stand-in for the app's server, used for local runs and tests: one parsed POST (form or multipart).
package com.norranex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The fields of one request: application/x-www-form-urlencoded or multipart/form-data (file parts
 * kept as bytes), plus the base URL the client reached this server at. Accessors throw ApiException
 * for missing or malformed values, so every command validates its input the same way.
 */
final class Request {

    static final int MAX_BODY = 64 * 1024 * 1024;

    /** A multipart file part. */
    static final class FilePart {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        FilePart(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, FilePart> files = new LinkedHashMap<>();
    final String baseUrl;

    Request(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    // ---- parsing -------------------------------------------------------------------------------

    static byte[] readBody(InputStream in) throws IOException, ApiException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            if (out.size() > MAX_BODY) {
                throw new ApiException(413, ApiException.BAD_REQUEST, "Request body too large", true, 0,
                        "limit=" + MAX_BODY);
            }
        }
        return out.toByteArray();
    }

    static Request parse(String contentType, byte[] body, String query, String baseUrl) throws ApiException {
        Request r = new Request(baseUrl);
        if (query != null && !query.isEmpty()) {
            r.parseUrlEncoded(query);
        }
        String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (ct.startsWith("multipart/form-data")) {
            String boundary = headerParam(contentType, "boundary");
            if (boundary == null || boundary.isEmpty()) {
                throw ApiException.badRequest("Multipart body without a boundary", "Content-Type=" + contentType);
            }
            r.parseMultipart(body, boundary);
        } else if (body.length > 0) {
            // Form encoding is the default: OkHttp's FormBody, curl -d and the requestor all send it.
            r.parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private void parseUrlEncoded(String text) throws ApiException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                throw ApiException.badRequest("Malformed form encoding", pair);
            }
        }
    }

    private void parseMultipart(byte[] body, String boundary) throws ApiException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw ApiException.badRequest("Multipart body without its boundary", "boundary=" + boundary);
        }
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        while (true) {
            int lineStart = pos + delimiter.length;
            if (lineStart + 1 < body.length && body[lineStart] == '-' && body[lineStart + 1] == '-') {
                return; // closing delimiter
            }
            int headersStart = indexOf(body, new byte[]{'\r', '\n'}, lineStart);
            if (headersStart < 0) {
                throw ApiException.badRequest("Truncated multipart body", "after byte " + lineStart);
            }
            headersStart += 2;
            int headersEnd = indexOf(body, new byte[]{'\r', '\n', '\r', '\n'}, headersStart);
            if (headersEnd < 0) {
                throw ApiException.badRequest("Multipart part without headers end", "at byte " + headersStart);
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = indexOf(body, nextDelimiter, contentStart);
            if (contentEnd < 0) {
                throw ApiException.badRequest("Multipart part without closing boundary", "at byte " + contentStart);
            }
            addPart(headers, java.util.Arrays.copyOfRange(body, contentStart, contentEnd));
            pos = contentEnd + 2;
        }
    }

    private void addPart(String headers, byte[] content) throws ApiException {
        String disposition = null;
        String partType = null;
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (name.equals("content-disposition")) {
                disposition = value;
            } else if (name.equals("content-type")) {
                partType = value;
            }
        }
        String name = disposition == null ? null : headerParam(disposition, "name");
        if (name == null) {
            throw ApiException.badRequest("Multipart part without a name", headers);
        }
        String fileName = headerParam(disposition, "filename");
        if (fileName != null) {
            files.put(name, new FilePart(name, fileName,
                    partType == null ? "application/octet-stream" : partType, content));
        } else {
            params.put(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    /** Reads one parameter of a header value, e.g. boundary=... or name="...". */
    static String headerParam(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- accessors -----------------------------------------------------------------------------

    /** The value, or null when absent or empty. The JSON literal null also counts as absent. */
    String opt(String name) {
        String v = params.get(name);
        if (v == null) {
            return null;
        }
        v = v.trim();
        return v.isEmpty() || v.equals("null") ? null : v;
    }

    /** The first present one of several names (the client spells some keys two ways). */
    String opt(String... names) {
        for (String n : names) {
            String v = opt(n);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    String require(String name) throws ApiException {
        String v = opt(name);
        if (v == null) {
            throw ApiException.missing(name);
        }
        return v;
    }

    /** Gson sends strings as-is; a JSON-quoted string ("\"x\"") is unwrapped too. */
    static String unquote(String v) {
        if (v != null && v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
            return v.substring(1, v.length() - 1);
        }
        return v;
    }

    long requireLong(String name) throws ApiException {
        return parseLong(name, require(name));
    }

    Long optLong(String name) throws ApiException {
        String v = opt(name);
        return v == null ? null : parseLong(name, v);
    }

    int optInt(String name, int def) throws ApiException {
        String v = opt(name);
        if (v == null) {
            return def;
        }
        long l = parseLong(name, v);
        if (l > Integer.MAX_VALUE || l < Integer.MIN_VALUE) {
            throw ApiException.invalid(name, v);
        }
        return (int) l;
    }

    int requireInt(String name) throws ApiException {
        require(name);
        return optInt(name, 0);
    }

    private static long parseLong(String name, String v) throws ApiException {
        try {
            String s = unquote(v);
            // Gson may send a whole number as 12.0 when it came from a double.
            if (s.endsWith(".0")) {
                s = s.substring(0, s.length() - 2);
            }
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw ApiException.invalid(name, v);
        }
    }

    JsonElement requireJson(String name) throws ApiException {
        String v = require(name);
        try {
            return JsonParser.parseString(v);
        } catch (JsonParseException e) {
            throw ApiException.badRequest("Parameter '" + name + "' is not valid JSON", e.getMessage());
        }
    }

    /** Paging by page index: start is the page number, pageSize the items on a page. */
    int[] page() throws ApiException {
        int start = optInt("start", 0);
        int size = optInt("pageSize", 10);
        if (start < 0) {
            throw ApiException.invalid("start", String.valueOf(start));
        }
        if (size < 1 || size > 500) {
            throw ApiException.invalid("pageSize", String.valueOf(size));
        }
        return new int[]{start, size};
    }

    /** The lowercased search text, or null. */
    String query() {
        String q = opt("query");
        return q == null ? null : q.toLowerCase(Locale.ROOT);
    }
}
