package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user in a friend list or a friend search, with whether the signed-in user follows them.
 */
public class Friend {
    private String id;
    private String name;
    private String imgUrl;
    private boolean isFriend = false;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    /**
     * Reads the "friends" array of the followed-friends and search replies. queryId is the user
     * whose list this is (null for the signed-in user, and for searches); entries follow their own
     * "is_friend" and default to not followed. Never returns null.
     */
    public static ArrayList<Friend> getInstances(String json, String queryId) {
        return parse(json, false);
    }

    /**
     * Reads the "friends" array of the simple followed-friends reply for queryId. With a null
     * queryId the list is the signed-in user's own, so entries without "is_friend" count as
     * followed. Never returns null.
     */
    public static ArrayList<Friend> getInstancesNew(String json, String queryId) {
        return parse(json, queryId == null);
    }

    /**
     * Reads one user from the root object of getFriendInfo.php. Returns null for invalid JSON or
     * when "uid" or "name" is missing.
     */
    public static Friend newInstance(String json) {
        Friend friend = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                friend = newInstance(new JSONObject(json), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return friend;
    }

    private static ArrayList<Friend> parse(String json, boolean defaultIsFriend) {
        ArrayList<Friend> friends = new ArrayList<Friend>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("friends")) {
                    JSONArray array = object.getJSONArray("friends");
                    for (int i = 0; i < array.length(); i++) {
                        Friend friend = newInstance(array.getJSONObject(i), defaultIsFriend);
                        if (friend != null)
                            friends.add(friend);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return friends;
    }

    /**
     * "uid" and "name" are required. "icon" wins over "img_url" when both are present, as for
     * likes.
     */
    private static Friend newInstance(JSONObject object, boolean defaultIsFriend) {
        Friend friend = null;
        try {
            if (!object.isNull("uid") && !object.isNull("name")) {
                friend = new Friend();
                friend.id = object.getString("uid");
                friend.name = object.getString("name");
                if (!object.isNull("icon")) {
                    friend.imgUrl = object.getString("icon");
                } else if (!object.isNull("img_url")) {
                    friend.imgUrl = object.getString("img_url");
                }
                friend.isFriend = defaultIsFriend;
                if (!object.isNull("is_friend"))
                    friend.isFriend = readFlag(object.get("is_friend"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return friend;
    }

    /**
     * true, a nonzero number, "true" or "1" count as set.
     */
    private static boolean readFlag(Object value) {
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return ((Number) value).intValue() != 0;
        return "true".equalsIgnoreCase(String.valueOf(value)) || "1".equals(String.valueOf(value));
    }

    public boolean isFriend() {
        return isFriend;
    }
}
