package com.miviria.challenge.account;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Facebook's Graph server, as the host gives it to a test: Facebook can't be reached from here, so
 * its answer comes from this stand-in on 127.0.0.1. It answers "me" for the access tokens the test
 * gave out (id and name, as Graph does for the fields the app asks) and a Graph error for anything
 * else. With {@link Shadow} registered (and GraphRequest instrumented, see AccountTestRunner), the
 * SDK's own requests go here in place of Facebook's host; the SDK builds and parses them itself.
 */
final class FacebookGraphHost {

    private final HttpServer http;
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    private final AtomicInteger meAnswered = new AtomicInteger();

    private FacebookGraphHost() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        Shadow.base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    static FacebookGraphHost start() throws IOException {
        return new FacebookGraphHost();
    }

    void stop() {
        Shadow.base = null;
        http.stop(0);
    }

    /** The Facebook account the access token belongs to. */
    void addUser(String accessToken, String fbUid, String name) {
        users.put(accessToken, new String[]{fbUid, name});
    }

    /** How many "me" requests it has answered. */
    int meAnswered() {
        return meAnswered.get();
    }

    private void handle(HttpExchange ex) throws IOException {
        String token = query(ex.getRequestURI().getRawQuery(), "access_token");
        String[] user = token == null ? null : users.get(token);
        int code;
        String body;
        if (ex.getRequestURI().getPath().endsWith("/me") && user != null) {
            code = 200;
            body = "{\"id\":\"" + user[0] + "\",\"name\":\"" + user[1] + "\"}";
        } else {
            code = 400;
            body = "{\"error\":{\"message\":\"Not served by the test's Graph stand-in\","
                    + "\"type\":\"GraphMethodException\",\"code\":100}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        if (ex.getRequestURI().getPath().endsWith("/me")) meAnswered.incrementAndGet();
    }

    private static String query(String raw, String name) {
        if (raw == null) return null;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /**
     * Opens the SDK's Graph connections on the stand-in: same path and query, host 127.0.0.1, the
     * SDK's headers. The SDK also asks for chunked streaming, which Android's HTTP stack ignores
     * for a GET but the JDK's refuses ("cannot write to a URLConnection if doOutput=false"), so
     * that is left out: the JDK buffers a POST body instead.
     */
    @Implements(value = GraphRequest.class, isInAndroidSdk = false)
    public static class Shadow {

        static volatile String base;

        @Implementation
        protected static HttpURLConnection createConnection(URL url) throws IOException {
            String host = base;
            if (host == null) {
                throw new IOException("Facebook is not reachable in this test: " + url.getHost());
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(host + url.getFile()).openConnection();
            connection.setRequestProperty("User-Agent", "FBAndroidSDK." + FacebookSdk.getSdkVersion());
            connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
            return connection;
        }
    }
}
