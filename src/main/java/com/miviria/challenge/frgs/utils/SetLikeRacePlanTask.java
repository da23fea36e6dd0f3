/*
 * Sends a like request for a race plan on a background thread and reports the outcome to an
 * optional callback on the UI thread. When the request succeeds, the response's isLike and
 * like_cnt fields are copied into instance fields. onPostExecute then hands them to the callback
 * together with the success flag. The callback has to be registered before onPostExecute runs, or
 * the result is dropped.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.RacePlan;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLikeRacePlanTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private RacePlan racePlan;
    /**
     * These are written in doInBackground and read in onPostExecute. Both stay 0 when the request
     * fails or a field is absent or null.
     */
    private long isLike = 0;
    private long likeCount = 0;
    private LikeRacePlanCallback callback = null;

    public SetLikeRacePlanTask(Context context, RacePlan racePlan) {
        mContext = context;
        this.racePlan = racePlan;
    }

    public void setLikeRacePlanCallback(LikeRacePlanCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean bOK = false;
        try{
            // A context that is not an MWMainActivity makes this cast throw, which the outer catch
            // turns into a false result.
            MWMainActivity act = (MWMainActivity)mContext;
            MwPref pref = act.getPref();
            if(pref != null) {
                MwRace mr = new MwRace(pref);
                MwBase.RetVal rv;
                // The plan id is sent as its decimal string form.
                rv = mr.setLikeRacePlan(String.valueOf(racePlan.getPlanId()));
                if(rv.isOK()){
                    // A malformed body is only logged; bOK is still set true because the server
                    // call itself succeeded. For example, a body of {"like_cnt":5} gives the
                    // callback (true, 0, 5).
                    try {
                        JSONObject jObj = new JSONObject(rv.ret_str);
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
            e.printStackTrace();
        }
        return bOK;
    }

    @Override
    protected void onPostExecute(Boolean isOK) {
        super.onPostExecute(isOK);
        if (null != callback) {
            // On failure the callback still fires, with false and whatever the two fields hold,
            // which is 0 and 0 here.
            callback.onFinish(isOK, isLike, likeCount);
        }
    }

    public interface LikeRacePlanCallback {
        void onFinish(boolean result, long isLike, long likeCount);
    }
}
