/*
 * Deletes one message on the server by its numeric id in the background and reports success to an
 * optional callback. The MwMessage client is built from the hosting MWMainActivity's preferences.
 * An OK reply gives true; a null pref or any exception gives false.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMessage;
import com.miviria.challenge.utils.prefs.MwPref;

public class DeleteMessageTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    /**
     * Passed as a long straight to MwMessage.deleteMessage.
     */
    private long targetId;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean isSuccess);
    }

    public DeleteMessageTask(Context context, long targetId) {
        this.mContext = context;
        this.targetId = targetId;
    }

    public void setTaskCallback(TaskCallback aCallback) {
        callback = aCallback;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        boolean result = false;

        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            if (pref != null) {
                final MwMessage mwMessage = new MwMessage(pref);
                MwBase.RetVal val = mwMessage.deleteMessage(targetId);
                if (val.isOK()) {
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null) {
            callback.onFinish(result);
        }
    }

}
