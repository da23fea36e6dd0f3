/*
 * Turns a ratings reply into RaceRating objects for the rating rows, with the same fallbacks as
 * RacePlan: empty strings, zero counters and an empty author when the owner is absent. Comments
 * are read through RacePlan.readComments, so both kinds of entry share one comment format. Unlike
 * in RacePlan, the like counter and liked flag here are longs.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user's rating of a race: a score of 1 to 5 and a comment, with its likes and comments.
 */
public class RaceRating {

    private static final String TAG = "RaceRating";

    String ratingId = "";
    /**
     * Stored as sent; nothing here keeps it within 1 to 5, and an absent score gives 0.
     */
    int score;
    String comment = "";
    Owner owner = new Owner();
    /**
     * Changed through the setters after a like, so a row can update without a new reply.
     */
    long likeCount;
    /**
     * 1 when the current user has liked the rating.
     */
    long isLiked;
    int commentCount;
    ArrayList<ObjectComment> comments = new ArrayList<ObjectComment>();

    public String getRatingId() {
        return ratingId;
    }

    public int getScore() {
        return score;
    }

    public String getComment() {
        return comment;
    }

    public Owner getOwner() {
        return owner;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public long getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(long isLiked) {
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
     * Null is ignored; getComments returns this same list, so appended comments show to every
     * holder of the rating.
     */
    public void appendComment(ObjectComment comment) {
        if (comment != null) comments.add(comment);
    }

    /**
     * The ratings of {"ratings":[{"rating_id":"9","score":4,"comment":"...","owner":{"uid":"12",
     * "name":"...","icon":"..."},"like_cnt":3,"is_liked":1,"comment_cnt":2,"comments":[...]}, ...]}
     * (comments as RacePlan reads them). Entries without a rating_id are skipped. Never null.
     */
    public static ArrayList<RaceRating> getInstances(String jsonString) {
        ArrayList<RaceRating> ratings = new ArrayList<RaceRating>();
        if (TextUtils.isEmpty(jsonString)) return ratings;
        try {
            // Only a reply that is not a JSON object ends in the catch; a missing ratings array
            // gives an empty list.
            JSONArray array = new JSONObject(jsonString).optJSONArray("ratings");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // A missing or JSON-null rating_id drops the entry, e.g. an entry of only
                    // {"score":4} is skipped.
                    if (item == null || item.isNull("rating_id")) continue;
                    RaceRating rating = new RaceRating();
                    rating.ratingId = item.optString("rating_id", "");
                    rating.score = item.optInt("score", 0);
                    rating.comment = item.isNull("comment") ? "" : item.optString("comment", "");
                    rating.owner = Owner.newInstance(item.optJSONObject("owner"));
                    // Missing or non-numeric counts become 0.
                    rating.likeCount = item.optLong("like_cnt", 0);
                    rating.isLiked = item.optLong("is_liked", 0);
                    rating.commentCount = item.optInt("comment_cnt", 0);
                    rating.comments = RacePlan.readComments(item.optJSONArray("comments"));
                    ratings.add(rating);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ratings;
    }

    /**
     * The rating's author: {"uid":"12","name":"...","icon":"http://..."}.
     */
    public static class Owner {
        /**
         * id stays 0 and photo_img null when the author or those keys are absent; this Owner is a
         * separate type from RacePlan.Owner, so the two can't be swapped.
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
