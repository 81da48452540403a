// Stand-in for the app's server, used for local runs and tests: a hand-written one-page PDF report.
package com.norranex.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a minimal valid PDF 1.4: one Letter page, Helvetica text lines (a bold title, then the
 * given lines wrapped to the page width), with a cross-reference table of exact byte offsets.
 */
final class PdfReport {

    private static final int WRAP = 92;
    private static final int MAX_LINES = 52;

    private PdfReport() {
    }

    static byte[] render(String title, List<String> lines) {
        List<String> wrapped = new ArrayList<>();
        for (String line : lines) {
            wrapped.addAll(wrap(line));
        }
        if (wrapped.size() > MAX_LINES) {
            int hidden = wrapped.size() - (MAX_LINES - 1);
            wrapped = new ArrayList<>(wrapped.subList(0, MAX_LINES - 1));
            wrapped.add("... " + hidden + " more line(s) not shown on this page");
        }

        StringBuilder content = new StringBuilder();
        content.append("BT\n/F2 16 Tf\n50 740 Td\n(").append(escape(title)).append(") Tj\nET\n");
        content.append("0.6 w\n50 728 m\n562 728 l\nS\n");
        content.append("BT\n/F1 10 Tf\n13 TL\n50 708 Td\n");
        for (String line : wrapped) {
            content.append('(').append(escape(line)).append(") Tj\nT*\n");
        }
        content.append("ET\n");
        byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);

        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] "
                        + "/Resources << /Font << /F1 4 0 R /F2 5 0 R >> >> /Contents 6 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>",
                null, // the content stream, written below
                "<< /Title (" + escape(title) + ") /Producer (Norranex stub server) >>",
        };

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        int[] offsets = new int[objects.length + 1];
        for (int i = 0; i < objects.length; i++) {
            int num = i + 1;
            offsets[num] = out.size();
            if (objects[i] != null) {
                write(out, num + " 0 obj\n" + objects[i] + "\nendobj\n");
            } else {
                write(out, num + " 0 obj\n<< /Length " + stream.length + " >>\nstream\n");
                out.write(stream, 0, stream.length);
                write(out, "endstream\nendobj\n");
            }
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder();
        x.append("xref\n0 ").append(objects.length + 1).append('\n');
        x.append("0000000000 65535 f \n");
        for (int i = 1; i <= objects.length; i++) {
            x.append(String.format("%010d 00000 n \n", offsets[i]));
        }
        x.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R /Info 7 0 R >>\n");
        x.append("startxref\n").append(xref).append("\n%%EOF\n");
        write(out, x.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }

    static List<String> wrap(String line) {
        List<String> out = new ArrayList<>();
        String rest = line.replaceAll("[\\r\\n\\t]+", " ");
        while (rest.length() > WRAP) {
            int cut = rest.lastIndexOf(' ', WRAP);
            if (cut < WRAP / 2) {
                cut = WRAP;
            }
            out.add(rest.substring(0, cut));
            rest = "    " + rest.substring(cut).trim();
        }
        out.add(rest);
        return out;
    }

    /** A PDF literal string body: WinAnsi (Latin-1) bytes, octal escapes above ASCII, '?' beyond. */
    static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '(' || c == ')' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 32) {
                b.append(' ');
            } else if (c < 127) {
                b.append(c);
            } else if (c >= 160 && c <= 255) {
                b.append('\\').append(String.format("%03o", (int) c));
            } else {
                b.append('?');
            }
        }
        return b.toString();
    }
}
