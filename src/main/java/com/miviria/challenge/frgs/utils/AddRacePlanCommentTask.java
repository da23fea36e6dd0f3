/*
 * Sends a race plan comment through MwRace on a background thread and passes the outcome to the
 * callback on the UI thread. doInBackground stores the built comment in objectComment, which
 * onPostExecute hands on with the result, so the callback should be set before execute. The result
 * follows the server's OK alone, so the comment can still be null.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.ObjectComment;
import com.miviria.challenge.datas.RacePlan;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a comment on a race plan. On success it builds the ObjectComment locally from the stored
 * user profile and the comment_id in the reply, as AddRaceRatingCommentTask does for ratings.
 */
public class AddRacePlanCommentTask extends AsyncTask<Void, Void, Boolean> {

    public interface RacePlanCommentCallback {
        void onFinish(boolean ok, ObjectComment comment);
    }

    /**
     * Must be an MWMainActivity; any other context throws ClassCastException in doInBackground,
     * which is caught there, and the result is false.
     */
    private Context mContext = null;

    private RacePlan racePlan = null;
    private String planComment = null;
    private ObjectComment objectComment = null;
    private RacePlanCommentCallback callback = null;

    public AddRacePlanCommentTask(Context context, RacePlan racePlan, String planComment) {
        mContext = context;
        this.racePlan = racePlan;
        this.planComment = planComment;
    }

    public void setRacePlanCommentCallback(RacePlanCommentCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwRace mw = new MwRace(pref);
                // The plan id is sent as its decimal string.
                MwBase.RetVal val = mw.addRacePlanComment(String.valueOf(racePlan.getPlanId()), planComment);
                if (val.isOK()) {
                    // Success is fixed before parsing, so a reply that is not JSON or has no
                    // comment_id still reports true, with a null comment.
                    ret = true;
                    try {
                        JSONObject json = new JSONObject(val.ret_str);
                        // Without a comment_id there is nothing to show, and the callback gets a
                        // null comment.
                        if (!json.isNull("comment_id")) {
                            UserProfile userProfile = pref.getUserProfile();
                            ObjectComment comment = new ObjectComment();
                            comment.setCommentId(json.getLong("comment_id"));
                            // A uid that is not a number, or a missing profile, throws here; the
                            // outer catch then leaves ret true and objectComment null.
                            comment.setUserId(Long.parseLong(userProfile.uid));
                            comment.setUserName(userProfile.name);
                            comment.setUserIcon(userProfile.img_url);
                            comment.setUserComment(planComment);
                            // Whole seconds since the epoch.
                            comment.setCommentTime(Calendar.getInstance().getTimeInMillis() / 1000);
                            objectComment = comment;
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
            // This runs on the UI thread; with no callback set, the result is lost.
            callback.onFinish(result, objectComment);
        }
    }
}
