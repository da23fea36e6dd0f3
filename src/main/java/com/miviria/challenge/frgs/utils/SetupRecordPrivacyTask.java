/*
 * Sends a privacy setting for the record identified by rid to the server on a background thread.
 * doInBackground uses the hosting MWMainActivity's preferences to build an MwRecord and calls
 * setupRecordPrivacy. onPostExecute hands the success flag to the callback, if one was set before
 * the task finished.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.utils.prefs.MwPref;

public class SetupRecordPrivacyTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = SetupRecordPrivacyTask.class.getSimpleName();
    private Context mContext;
    private String rid = "";
    private String privacy = "";
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public interface TaskCallback {
        void onFinish(boolean isOk);
    }

    /**
     * rid and privacy are passed to the server unchanged; nothing here checks them.
     */
    public SetupRecordPrivacyTask(Context context, String rid, String privacy) {
        mContext = context;
        this.rid = rid;
        this.privacy = privacy;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean retVal = Boolean.FALSE;
        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            // Missing preferences end the task with false before any request is sent.
            if (pref == null) return retVal;

            MwRecord mwrecord = new MwRecord(pref);
            MwBase.RetVal ret = mwrecord.setupRecordPrivacy(rid, privacy);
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
        if (callback != null)
            callback.onFinish(result);
    }
}
