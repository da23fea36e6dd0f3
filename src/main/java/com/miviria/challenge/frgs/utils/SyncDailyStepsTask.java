/*
 * Uploads a JSON object of daily step counts to the server on a background thread and reports
 * success to an optional callback. doInBackground uses the hosting MWMainActivity's preferences to
 * build an MwUser and calls syncDailySteps. onPostExecute passes the flag to the callback.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONObject;

public class SyncDailyStepsTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    /**
     * Sent as given; a null object is passed straight to syncDailySteps.
     */
    private JSONObject dailySteps = null;
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public interface TaskCallback {
        void onFinish(boolean isOk);
    }

    public SyncDailyStepsTask(Context context, JSONObject dailySteps) {
        mContext = context;
        this.dailySteps = dailySteps;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean retVal = Boolean.FALSE;
        try {
            // A context other than MWMainActivity throws here, and the catch below turns that into
            // false.
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            if (pref == null) return retVal;

            MwUser mwuser = new MwUser(pref);
            MwBase.RetVal ret = mwuser.syncDailySteps(dailySteps);
            if (ret.isOK()) {
                retVal = Boolean.TRUE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Without a callback the result is simply dropped.
        if (callback != null)
            callback.onFinish(result);
    }
}
