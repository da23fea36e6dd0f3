// Stand-in of the app's server, written for this project's tests and start: one script's handler.
package com.miviria.stub.server;

import com.google.gson.JsonObject;

/**
 * Answers one "&lt;script&gt;.php". Returns the script's own fields; the server adds "error_type":0.
 * A failure is a thrown StubError. Runs under the state's lock, so it may read and change the state
 * freely.
 */
public interface Script {
    JsonObject run(StubRequest req);
}
