// Stand-in for the app's server, used for local runs and tests: AcroForm field names of an uploaded PDF.
package com.norranex.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Finds the names (/T entries) of the text fields of a PDF form. Field dictionaries are read from the
 * file as written and from Flate-compressed object streams. A dictionary whose /FT is not /Tx (a
 * button, choice or signature field) is left out, and so is a naming node that only holds /Kids.
 */
final class PdfFields {

    private static final Pattern NAME = Pattern.compile("/T\\s*(\\(|<(?!<))");
    private static final Pattern FIELD_TYPE = Pattern.compile("/FT\\s*/([A-Za-z]+)");
    private static final int MAX_FIELDS = 200;
    private static final int MAX_INFLATED = 16 * 1024 * 1024;

    private PdfFields() {
    }

    static boolean isPdf(byte[] pdf) {
        String head = new String(pdf, 0, Math.min(pdf.length, 1024), StandardCharsets.ISO_8859_1);
        return head.contains("%PDF-");
    }

    static boolean isEncrypted(byte[] pdf) {
        return new String(pdf, StandardCharsets.ISO_8859_1).contains("/Encrypt");
    }

    static List<String> textFieldNames(byte[] pdf) {
        Set<String> names = new LinkedHashSet<>();
        String raw = new String(pdf, StandardCharsets.ISO_8859_1);
        collect(raw, names);
        for (String objectStream : objectStreams(raw)) {
            collect(objectStream, names);
        }
        List<String> out = new ArrayList<>(names);
        return out.size() > MAX_FIELDS ? out.subList(0, MAX_FIELDS) : out;
    }

    private static void collect(String text, Set<String> names) {
        Matcher m = NAME.matcher(text);
        while (m.find()) {
            int open = m.end() - 1;
            String name = text.charAt(open) == '(' ? literal(text, open) : hex(text, open);
            if (name == null || name.trim().isEmpty()) {
                continue;
            }
            String dict = enclosingDict(text, m.start());
            if (dict != null) {
                Matcher ft = FIELD_TYPE.matcher(dict);
                if (ft.find() ? !ft.group(1).equals("Tx") : dict.contains("/Kids")) {
                    continue;
                }
            }
            names.add(name.trim());
        }
    }

    /** The inflated bodies of the /ObjStm streams, where PDF 1.5+ files keep field dictionaries. */
    private static List<String> objectStreams(String raw) {
        List<String> out = new ArrayList<>();
        int pos = 0;
        while (true) {
            int s = raw.indexOf("stream", pos);
            if (s < 0) {
                break;
            }
            if (s >= 3 && raw.startsWith("end", s - 3)) {
                pos = s + 6;
                continue;
            }
            int dictStart = raw.lastIndexOf("obj", s);
            String dict = dictStart < 0 ? "" : raw.substring(dictStart, s);
            int dataStart = s + 6;
            if (raw.startsWith("\r\n", dataStart)) {
                dataStart += 2;
            } else if (raw.startsWith("\n", dataStart) || raw.startsWith("\r", dataStart)) {
                dataStart += 1;
            }
            int end = raw.indexOf("endstream", dataStart);
            if (end < 0) {
                break;
            }
            if (dict.contains("/ObjStm") && dict.contains("/FlateDecode")) {
                String body = inflate(raw.substring(dataStart, end).getBytes(StandardCharsets.ISO_8859_1));
                if (body != null) {
                    out.add(body);
                }
            }
            pos = end + 9;
        }
        return out;
    }

    private static String inflate(byte[] data) {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
                if (out.size() > MAX_INFLATED) {
                    return null;
                }
            }
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }

    /** The innermost "<< ... >>" around a position, or null when it is not inside a dictionary. */
    private static String enclosingDict(String text, int at) {
        int depth = 0;
        int start = -1;
        for (int i = at - 1; i > 0 && at - i < 65536; i--) {
            if (text.charAt(i) == '>' && text.charAt(i - 1) == '>') {
                depth++;
                i--;
            } else if (text.charAt(i) == '<' && text.charAt(i - 1) == '<') {
                if (depth == 0) {
                    start = i - 1;
                    break;
                }
                depth--;
                i--;
            }
        }
        if (start < 0) {
            return null;
        }
        depth = 0;
        for (int i = start; i + 1 < text.length() && i - start < 65536; i++) {
            if (text.charAt(i) == '<' && text.charAt(i + 1) == '<') {
                depth++;
                i++;
            } else if (text.charAt(i) == '>' && text.charAt(i + 1) == '>') {
                depth--;
                i++;
                if (depth == 0) {
                    return text.substring(start, i + 1);
                }
            }
        }
        return null;
    }

    /** A literal string "( ... )" starting at open, with nesting and escapes resolved. */
    private static String literal(String text, int open) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int depth = 0;
        for (int i = open; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char n = text.charAt(++i);
                switch (n) {
                    case 'n': out.write('\n'); break;
                    case 'r': out.write('\r'); break;
                    case 't': out.write('\t'); break;
                    case 'b': out.write('\b'); break;
                    case 'f': out.write('\f'); break;
                    case '\r':
                        if (i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                            i++;
                        }
                        break;
                    case '\n': break;
                    default:
                        if (n >= '0' && n <= '7') {
                            int v = n - '0';
                            for (int k = 0; k < 2 && i + 1 < text.length()
                                    && text.charAt(i + 1) >= '0' && text.charAt(i + 1) <= '7'; k++) {
                                v = v * 8 + (text.charAt(++i) - '0');
                            }
                            out.write(v & 0xFF);
                        } else {
                            out.write(n);
                        }
                }
            } else if (c == '(') {
                if (depth++ > 0) {
                    out.write(c);
                }
            } else if (c == ')') {
                if (--depth == 0) {
                    return decode(out.toByteArray());
                }
                out.write(c);
            } else {
                out.write(c);
            }
        }
        return null;
    }

    /** A hex string "<...>" starting at open. */
    private static String hex(String text, int open) {
        int close = text.indexOf('>', open);
        if (close < 0) {
            return null;
        }
        String digits = text.substring(open + 1, close).replaceAll("\\s+", "");
        if (!digits.matches("[0-9A-Fa-f]*")) {
            return null;
        }
        if (digits.length() % 2 == 1) {
            digits += "0";
        }
        byte[] b = new byte[digits.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return decode(b);
    }

    /** UTF-16BE with its byte order mark, otherwise PDFDocEncoding read as Latin-1. */
    private static String decode(byte[] b) {
        if (b.length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) {
            return new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
        }
        return new String(b, StandardCharsets.ISO_8859_1);
    }
}
