/*
 * Runs the client classes against the test server over HTTP on the loopback address, logging in
 * through the base class where a call needs a user. One test sends a multipart message with a PNG
 * and compares the bytes the server stored and the path it echoed back. The other points the
 * mw.server system property first at a closed port and then at the live server, to show that the
 * country list is cached only after a successful call. The calls helper counts the requests the
 * server recorded for one script.
 */
package com.miviria.challenge.connects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.miviria.challenge.AppTestBase;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMessage;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.stub.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

/**
 * The client layer against the server stand-in over real HTTP on 127.0.0.1. (E-mail login right
 * and wrong, sign-up with a known e-mail and an expired signature are taken through the screens by
 * the account tests and Start.)
 */
public class ClientTest extends AppTestBase {

    /**
     * Filters every call the server logged by script name, so an answer served from the cache
     * shows up as an unchanged count.
     */
    private static long calls(String script) {
        return server().calls().stream().filter(c -> c.script.equals(script)).count();
    }

    @Test
    public void aMultipartMessageWithAnImageReachesTheServer() throws Exception {
        // The message goes out as this logged-in user, whose uid the server is expected to store
        // as 1 below.
        loginAs("amy@example.com", "run4fun");
        byte[] png;
        try (InputStream in = getClass().getResourceAsStream("/stubserver/placeholder.png")) {
            png = in.readAllBytes();
        }
        // The bytes are written to a real file in the cache directory because addMessage takes a
        // File to upload.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "route.png");
        Files.write(photo.toPath(), png);

        MwBase.RetVal ret = new MwMessage(new MwPref(RuntimeEnvironment.getApplication()))
                .addMessage(2, 0, 1, null, photo);

        assertTrue(ret.ret_str, ret.isOK());
        List<JsonObject> messages = server().all("messages");
        // The newest stored message is last in the server's list, so it is the one this call
        // added.
        JsonObject sent = messages.get(messages.size() - 1);
        assertEquals(1, sent.get("uid").getAsInt());
        assertEquals(2, sent.get("target").getAsInt());
        assertEquals(1, sent.get("content_type").getAsInt());
        String path = sent.get("image").getAsString();
        assertArrayEquals("the image's bytes arrived whole", png, server().image(path));
        String shown = new JSONObject(ret.ret_str).getJSONArray("messages").getJSONObject(0).getString("image_path");
        // The image_path in the answer may carry a prefix, so only its ending is matched against
        // the stored path.
        assertTrue(shown, shown.endsWith(path));
    }

    @Test
    public void theCountryListIsCachedAfterASuccessAndFetchedAgainAfterAFailure() throws Exception {
        MwUser user = new MwUser(new MwPref(RuntimeEnvironment.getApplication()));
        int closed;
        // Opening a socket on port 0 gets a free port, and closing it at once leaves nothing
        // listening there, so the first request fails to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty("mw.server", "http://127.0.0.1:" + closed);
        MwBase.RetVal failed = user.getCountryList();
        assertFalse(failed.isOK());
        // The failed call leaves ret_str null, and that result must not be cached: the next call
        // still reaches the server, which the count of 1 below confirms.
        assertNull(failed.ret_str);

        System.setProperty("mw.server", StandInServer.baseUrl());
        MwBase.RetVal fetched = user.getCountryList();
        assertTrue(fetched.isOK());
        assertTrue(new JSONObject(fetched.ret_str).getJSONArray("countries").length() > 0);
        assertEquals(1, calls("getCountryList.php"));

        MwBase.RetVal cached = user.getCountryList();
        assertTrue(cached.isOK());
        assertEquals(fetched.ret_str, cached.ret_str);
        // The third call is answered from the cache: its text equals the fetched text, and the
        // server saw no second request.
        assertEquals("served from the cache", 1, calls("getCountryList.php"));
    }
}
