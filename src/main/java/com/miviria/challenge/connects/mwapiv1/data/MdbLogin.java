package com.miviria.challenge.connects.mwapiv1.data;

import org.json.JSONObject;

/**
 * Answer of a login or sign-up: {"error_type":0, "uid":"123", "signature":"..."}.
 */
public class MdbLogin extends MdbObj {

    private String _uid;
    private String _signature;

    /**
     * Never null: an answer that cannot be read gives an object whose uid and signature are null.
     */
    public static MdbLogin getInstance(String json_str) {
        MdbLogin login = new MdbLogin();
        JSONObject obj = getJSONObj(json_str);
        if (obj != null) {
            login._uid = optText(obj, "uid");
            login._signature = optText(obj, "signature");
        }
        return login;
    }

    public String getUid() {
        return _uid;
    }

    public String getSignature() {
        return _signature;
    }
}
