/*
 * Fetches the user's last step-sync time from the server on a background thread and hands it to a
 * callback on the UI thread. doInBackground builds an MwUser from the activity's MwPref and reads
 * "last_sync_time" from the JSON reply into the syncTime field. onPostExecute then passes that
 * field and the success flag to whatever callback was set through setTaskCallback before the task
 * finished.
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

public class GetStepsLastSyncTimeTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback){
        this.callback = callback;
    }

    /**
     * Stays 0 unless the reply has a non-null "last_sync_time", so the callback gets 0 on failure
     * or when the key is missing or null.
     */
    private long syncTime;

    public GetStepsLastSyncTimeTask(Context context){
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        String ret_str = null;

        try {
            // The context must be an MWMainActivity; any other context throws ClassCastException,
            // which the outer catch turns into a false result.
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if(pref != null){
                MwUser mwuser = new MwUser(pref);
                MwBase.RetVal val = mwuser.getStepsLastSyncTime();

                if (val.isOK()) {
                    ret = true;
                    ret_str = val.ret_str;

                    JSONObject obj = null;

                    // A JSON parse error is only logged: ret is already true, so the callback
                    // reports success with syncTime still 0.
                    try {
                        obj = new JSONObject(ret_str);
                        if(!obj.isNull("last_sync_time"))
                            syncTime = obj.getLong("last_sync_time");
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
    protected void onPostExecute(Boolean ok) {
        super.onPostExecute(ok);
        if (callback != null)
            callback.onFinish(ok, syncTime);
    }

    public interface TaskCallback {

        void onFinish(boolean ok, long lastSyncTime);
    }
}
