// Stand-in of the app's server, written for this project's tests and start: form and multipart bodies.
package com.miviria.stub.server;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Fills a StubRequest from a request body: application/x-www-form-urlencoded (a bare name is a field
 * without value), or multipart/form-data (text parts as UTF-8 fields, parts with a filename as file
 * parts with their bytes), plus the URL's query string.
 */
final class BodyParser {

    private BodyParser() {
    }

    static void parseQuery(String query, StubRequest req) {
        if (query != null && !query.isEmpty()) parseForm(query, req);
    }

    static void parse(String contentType, byte[] body, StubRequest req) {
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/")) {
            String boundary = param(contentType, "boundary");
            if (boundary != null) parseMultipart(body, boundary, req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req);
        }
    }

    private static void parseForm(String form, StubRequest req) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq < 0) {
                req.addParam(decode(pair), null);
            } else {
                req.addParam(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** A parameter (boundary=..., name="...") of a header value. */
    private static String param(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static void parseMultipart(byte[] body, String boundary, StubRequest req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            else if (start < body.length && body[start] == '\n') start += 1;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            part(body, start, end, req);
            pos = next;
        }
    }

    private static void part(byte[] body, int start, int end, StubRequest req) {
        int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int skip = 4;
        if (headEnd < 0 || headEnd > end) {
            headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            skip = 2;
        }
        if (headEnd < 0 || headEnd > end) return;
        String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
        String disposition = null;
        String type = null;
        for (String line : head.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String key = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if (key.equalsIgnoreCase("Content-Disposition")) disposition = value;
            else if (key.equalsIgnoreCase("Content-Type")) type = value;
        }
        if (disposition == null) return;
        String name = param(disposition, "name");
        if (name == null) return;
        String filename = param(disposition, "filename");
        int dataStart = headEnd + skip;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(body, dataStart, Math.max(0, end - dataStart));
        if (filename != null) {
            req.addFile(new StubRequest.FilePart(name, filename, type, data.toByteArray()));
        } else {
            req.addParam(name, new String(data.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
