// Stand-in of the app's server, written for this project's tests and start: a failure answer.
package com.miviria.stub.server;

import com.google.gson.JsonObject;

/**
 * Thrown by a script to answer {"error_type":type,"error_msg":msg,"error_string":msg, ...extra} (see MwBase:
 * 1 = FAIL, 2 = SIGNATURE_EXPIRED, 3 = SIGNUP_EMAIL_EXIST, 4 = RECORD_ALREADY_EXIST).
 */
public class StubError extends RuntimeException {

    public static final int FAIL = 1;
    public static final int SIGNATURE_EXPIRED = 2;
    public static final int SIGNUP_EMAIL_EXIST = 3;
    public static final int RECORD_ALREADY_EXIST = 4;

    public final int type;
    /** More fields of the failure answer (e.g. "verify_error_msg"), or null. */
    public final JsonObject extra;

    public StubError(int type, String msg) {
        this(type, msg, null);
    }

    public StubError(int type, String msg, JsonObject extra) {
        super(msg);
        this.type = type;
        this.extra = extra;
    }

    /** A plain failure (error_type 1) with this text for the user. */
    public static StubError fail(String msg) {
        return new StubError(FAIL, msg);
    }
}
