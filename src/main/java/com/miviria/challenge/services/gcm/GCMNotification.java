/*
 * Holds one push payload parsed from JSON. newInstance(String) parses the text and hands the
 * object to newInstance(JSONObject), which copies each present, non-null key into the public
 * string fields. When receiver_type is present it also builds a MyMessageChannel from the target
 * or sender id, name, member count and last message. The int constants name notification types and
 * command modes, while notification_type itself is kept as the JSON string.
 */
package com.miviria.challenge.services.gcm;

import android.util.Log;

import com.miviria.challenge.datas.MyMessage;
import com.miviria.challenge.datas.MyMessageChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMNotification {
    public static final int UNKNOWN = 0;
    public static final int CREATE_RECORD = 1;
    public static final int NEW_COMMENT = 2;
    public static final int FRIEND_FOLLOWED = 3;
    public static final int CLUB_INVITED = 4;
    public static final int CLUB_ANNOUNCE = 5;
    public static final int CLICK_LIKE = 6;
    public static final int POST_SHARE = 7;
    public static final int RACE_PLAIN = 8;
    public static final int COMMENT_ALSO = 9;
    public static final int RUNWITH_INVITED = 10;
    public static final int FEEDBACK_NEW = 11;
    public static final int SHOES_REVIEW_STATUS = 12;
    public static final int RACE_REVIEW_STATUS = 13;
    public static final int SHARE_CONVERT_FEEDBACK = 14;
    public static final int LIKE_COMMENT = 15;
    public static final int RACE_SIGNUP = 16;
    public static final int FOUND_FB_FRIEND = 17;
    public static final int FB_FRIEND_SIGNUP = 18;
    public static final int USER_REPORT = 19;
    public static final int RANK_MOVE_UP = 20;
    public static final int RANK_OVERTAKEN = 21;
    public static final int CLUB_POST = 22;
    public static final int GARMIN_SYNC = 23;
    public static final int NEW_FASTEST_5K = 24;
    public static final int NEW_FASTEST_10K = 25;
    public static final int NEW_FASTEST_21K = 26;
    public static final int NEW_FASTEST_42K = 27;
    public static final int LONGEST_DISTANCE = 28;
    public static final int LONGEST_TIME = 29;
    public static final int MONTH_GOAL_COMPLETE = 30;
    public static final int FIRST_RECORD = 31;
    public static final int RUN_ACCUMULATE_50K = 32;
    public static final int RUN_ACCUMULATE_500K = 33;
    public static final int GAME_UNQUALIFIED = 34;

    public static final int MESSAGE_PUSH = 200;
    public static final int GCM_COMMAND_MODE = 201;
    public static final int GCM_COMMAND_MODE_NORMAL = 101;
    public static final int GCM_COMMAND_MODE_HIGHLV = 102;
    public static final int EXPERIMENT_FEEDBACK = 99;

    /**
     * Each field stays null when its key is missing or JSON null.
     */
    public String link_id, notification_type, recordUid, recordId, clubId, inviteId, eventNum, extra, feedbackComment, message, cmdInfo;
    private MyMessageChannel messageChannel;

    private static final String TAG = "GCMNotification";

    public void setMessageChannel(MyMessageChannel channel) {
        messageChannel = channel;
    }

    public MyMessageChannel getMessageChannel() {
        return messageChannel;
    }

    /**
     * Returns null when the text is not valid JSON.
     */
    public static GCMNotification newInstance(String jsonStr) {
        GCMNotification data = null;
        try {
            data = newInstance(new JSONObject(jsonStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The object is created before parsing, so a JSONException part way through returns a partly
     * filled object rather than null; keys after the failing one stay unset. For example a
     * receiver_type of "abc" makes getLong throw, leaving message and link_id set but no channel
     * and no cmdInfo.
     */
    public static GCMNotification newInstance(JSONObject jsonObj) {
        GCMNotification data = null;
        try {
            data = new GCMNotification();
         
            // isNull is true for both a missing key and an explicit null; getString turns a number
            // into text, so link_id 42 becomes "42".
            if (!jsonObj.isNull("message")) {
                data.message = jsonObj.getString("message");
            }
            if (!jsonObj.isNull("feedbackComment")) {
                data.feedbackComment = jsonObj.getString("feedbackComment");
            }
            if (!jsonObj.isNull("link_id")) {
                data.link_id = jsonObj.getString("link_id");
            }
            if (!jsonObj.isNull("notification_type")) {
                data.notification_type = jsonObj.getString("notification_type");
            }
            if (!jsonObj.isNull("recordUid")) {
                data.recordUid = jsonObj.getString("recordUid");
            }
            if (!jsonObj.isNull("recordId")) {
                data.recordId = jsonObj.getString("recordId");
            }
            if (!jsonObj.isNull("clubId")) {
                data.clubId = jsonObj.getString("clubId");
            }
            if (!jsonObj.isNull("inviteId")) {
                data.inviteId = jsonObj.getString("inviteId");
            }
            if (!jsonObj.isNull("event_num")) {
                data.eventNum = jsonObj.getString("event_num");
            }
            if (!jsonObj.isNull("extra")) {
                data.extra = jsonObj.getString("extra");
            }
            if (!jsonObj.isNull("receiver_type")) {
                long channelType = jsonObj.getLong("receiver_type");
                long group_id = 0;
                // Type 1 takes its id from target_id, any other type from sender_id; the id
                // overwrites link_id and becomes the channel's group id. With receiver_type 1 and
                // target_id 77, link_id becomes "77" and the channel id 77. If the id key is
                // absent, group_id stays 0 and link_id keeps its earlier value.
                if (channelType == 1) {
                    if (!jsonObj.isNull("target_id")) {
                        data.link_id = jsonObj.getString("target_id");
                        // A non-numeric id throws here after link_id has already been overwritten
                        // with the text.
                        group_id = jsonObj.getLong("target_id");
                    }
                } else {
                    if (!jsonObj.isNull("sender_id")) {
                        data.link_id = jsonObj.getString("sender_id");
                        group_id = jsonObj.getLong("sender_id");
                    }
                }
                MyMessageChannel chnObj = new MyMessageChannel(group_id);
                chnObj.setChannelType(channelType);
               
                if (!jsonObj.isNull("name")) {
                    chnObj.setChannelName(jsonObj.getString("name"));
                }
                if (!jsonObj.isNull("count")) {
                    chnObj.setChannelMemberCount(jsonObj.getLong("count"));
                }
                // getJSONObject throws if msg_obj is not an object, which skips setMessageChannel
                // and cmd_info, so the channel is lost.
                if (!jsonObj.isNull("msg_obj")) {
                    MyMessage msg = MyMessage.newInstance(jsonObj.getJSONObject("msg_obj"));
                    chnObj.setLastMessage(msg);
                }
                data.setMessageChannel(chnObj);
            }
            // Read last, so any earlier parse error leaves cmdInfo null.
            if (!jsonObj.isNull("cmd_info")) {
            	data.cmdInfo = jsonObj.getString("cmd_info");
            	Log.d(TAG, "cmd_info>> "+data.cmdInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
