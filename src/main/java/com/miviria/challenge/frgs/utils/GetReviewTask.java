/*
 * Requests a review of one time period compared with a second period and delivers the parsed JSON
 * reply with an OK or NG result to a callback. The four bounds go unchanged to
 * MwReview.getReviewPeriod, and an OK reply that parses as JSON sets the result to OK. The
 * callback is registered with hook(), which must be called before the task finishes because
 * onPostExecute calls it unconditionally.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwReview;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetReviewTask extends AsyncTask<Void, Void, JSONObject> {
    public interface TaskCallback {
        void onGetReviewTaskFinish(TaskResult result, JSONObject jsonObject);
    }

    private Context mContext;
    /**
     * Starts as NG and turns OK only after the reply parses, so any earlier exit reports NG with a
     * null object.
     */
    private TaskResult mTaskResult = TaskResult.NG;
    private TaskCallback mTaskCallback;
    private static final String TAG = "GetReviewTask";
    /**
     * The four period bounds, passed through untouched, so their units are whatever
     * getReviewPeriod expects.
     */
    private long startTime, endTime, compareStartTime, compareEndTime;

    public GetReviewTask(Context ctx, long startTime, long endTime, long compareStartTime, long compareEndTime) {
        mContext = ctx;
        this.startTime = startTime;
        this.endTime = endTime;
        this.compareStartTime = compareStartTime;
        this.compareEndTime = compareEndTime;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject jsonObject = null;
        // Only JSONException is caught, so other exceptions, such as a failed cast to
        // MWMainActivity, leave doInBackground.
        MwPref pref = ((MWMainActivity) mContext).getPref();
        if (pref != null) {
            MwReview mwReview = new MwReview(pref);
            MwBase.RetVal retVal = mwReview.getReviewPeriod(startTime, endTime, compareStartTime, compareEndTime);
            if (retVal.isOK()) {
                try {
                    jsonObject = new JSONObject(retVal.ret_str);
                    mTaskResult = TaskResult.OK;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject obj) {
        super.onPostExecute(obj);
        mTaskCallback.onGetReviewTaskFinish(mTaskResult, obj);
    }

    public void hook(TaskCallback tc) {
        mTaskCallback = tc;
    }
}
