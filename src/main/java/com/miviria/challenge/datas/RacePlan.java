/*
 * Turns a plans reply into RacePlan objects for the plan rows and keeps their like and comment
 * counters open to updates. getInstances reads each entry's fields with empty-string or zero
 * fallbacks, builds the author with Owner.newInstance and the comment list with readComments,
 * which RaceRating also calls. A parsed plan therefore never holds a null owner, comment text or
 * comment list; only icons may be null.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another user's plan to run one item of a race, with its declaration (comment), likes and
 * comments.
 */
public class RacePlan {

    private static final String TAG = "RacePlan";

    String planId = "";
    String raceItemId = "";
    String comment = "";
    Owner owner = new Owner();
    /**
     * Counters start from the reply and are changed through the setters, so a row can show a new
     * like or comment without the reply being parsed again.
     */
    int likeCount;
    /**
     * 1 when the current user has liked the plan.
     */
    int isLiked;
    int commentCount;
    /**
     * getComments hands out this list itself, not a copy, so comments added through it or through
     * appendComment show in every holder of the plan.
     */
    ArrayList<ObjectComment> comments = new ArrayList<ObjectComment>();

    public String getPlanId() {
        return planId;
    }

    public String getRaceItemId() {
        return raceItemId;
    }

    public String getComment() {
        return comment;
    }

    public Owner getOwner() {
        return owner;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public ArrayList<ObjectComment> getComments() {
        return comments;
    }

    /**
     * A null comment is ignored, so the list never holds null entries.
     */
    public void appendComment(ObjectComment comment) {
        if (comment != null) comments.add(comment);
    }

    /**
     * The plans of {"plans":[{"plan_id":"5","race_item_id":"3","comment":"...","owner":{...},
     * "like_cnt":2,"is_liked":0,"comment_cnt":1,"comments":[...]}, ...]}. Entries without a
     * plan_id are skipped. Never null.
     */
    public static ArrayList<RacePlan> getInstances(String jsonString) {
        ArrayList<RacePlan> plans = new ArrayList<RacePlan>();
        if (TextUtils.isEmpty(jsonString)) return plans;
        try {
            // Only a reply that is not a JSON object reaches the catch; the opt calls return
            // fallbacks instead of throwing, so a missing or wrongly typed plans key just gives an
            // empty list.
            JSONArray array = new JSONObject(jsonString).optJSONArray("plans");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // isNull is true both for a missing key and for a JSON null, so either one
                    // drops the entry.
                    if (item == null || item.isNull("plan_id")) continue;
                    RacePlan plan = new RacePlan();
                    plan.planId = item.optString("plan_id", "");
                    // Checking isNull first turns a JSON null into "" before optString is asked.
                    plan.raceItemId = item.isNull("race_item_id") ? "" : item.optString("race_item_id", "");
                    plan.comment = item.isNull("comment") ? "" : item.optString("comment", "");
                    plan.owner = Owner.newInstance(item.optJSONObject("owner"));
                    // Missing or non-numeric counts fall back to 0; a numeric string such as "2"
                    // is read as 2.
                    plan.likeCount = item.optInt("like_cnt", 0);
                    plan.isLiked = item.optInt("is_liked", 0);
                    plan.commentCount = item.optInt("comment_cnt", 0);
                    plan.comments = readComments(item.optJSONArray("comments"));
                    plans.add(plan);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return plans;
    }

    /**
     * Comments [{"comment_id":7,"uid":"12","name":"...","icon":"...","comment":"...",
     * "create_time":1700000000}, ...]; create_time is in seconds. A null array gives an empty
     * list.
     */
    static ArrayList<ObjectComment> readComments(JSONArray array) {
        ArrayList<ObjectComment> list = new ArrayList<ObjectComment>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            ObjectComment comment = new ObjectComment();
            // uid arrives as text such as "12" and is read as a number, so text that is not a
            // number leaves the user id at 0.
            comment.setCommentId(item.optLong("comment_id", 0));
            comment.setUserId(item.optLong("uid", 0));
            comment.setUserName(item.isNull("name") ? "" : item.optString("name", ""));
            // An absent icon stays null, unlike the name and text, which fall back to "".
            comment.setUserIcon(item.isNull("icon") ? null : item.optString("icon", null));
            comment.setUserComment(item.isNull("comment") ? "" : item.optString("comment", ""));
            // Kept in seconds as sent; nothing here converts it to milliseconds.
            comment.setCommentTime(item.optLong("create_time", 0));
            list.add(comment);
        }
        return list;
    }

    /**
     * The plan's author: {"uid":"12","name":"...","icon":"http://..."}.
     */
    public static class Owner {
        /**
         * id stays 0 and photo_img null when the reply has no owner or leaves those keys out.
         */
        public long id;
        public String name = "";
        public String photo_img;

        /**
         * An absent owner gives an empty one, so rows can always read the name.
         */
        static Owner newInstance(JSONObject json) {
            Owner owner = new Owner();
            if (json == null) return owner;
            owner.id = json.optLong("uid", 0);
            owner.name = json.isNull("name") ? "" : json.optString("name", "");
            owner.photo_img = json.isNull("icon") ? null : json.optString("icon", null);
            return owner;
        }
    }
}
