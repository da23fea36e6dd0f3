package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chat message. Content type 1 is an image (with its image and thumbnail paths); any other
 * type is text held in content.
 */
public class MyMessage {
    long userId;
    String userName;
    String userImage;
    int contentType;
    String content;
    /**
     * Seconds since the epoch.
     */
    long createTime;
    String imagePath;
    String thumbnailPath;

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public int getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * Reads the "messages" array of getMessage.php and addMessage.php. Never returns null: empty
     * input, invalid JSON or a missing array give an empty list.
     */
    public static ArrayList<MyMessage> getInstances(String json) {
        ArrayList<MyMessage> messages = new ArrayList<MyMessage>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("messages")) {
                    JSONArray array = object.getJSONArray("messages");
                    for (int i = 0; i < array.length(); i++) {
                        MyMessage message = newInstance(array.getJSONObject(i));
                        if (message != null)
                            messages.add(message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return messages;
    }

    /**
     * Returns null when "user_id" is missing (also for a null object). Other keys are optional; a
     * type error part way keeps the fields read before it.
     */
    public static MyMessage newInstance(JSONObject object) {
        MyMessage message = null;
        try {
            if (object != null && !object.isNull("user_id")) {
                message = new MyMessage();
                // getLong also accepts a numeric string.
                message.userId = object.getLong("user_id");
                if (!object.isNull("user_name"))
                    message.userName = object.getString("user_name");
                if (!object.isNull("user_image"))
                    message.userImage = object.getString("user_image");
                message.contentType = object.optInt("content_type", 0);
                if (!object.isNull("content"))
                    message.content = object.getString("content");
                message.createTime = object.optLong("create_time", 0);
                if (!object.isNull("image_path"))
                    message.imagePath = object.getString("image_path");
                if (!object.isNull("thumbnail_path"))
                    message.thumbnailPath = object.getString("thumbnail_path");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
}
