package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.RaceRating;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a like request for a race rating in the background and passes the server's reply to an
 * optional callback on the UI thread. A successful call has its JSON body read for isLike and
 * like_cnt, which are kept in fields. onPostExecute forwards those fields with the success flag.
 * The callback must be set before the task finishes, or the result is dropped.
 */
public class SetLikeRaceRatingTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private RaceRating raceRating;
    /**
     * Both default to 0 and are written only after a successful call, from fields that are present
     * and non-null.
     */
    private long isLike = 0;
    private long likeCount = 0;
    private LikeRaceRatingCallback callback = null;

    public SetLikeRaceRatingTask(Context context, RaceRating raceRating) {
        mContext = context;
        this.raceRating = raceRating;
    }

    public void setLikeRaceRatingCallback(LikeRaceRatingCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean bOK = false;
        try{
            MWMainActivity act = (MWMainActivity)mContext;
            MwPref pref = act.getPref();
            if(pref != null) {
                MwRace mr = new MwRace(pref);
                MwBase.RetVal rv;
                // The rating id is passed as getRatingId returns it, with no conversion here.
                rv = mr.setLikeRaceRating(raceRating.getRatingId());
                if(rv.isOK()){
                    String retStr = rv.ret_str;
                    // JSON errors are printed and ignored, so success is still reported. A body
                    // with isLike but no like_cnt gives, for example, (true, isLike, 0).
                    try {
                        JSONObject jObj = new JSONObject(retStr);
                        if(!jObj.isNull("isLike")) {
                            isLike = jObj.getLong("isLike");
                        }
                        if(!jObj.isNull("like_cnt")) {
                            likeCount = jObj.getLong("like_cnt");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    bOK = true;
                }
            }
        }catch (Exception e){
            // Exceptions, including a failed cast of the context, leave bOK false.
            e.printStackTrace();
        }
        return bOK;
    }

    @Override
    protected void onPostExecute(Boolean isOK) {
        super.onPostExecute(isOK);
        if (null != callback) {
            // When the call fails, the callback still runs, with false, 0 and 0.
            callback.onFinish(isOK, isLike, likeCount);
        }
    }

    public interface LikeRaceRatingCallback {
        void onFinish(boolean result, long isLike, long likeCount);
    }
}
