/*
 * Fetches the comments of one training record by id in the background and reports them with a
 * success flag to a callback on the UI thread. The activity's preferences build an MwRecord
 * client, and TrainingRecord.commentHandle turns its reply text into the comment list. The
 * callback can be set with either setTaskCallback or setupTaskCallback, which both assign the same
 * field.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetRecordCommentsTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private String recordId;
    /**
     * Stays null unless the reply is OK, so the callback can receive null alongside a false
     * status.
     */
    private ArrayList<TrainingRecord.Comment> comments;

    public interface TaskCallback {
        void onFinish(boolean status, ArrayList<TrainingRecord.Comment> records);
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetRecordCommentsTask(Context context, String id) {
        mContext = context;
        recordId = id;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;
        try {

            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {

                MwRecord tmp = new MwRecord(pref);
                MwBase.RetVal rVal = tmp.getRecordComments(recordId);
                if (rVal.isOK()) {
                    // Set before parsing, so if commentHandle throws, the status stays true while
                    // comments remain null.
                    ret = true;
                    comments = TrainingRecord.commentHandle(rVal.ret_str);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);

        if (this.callback != null)
            callback.onFinish(status, comments);
    }
}
