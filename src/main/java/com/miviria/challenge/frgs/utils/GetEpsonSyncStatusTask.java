/*
 * Queries a sync status through MwUser in the background and reports success, together with the
 * training_count value from the reply, to a callback on the UI thread.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEpsonSyncStatusTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        public void onFinish(boolean success, long trainingCount);
    }

    private Context mContext;
    private TaskCallback callback = null;
    /**
     * Stays 0 unless the reply carries a non-null training_count.
     */
    private long trainingCount = 0;

    public void setTaskCallback(TaskCallback refresh){
        callback = refresh;
    }



    public GetEpsonSyncStatusTask(Context context){
        super();
        mContext = context;

    }

    /**
     * Both setters write the same field, so whichever is called last wins.
     */
    public void setupTaskCallback(TaskCallback refresh){
        callback = refresh;
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal rv = mwUser.getEpsonSyncStatus();
                if (rv.isOK()) {
                    try {
                        JSONObject obj = new JSONObject(rv.ret_str);
                        if (!obj.isNull("training_count")) {
                            trainingCount = obj.getLong("training_count");
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    // This is set after the parse attempt but outside its catch, so a malformed
                    // body still counts as success with trainingCount 0.
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (callback != null) {
            // Runs for both outcomes whenever a callback is set.
            callback.onFinish(success, trainingCount);
        }
    }
}
