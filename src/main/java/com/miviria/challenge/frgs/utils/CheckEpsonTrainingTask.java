/*
 * Asks the user API for a sync status value off the UI thread and reads it from the JSON reply. It
 * then passes the success flag and the value to the optional callback on the UI thread. The
 * context must be MWMainActivity.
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

public class CheckEpsonTrainingTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = CheckEpsonTrainingTask.class.getSimpleName();

    public interface TaskCallback {
        void onCheckFinish(boolean ok, long syncStatus);
    }

    private Context mContext = null;
    private TaskCallback callback = null;
    /**
     * Defaults to 0. It stays 0 when the request fails, when the field is missing or JSON null, or
     * when parsing fails, so a 0 can mean either "read as 0" or "not read".
     */
    private long syncStatus = 0;

    public CheckEpsonTrainingTask(Context context) {
        mContext = context;
    }

    public void setCheckCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwUser mw = new MwUser(pref);
                MwBase.RetVal ret_val = mw.checkEpsonTraining();
                if (ret_val.isOK()) {
                    // Set before parsing, so a reply that cannot be parsed still gives ok=true,
                    // with syncStatus left at 0.
                    ret = true;
                    try {
                        JSONObject jsonObj = new JSONObject(ret_val.ret_str);
                        // isNull is true both for a missing key and for an explicit JSON null,
                        // which keeps getLong from throwing in those cases.
                        if (!jsonObj.isNull("sync_epson")) {
                            syncStatus = jsonObj.getLong("sync_epson");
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
            callback.onCheckFinish(result, syncStatus);
        }
    }
}
