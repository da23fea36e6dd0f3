/*
 * Fetches last week's review report in the background and reports a TaskResult together with the
 * parsed JSON to a callback on the UI thread. The callback is registered with hook, and
 * onPostExecute calls it without checking for null. hook must therefore be called before the task
 * finishes.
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

public class GetLastWeekReportTask extends AsyncTask<Void, Void, JSONObject> {

    private static final String TAG = "GetLastWeekReportTask";

    private Context mContext;
    /**
     * Stays NG unless the reply is OK and its text parses as JSON.
     */
    private TaskResult mTaskResult = TaskResult.NG;
    private TaskCallback mTaskCallback;

    public GetLastWeekReportTask(final Context context) {
        this.mContext = context;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject object = null;

        // Only JSON parsing errors are caught in this method. Exceptions from the cast or from the
        // review call are not handled here.
        MwPref mwPref = ((MWMainActivity) mContext).getPref();
        if (mwPref != null) {
            MwReview mwReview = new MwReview(mwPref);
            MwBase.RetVal ret = mwReview.getLastWeekReport();
            if (ret.isOK()) {
                try {
                    object = new JSONObject(ret.ret_str);
                    // OK is set only after the parse succeeds, so malformed reply text reports NG
                    // with a null object.
                    mTaskResult = TaskResult.OK;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }

    @Override
    protected void onPostExecute(JSONObject object) {
        super.onPostExecute(object);
        // If the reply was not OK, this delivers NG with a null object.
        mTaskCallback.onGetReviewTaskFinish(mTaskResult, object);
    }

    public void hook(final TaskCallback callback) {
        this.mTaskCallback = callback;
    }

    public interface TaskCallback {
        void onGetReviewTaskFinish(final TaskResult result, JSONObject object);
    }
}
