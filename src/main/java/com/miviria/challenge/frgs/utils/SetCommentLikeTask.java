/*
 * Marks a comment as liked on the server in the background and passes the success flag to an
 * optional callback on the UI thread. The flag is false when pref is null, the reply is not OK, or
 * any exception is thrown, such as a context that is not an MWMainActivity.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.utils.prefs.MwPref;

public class SetCommentLikeTask extends AsyncTask<Void, Void, Boolean> {
    Context mContext;
    String comment_id;

    public interface TaskCallback {
        void onFinish(boolean success);
    }

    private TaskCallback taskCallback = null;

    public SetCommentLikeTask(Context context, String comment_id) {
        this.mContext = context;
        this.comment_id = comment_id;
    }

    /**
     * Set the callback before the task finishes. Without one, the outcome is not reported.
     */
    public void setupTaskCallback(TaskCallback callback) {
        this.taskCallback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;

        try {
            MWMainActivity parent_mw = (MWMainActivity) mContext;
            MwPref pref = parent_mw.getPref();
            if (pref != null) {
                MwRecord mwRecord = new MwRecord(pref);
                // comment_id is sent as given. No local state changes here, so any like display
                // must be updated by the caller from the callback.
                MwBase.RetVal ret_val = mwRecord.setCommentLike(comment_id);

                if (ret_val.isOK()) {
                   ret = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (taskCallback != null) {
            taskCallback.onFinish(aBoolean);
        }
    }
}
