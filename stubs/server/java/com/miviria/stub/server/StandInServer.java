// Stand-in of the app's server, written for this project's tests and start: the HTTP server itself.
package com.miviria.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working replacement of the app's own server, on 127.0.0.1. It answers
 * POST /api/v1/&lt;script&gt;.php (main API) and POST /api/store_challenge/&lt;script&gt;.php (shop), form
 * or multipart, with the JSON the app's parsing code reads, from an in-memory state loaded from
 * stubserver/seed.json; GET /img/... with uploaded images or a placeholder PNG, and GET /web/... with a
 * plain page (the web links answers carry). Point the app at it with the system property
 * mw.server = baseUrl().
 *
 * In-process: StandInServer.start(0) (any free port; returns it), state(), reset(), stop().
 * Alone: java -cp ... com.miviria.stub.server.StandInServer [port]  (default 8123; blocks).
 */
public final class StandInServer {

    /** The areas of scripts, one file each. */
    private static List<Area> areas() {
        List<Area> list = new ArrayList<>();
        list.add(new ReferenceArea());
        list.add(new UsersArea());
        list.add(new RecordsArea());
        list.add(new FeedArea());
        list.add(new RacesArea());
        list.add(new SignupArea());
        list.add(new EquipmentArea());
        list.add(new SummaryArea());
        list.add(new TrainingArea());
        list.add(new ShopArea());
        list.add(new ClubsArea());
        list.add(new FriendsArea());
        list.add(new MessagesArea());
        list.add(new NotifyArea());
        list.add(new FeedbackArea());
        // Last: it serves only the scripts no area above registers.
        list.add(new MiscArea());
        return list;
    }

    public static final int DEFAULT_PORT = 8123;
    private static final String PLACEHOLDER = "/stubserver/placeholder.png";

    private static StandInServer current;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Registry registry;
    private volatile State state;
    private final int port;

    private StandInServer(int port) throws IOException {
        registry = new Registry();
        for (Area a : areas()) a.register(registry);
        state = State.fromSeed();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        this.port = http.getAddress().getPort();
        state.setBaseUrl(baseUrlOf(this.port));
    }

    private static String baseUrlOf(int port) {
        return "http://127.0.0.1:" + port;
    }

    // ------------------------------------------------------------------ public control

    /**
     * Starts the server on 127.0.0.1 at port (0 = any free port) with a fresh state from the seed;
     * a server already running is stopped first. Returns the port.
     */
    public static synchronized int start(int port) {
        stop();
        try {
            current = new StandInServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot start on port " + port + ": " + e, e);
        }
        return current.port;
    }

    /** Stops the running server (if any). */
    public static synchronized void stop() {
        if (current != null) {
            current.http.stop(0);
            current.executor.shutdownNow();
            current = null;
        }
    }

    /** True while a server runs. */
    public static synchronized boolean isRunning() {
        return current != null;
    }

    /** The running server's port. */
    public static synchronized int port() {
        return running().port;
    }

    /** http://127.0.0.1:port of the running server (the value for the mw.server property). */
    public static synchronized String baseUrl() {
        return baseUrlOf(running().port);
    }

    /** The running server's data store (read and change it in tests). */
    public static synchronized State state() {
        return running().state;
    }

    /** Drops every change: the running server goes on with a fresh state from the seed. */
    public static synchronized void reset() {
        StandInServer s = running();
        State fresh = State.fromSeed();
        fresh.setBaseUrl(baseUrlOf(s.port));
        s.state = fresh;
    }

    /** The scripts served. */
    public static synchronized Registry registry() {
        return running().registry;
    }

    private static StandInServer running() {
        if (current == null) throw new IllegalStateException("stand-in server not running");
        return current;
    }

    /** Starts on args[0] (default 8123) and blocks until the process is ended. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        int p = start(port);
        System.out.println("stand-in server on " + baseUrlOf(p) + " (" + registry().paths().size()
                + " scripts); set -Dmw.server=" + baseUrlOf(p));
        Object forever = new Object();
        synchronized (forever) {
            while (true) forever.wait();
        }
    }

    // ------------------------------------------------------------------ requests

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            if (method.equals("GET") && path.startsWith("/img/")) {
                serveImage(ex, path);
            } else if (method.equals("GET") && path.startsWith("/web/")) {
                servePage(ex, path);
            } else if (method.equals("POST")) {
                servePost(ex, path);
            } else {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveImage(HttpExchange ex, String path) throws IOException {
        State st = state;
        byte[] bytes = st.image(path);
        String type = "image/png";
        if (bytes != null) {
            String p = path.toLowerCase(Locale.ROOT);
            if (p.endsWith(".jpg") || p.endsWith(".jpeg")) type = "image/jpeg";
        } else {
            InputStream in = StandInServer.class.getResourceAsStream(PLACEHOLDER);
            if (in == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            try {
                bytes = State.readAll(in);
            } finally {
                in.close();
            }
        }
        send(ex, 200, type, bytes);
    }

    /** The web pages the answers link to (race pages, agreements): a plain page naming the path. */
    private void servePage(HttpExchange ex, String path) throws IOException {
        String safe = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + safe + "</title></head>"
                + "<body><h1>Stand-in page</h1><p>" + safe + "</p></body></html>";
        send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void servePost(HttpExchange ex, String path) throws IOException {
        Registry.Entry entry = registry.find(path);
        byte[] body = State.readAll(ex.getRequestBody());
        if (entry == null) {
            JsonObject err = J.obj("error_type", StubError.FAIL, "error_msg", "unknown script " + path);
            send(ex, 404, "application/json; charset=UTF-8", err.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        State st = state;
        StubRequest req = new StubRequest(path, st);
        BodyParser.parseQuery(ex.getRequestURI().getRawQuery(), req);
        BodyParser.parse(ex.getRequestHeaders().getFirst("Content-Type"), body, req);
        JsonObject answer;
        synchronized (st) {
            st.log(req);
            try {
                checkLogin(entry.login, req, st);
                JsonObject result = entry.script.run(req);
                answer = new JsonObject();
                answer.addProperty("error_type", 0);
                if (result != null) {
                    for (Map.Entry<String, JsonElement> e : result.entrySet()) answer.add(e.getKey(), e.getValue());
                }
            } catch (StubError e) {
                answer = J.obj("error_type", e.type, "error_msg", e.getMessage(), "error_string", e.getMessage());
                if (e.extra != null) {
                    for (Map.Entry<String, JsonElement> x : e.extra.entrySet()) answer.add(x.getKey(), x.getValue());
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = J.obj("error_type", StubError.FAIL, "error_msg", "server error: " + e,
                        "error_string", "server error");
            }
        }
        send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The auth check: auth = the app key, token = md5(signature + password) of a live session of uid. */
    private static void checkLogin(Registry.Login login, StubRequest req, State st) {
        String auth = req.str("auth");
        String uid = req.str("uid");
        if (login == Registry.Login.NONE || (login == Registry.Login.OPTIONAL && (uid == null || uid.isEmpty()))) {
            if (auth != null && !auth.equals(State.APP_AUTH)) throw StubError.fail("unknown app key");
            return;
        }
        if (!State.APP_AUTH.equals(auth)) {
            throw new StubError(StubError.SIGNATURE_EXPIRED, "unknown app key");
        }
        State.Session s = st.session(uid, req.str("token"));
        if (s == null || st.user(s.uid) == null) {
            throw new StubError(StubError.SIGNATURE_EXPIRED, "signature expired, please log in again");
        }
        req.uid = s.uid;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
