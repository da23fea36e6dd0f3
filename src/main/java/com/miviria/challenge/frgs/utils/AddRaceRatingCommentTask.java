/*
 * Posts a comment on a race rating off the UI thread and, when the server accepts it, builds an
 * ObjectComment locally from the returned comment id and the signed-in user's profile, so the
 * caller can show the new comment without fetching it again. The host context must be
 * MWMainActivity, whose preferences supply the API session and the profile. doInBackground fills
 * objectComment, and onPostExecute then hands it, with the success flag, to the optional callback
 * on the UI thread.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.ObjectComment;
import com.miviria.challenge.datas.RaceRating;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRaceRatingCommentTask extends AsyncTask<Void, Void, Boolean> {

    public interface RatingCommentCallback {
        void onFinish(boolean ok, ObjectComment rating_comment);
    }

    private Context mContext = null;

    private RaceRating raceRating = null;
    private String ratingComment = null;
    /**
     * Written on the worker thread and read in onPostExecute. It stays null when the request
     * fails, and stays an ObjectComment with no fields set when the reply has no comment_id or
     * cannot be parsed.
     */
    private ObjectComment objectComment = null;
    private RatingCommentCallback callback = null;

    public AddRaceRatingCommentTask(Context context, RaceRating raceRating, String ratingComment) {
        mContext = context;
        this.raceRating = raceRating;
        this.ratingComment = ratingComment;
    }

    public void setRatingCommentCallback(RatingCommentCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Set to true as soon as the server replies OK, before any parsing, so ok=true does not
        // guarantee that the comment was filled in.
        Boolean ret = false;

        try {
            // Any other context type throws ClassCastException here; the outer catch swallows it
            // and the task reports false.
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref != null) {
                MwRace mw = new MwRace(pref);
                MwBase.RetVal val = mw.addRaceRatingComment(raceRating.getRatingId(), ratingComment);
                if (val.isOK()) {
                    ret = true;
                    UserProfile userProfile = pref.getUserProfile();
                    objectComment = new ObjectComment();
                    try {
                        JSONObject json = new JSONObject(val.ret_str);
                        if (!json.isNull("comment_id")) {
                            objectComment.setCommentId(json.getLong("comment_id"));
                            // A non-numeric uid makes parseLong throw NumberFormatException. The
                            // inner catch only handles JSONException, so the outer catch takes it,
                            // and the callback still gets ok=true with only the comment id set.
                            objectComment.setUserId(Long.parseLong(userProfile.uid));
                            objectComment.setUserName(userProfile.name);
                            objectComment.setUserIcon(userProfile.img_url);
                            objectComment.setUserComment(ratingComment);
                            Calendar c = Calendar.getInstance(); //use default time zone and locale.
                            // The value is seconds since the epoch, which the time zone does not
                            // change: 1,700,000,000,123 ms / 1000 gives 1,700,000,000, and the
                            // remainder is dropped.
                            objectComment.setCommentTime((c.getTimeInMillis() / 1000));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result, objectComment);
        }
    }
}
