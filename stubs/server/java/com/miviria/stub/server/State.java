// Stand-in of the app's server, written for this project's tests and start: the in-memory data store.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Everything the stand-in knows, kept in memory for the run: the seed (stubserver/seed.json, its
 * relative dates resolved, see Dates) as one JSON tree of named collections (db()), the login
 * sessions, uploaded images and a log of the requests. What a request writes, later requests read.
 *
 * Scripts run under this object's lock (synchronized). Tests that change the state while the
 * server runs should do so inside synchronized (state) { ... } too.
 */
public final class State {

    /** The app's key, sent as "auth" (MwBase.getAuth()). */
    public static final String APP_AUTH = "challenge_android_v1";
    /** Class-path resource of the seed. */
    public static final String SEED_RESOURCE = "/stubserver/seed.json";
    /** System property naming a seed file to use in place of the resource. */
    public static final String SEED_PROPERTY = "stubserver.seed";

    /** One login: the signature issued and the password it pairs with in the token. */
    public static final class Session {
        public final String uid;
        public final String signature;
        public final String password;
        public boolean expired;

        Session(String uid, String signature, String password) {
            this.uid = uid;
            this.signature = signature;
            this.password = password;
        }
    }

    /** One request as received: path, fields (first value each) and file part names. */
    public static final class Call {
        public final String path;
        public final String script;
        public final Map<String, String> params;
        public final List<String> files;

        Call(String path, String script, Map<String, String> params, List<String> files) {
            this.path = path;
            this.script = script;
            this.params = params;
            this.files = files;
        }
    }

    private final JsonObject db;
    private final List<Session> sessions = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Long> counters = new HashMap<>();
    private final List<Call> calls = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private volatile String baseUrl = "http://127.0.0.1";

    State(JsonObject seed) {
        this.db = seed;
    }

    /** A fresh state from the seed (the resource, or the file named by -Dstubserver.seed). */
    public static State fromSeed() {
        return new State(resolveDates(readSeed()).getAsJsonObject());
    }

