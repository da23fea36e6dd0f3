package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a like request for a training record on a background thread. It reads the server's isLike
 * state from the reply and hands it, with the success flag, to an optional callback on the UI
 * thread.
 */
public class SetRecordLikeTask extends AsyncTask<Void, Void, Boolean> {
    public interface LikeRecordCallback {
        void onFinish(boolean result, boolean isLike);
    }

    private Context mContext;
    private TrainingRecord trainingRecord;
    /**
     * This remains false unless a successful reply has isLike equal to 1.
     */
    private boolean isLike = false;
    private long likeCount = 0;
    private LikeRecordCallback callback = null;

    public SetRecordLikeTask(Context context, TrainingRecord trainingRecord) {
        mContext = context;
        this.trainingRecord = trainingRecord;
    }

    public void setLikeRecordCallback(LikeRecordCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean bOK = false;
        try{
            MWMainActivity act = (MWMainActivity)mContext;
            MwPref pref = act.getPref();
            if(pref != null) {
                MwRecord mr = new MwRecord(pref);
                MwBase.RetVal rv;
                // The record's _id is sent in its string form.
                rv = mr.setRecordLike(String.valueOf(trainingRecord._id));
                if(rv.isOK()){
                    String retStr = rv.ret_str;
                    try {
                        JSONObject jObj = new JSONObject(retStr);
                        if(!jObj.isNull("isLike")) {
                            // Only the value 1 counts as liked; 0, 2 or any other number maps to
                            // false.
                            isLike = jObj.getLong("isLike") == 1 ? true : false;
                        }
                    } catch (JSONException e) {
                        // A malformed body is printed and ignored, so the call still counts as
                        // successful, with isLike false.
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
            // On failure the callback receives (false, false).
            callback.onFinish(isOK, isLike);
        }
    }
}
