// Stand-in of the app's server, written for this project's tests and start: one parsed request.
package com.miviria.stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A POST to a script: its form fields (form or multipart text parts), its file parts, and the user
 * the login fields named (set once the auth check passed).
 */
public final class StubRequest {

    /** A file part of a multipart body. */
    public static final class FilePart {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        public FilePart(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String path;
    public final String script;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Map<String, FilePart> files = new LinkedHashMap<>();
    private final State state;
    String uid;

    StubRequest(String path, State state) {
        this.path = path;
        this.script = path.substring(path.lastIndexOf('/') + 1);
        this.state = state;
    }

    void addParam(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    void addFile(FilePart part) {
        if (!files.containsKey(part.name)) files.put(part.name, part);
    }

    public State state() {
        return state;
    }

    /** True when the field was sent (a bare name without value included). */
    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The field's first value; null when absent or sent as a bare name. */
    public String str(String name) {
        List<String> v = params.get(name);
        return (v == null || v.isEmpty()) ? null : v.get(0);
    }

    public String str(String name, String def) {
        String v = str(name);
        return v == null ? def : v;
    }

    /** The field's value, or a FAIL answer when it is missing or empty. */
    public String need(String name) {
        String v = str(name);
        if (v == null || v.trim().isEmpty()) throw StubError.fail("missing " + name);
        return v.trim();
    }

    public int integer(String name, int def) {
        return (int) dbl(name, def);
    }

    public long lng(String name, long def) {
        String v = str(name);
        if (v == null) return def;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return (long) dbl(name, def);
        }
    }

    public double dbl(String name, double def) {
        String v = str(name);
        if (v == null) return def;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The file part of that name, or null. */
    public FilePart file(String name) {
        return files.get(name);
    }

    public Map<String, FilePart> files() {
        return Collections.unmodifiableMap(files);
    }

    /** Every field with its first value, in the order sent. */
    public Map<String, String> params() {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            m.put(e.getKey(), e.getValue().isEmpty() ? null : e.getValue().get(0));
        }
        return m;
    }

    /** The logged-in uid (null for scripts sent without login fields). */
    public String uid() {
        return uid;
    }

    /** The logged-in user; FAIL when there is none. */
    public JsonObject user() {
        JsonObject u = uid == null ? null : state.user(uid);
        if (u == null) throw new StubError(StubError.SIGNATURE_EXPIRED, "not logged in");
        return u;
    }

    /** query_uid when sent and not empty, else the logged-in uid. */
    public String queryUid() {
        String q = str("query_uid");
        return (q == null || q.trim().isEmpty()) ? uid : q.trim();
    }

    /** The full URL under which this server serves a path such as "/img/u1.png" or "img/u1.png". */
    public String url(String path) {
        return state.url(path);
    }
}