    private static JsonElement readSeed() {
        try {
            String path = System.getProperty(SEED_PROPERTY);
            InputStream in = null;
            if (path != null && !path.isEmpty()) {
                in = new FileInputStream(path);
            } else {
                in = State.class.getResourceAsStream(SEED_RESOURCE);
                if (in == null) {
                    File f = new File("stubs/server/resources" + SEED_RESOURCE);
                    if (f.isFile()) in = new FileInputStream(f);
                }
            }
            if (in == null) throw new IllegalStateException("seed not found: " + SEED_RESOURCE);
            try {
                return JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed unreadable: " + e, e);
        }
    }

    /** Replaces every relative date string ("@+30d ...") in the tree by its value. */
    private static JsonElement resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Entry<String, JsonElement> en : new ArrayList<>(o.entrySet())) {
                o.add(en.getKey(), resolveDates(en.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolveDates(a.get(i)));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && Dates.isRelative(e.getAsString())) {
            return Dates.resolve(e.getAsString());
        }
        return e;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ collections

    /** The whole tree: one array (or object) per collection name. */
    public JsonObject db() {
        return db;
    }

    /** The collection of that name (created empty when the seed has none). */
    public synchronized JsonArray list(String coll) {
        return J.a(db, coll);
    }

    /** The objects of a collection. */
    public synchronized List<JsonObject> all(String coll) {
        return J.objs(list(coll));
    }

    /** The object of a collection whose "id" is id (compared as text), or null. */
    public synchronized JsonObject find(String coll, Object id) {
        return find(coll, "id", id);
    }

    /** The first object of a collection whose key equals value (as text), or null. */
    public synchronized JsonObject find(String coll, String key, Object value) {
        if (value == null) return null;
        for (JsonObject o : all(coll)) {
            if (J.is(o, key, value)) return o;
        }
        return null;
    }

    /** The object of a collection with that id; a FAIL answer when there is none. */
    public synchronized JsonObject need(String coll, Object id) {
        JsonObject o = find(coll, id);
        if (o == null) throw StubError.fail("no such " + coll + ": " + id);
        return o;
    }

    /** Adds obj to the collection, giving it the next free numeric "id" when it has none. */
    public synchronized JsonObject insert(String coll, JsonObject obj) {
        if (!obj.has("id")) obj.addProperty("id", nextId(coll));
        list(coll).add(obj);
        return obj;
    }

    /** Removes the object with that id from the collection; true when one was there. */
    public synchronized boolean delete(String coll, Object id) {
        JsonObject o = find(coll, id);
        return o != null && J.remove(list(coll), o);
    }

    /** A numeric id not used in the collection yet (never handed out twice in a run). */
    public synchronized long nextId(String coll) {
        long max = counters.containsKey(coll) ? counters.get(coll) : 0;
        for (JsonObject o : all(coll)) max = Math.max(max, J.l(o, "id", 0));
        counters.put(coll, max + 1);
        return max + 1;
    }

    // ------------------------------------------------------------------ users and sessions

    public synchronized JsonObject user(String uid) {
        return find("users", uid);
    }

    public synchronized JsonObject userByEmail(String email) {
        if (email == null) return null;
        for (JsonObject u : all("users")) {
            String e = J.s(u, "email");
            if (e != null && e.trim().equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    /** Opens a session for uid with the password its tokens pair with; returns the new signature. */
    public synchronized String openSession(String uid, String password) {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sig = new StringBuilder("sig");
        for (byte x : b) sig.append(String.format(Locale.ROOT, "%02x", x));
        sessions.add(new Session(uid, sig.toString(), password));
        return sig.toString();
    }

    /** The live session of uid whose md5(signature + password) is token, or null. */
    public synchronized Session session(String uid, String token) {
        if (uid == null || token == null) return null;
        for (Session s : sessions) {
            if (!s.expired && s.uid.equals(uid.trim()) && md5(s.signature + s.password).equalsIgnoreCase(token.trim())) {
                return s;
            }
        }
        return null;
    }

    /** Every session opened so far (tests may set expired = true). */
    public synchronized List<Session> sessions() {
        return new ArrayList<>(sessions);
    }

    /** Expires every session of uid: its next request answers error_type 2. */
    public synchronized void expireSessions(String uid) {
        for (Session s : sessions) {
            if (s.uid.equals(uid)) s.expired = true;
        }
    }

    /** Lowercase hex MD5 of the UTF-8 bytes (the app's token). */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format(Locale.ROOT, "%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The next number of a named sequence shared by several collections (e.g. comment ids): one more
     * than the larger of the last number handed out and floor.
     */
    public synchronized long nextSeq(String name, long floor) {
        long last = counters.containsKey("seq:" + name) ? counters.get("seq:" + name) : 0;
        long next = Math.max(last, floor) + 1;
        counters.put("seq:" + name, next);
        return next;
    }

    /** A random decimal code of n digits (phone verification). */
    public synchronized String code(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    // ------------------------------------------------------------------ images and URLs

    void setBaseUrl(String base) {
        this.baseUrl = base;
    }

    /** http://127.0.0.1:port of the running server. */
    public String baseUrl() {
        return baseUrl;
    }

    /** The full URL of a path this server serves ("img/u1.png" or "/img/u1.png"); absolute URLs stay. */
    public String url(String path) {
        if (path == null || path.isEmpty()) return "";
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        return baseUrl + (path.startsWith("/") ? path : "/" + path);
    }

    /** Keeps uploaded image bytes; returns the path ("/img/up/N.ext") under which they are served. */
    public synchronized String storeImage(byte[] bytes, String filename) {
        String ext = "png";
        if (filename != null && filename.lastIndexOf('.') >= 0) {
            String e = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (e.matches("[a-z0-9]{1,5}")) ext = e;
        }
        long n = counters.merge("_images", 1L, Long::sum);
        String path = "/img/up/" + n + "." + ext;
        images.put(path, bytes);
        return path;
    }

    /** Bytes uploaded under that path, or null. */
    public synchronized byte[] image(String path) {
        return images.get(path);
    }

    // ------------------------------------------------------------------ request log

    synchronized void log(StubRequest req) {
        calls.add(new Call(req.path, req.script, req.params(), new ArrayList<>(req.files().keySet())));
    }

    /** Every request received so far, in order. */
    public synchronized List<Call> calls() {
        return Collections.unmodifiableList(new ArrayList<>(calls));
    }

    /** The fields of the last request to that script ("login.php"), or null. */
    public synchronized Map<String, String> lastCall(String script) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).script.equals(script)) return new LinkedHashMap<>(calls.get(i).params);
        }
        return null;
    }
}
