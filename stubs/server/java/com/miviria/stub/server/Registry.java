// Stand-in of the app's server, written for this project's tests and start: script name -> handler.
package com.miviria.stub.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The scripts the stand-in answers, keyed by request path: "/api/v1/&lt;script&gt;.php" for the main
 * API and "/api/store_challenge/&lt;script&gt;.php" for the shop. Each entry says whether the request
 * must carry a valid login (auth, token, uid).
 */
public final class Registry {

    public static final String MAIN = "/api/v1/";
    public static final String SHOP = "/api/store_challenge/";

    public enum Login {
        /** No login fields are sent (login.php, reference lists). */
        NONE,
        /** auth, token and uid must match a live session, else error_type 2. */
        REQUIRED,
        /** Checked when a uid is sent, ignored otherwise. */
        OPTIONAL
    }

    public static final class Entry {
        public final String path;
        public final Login login;
        public final Script script;

        Entry(String path, Login login, Script script) {
            this.path = path;
            this.login = login;
            this.script = script;
        }
    }

    private final Map<String, Entry> entries = new LinkedHashMap<>();

    /** A main-API script ("login.php" style name) that needs a valid login. */
    public void main(String script, Script s) {
        add(MAIN + script, Login.REQUIRED, s);
    }

    /** A main-API script sent without login fields. */
    public void open(String script, Script s) {
        add(MAIN + script, Login.NONE, s);
    }

    /** A shop script (under /api/store_challenge/) that needs a valid login. */
    public void shop(String script, Script s) {
        add(SHOP + script, Login.REQUIRED, s);
    }

    /** A shop script sent without login fields. */
    public void shopOpen(String script, Script s) {
        add(SHOP + script, Login.NONE, s);
    }

    public void add(String path, Login login, Script s) {
        if (entries.containsKey(path)) {
            throw new IllegalStateException("script registered twice: " + path);
        }
        entries.put(path, new Entry(path, login, s));
    }

    public Entry find(String path) {
        return entries.get(path);
    }

    /** Every registered path, in registration order. */
    public Set<String> paths() {
        return Collections.unmodifiableSet(entries.keySet());
    }
}
