package com.miviria.challenge.connects.mwapiv1.data;

import org.json.JSONObject;

/**
 * Answer of a Facebook login: {"error_type":0, "uid":"123", "signature":"...", "is_new":1}.
 * is_new (1/true) marks an account the login has just created.
 */
public class MdbFbLogin extends MdbObj {

    private String _uid;
    private String _signature;
    private boolean _is_new = false;

    /**
     * Never null: an answer that cannot be read gives an object with null uid and signature that
     * is not new.
     */
    public static MdbFbLogin getInstance(String json_str) {
        MdbFbLogin login = new MdbFbLogin();
        JSONObject obj = getJSONObj(json_str);
        if (obj != null) {
            login._uid = optText(obj, "uid");
            login._signature = optText(obj, "signature");
            String is_new = optText(obj, "is_new");
            login._is_new = "1".equals(is_new) || "true".equalsIgnoreCase(is_new);
        }
        return login;
    }

    public String getUid() {
        return _uid;
    }

    public String getSignature() {
        return _signature;
    }

    public boolean isNew() {
        return _is_new;
    }
}
