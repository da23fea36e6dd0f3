package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One notification of the notification list or of the must-read list. The fields keep the names
 * of the reply's keys.
 */
public class Notification {
    public String _id;
    public boolean _is_viewed;
    /**
     * Seconds since the epoch; the list pages backwards from the last item's time.
     */
    public int _post_time;
    /**
     * The notification's text.
     */
    public String _msg;
    /**
     * The object the notification is about, with the users it comes from. Null when absent.
     */
    public Obj _obj;
    /**
     * Extra data, such as the app command of a must-read notification. Null when absent.
     */
    public Extra extra;

    public static class Obj {
        public ArrayList<From> _froms = new ArrayList<From>();

        /**
         * A user the notification comes from.
         */
        public static class From {
            public String _uid;
            public String _name;
            public String _icon;
        }
    }

    public static class Extra {
        private String cmdApp;

        /**
         * The app command ("mwapp:" text) that a do_cmd broadcast carries as its "cmd_info"
         * extra, which the activity reads back as a string. Null when absent.
         */
        public String getCmdApp() {
            return cmdApp;
        }
    }

    /**
     * Reads the "notifications" array. Never returns null: empty input, invalid JSON or a missing
     * array give an empty list. Entries without "id" are skipped.
     */
    public static ArrayList<Notification> getInstances(String json) {
        ArrayList<Notification> instances = new ArrayList<Notification>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("notifications")) {
                    JSONArray array = object.getJSONArray("notifications");
                    for (int i = 0; i < array.length(); i++) {
                        Notification instance = newInstance(array.getJSONObject(i));
                        if (instance != null)
                            instances.add(instance);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return instances;
    }

    private static Notification newInstance(JSONObject object) {
        Notification nt = null;
        try {
            if (!object.isNull("id")) {
                nt = new Notification();
                nt._id = object.getString("id");
                if (!object.isNull("is_viewed"))
                    nt._is_viewed = readFlag(object.get("is_viewed"));
                nt._post_time = object.optInt("post_time", 0);
                nt._msg = object.optString("msg", "");
                if (!object.isNull("obj")) {
                    JSONObject obj = object.getJSONObject("obj");
                    nt._obj = new Obj();
                    if (!obj.isNull("froms")) {
                        JSONArray froms = obj.getJSONArray("froms");
                        for (int i = 0; i < froms.length(); i++) {
                            JSONObject from = froms.getJSONObject(i);
                            Obj.From f = new Obj.From();
                            f._uid = from.isNull("uid") ? null : from.getString("uid");
                            f._name = from.isNull("name") ? null : from.getString("name");
                            f._icon = from.isNull("icon") ? null : from.getString("icon");
                            nt._obj._froms.add(f);
                        }
                    }
                }
                if (!object.isNull("extra")) {
                    JSONObject extra = object.getJSONObject("extra");
                    nt.extra = new Extra();
                    if (!extra.isNull("cmd_app"))
                        nt.extra.cmdApp = extra.getString("cmd_app");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nt;
    }

    /**
     * true, a nonzero number, "true" or "1" count as viewed.
     */
    private static boolean readFlag(Object value) {
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return ((Number) value).intValue() != 0;
        return "true".equalsIgnoreCase(String.valueOf(value)) || "1".equals(String.valueOf(value));
    }
}
