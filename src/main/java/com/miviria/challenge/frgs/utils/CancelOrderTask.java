/*
 * Asks the mall API to cancel an order, with a reason, off the UI thread, and passes the success
 * flag to the optional callback on the UI thread.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMall;
import com.miviria.challenge.utils.prefs.MwPref;

public class CancelOrderTask  extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean ok);
    }

    private Context context = null;
    private TaskCallback callback = null;
    private long orderId;
    private String reason;

    public CancelOrderTask(Context context, long orderId, String reason) {
        this.context = context;
        this.orderId = orderId;
        this.reason = reason;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;

        try {
            MwPref pref = ((MWMainActivity)context).getPref();
            if (pref != null) {
                // ok is true only for an OK reply. A network error, a missing preference or a
                // context that is not MWMainActivity all give false.
                MwBase.RetVal val = new MwMall(pref).cancelOrder(orderId, reason);
                if (val.isOK()) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * This overrides AsyncTask.onPostExecute even without the annotation, so the callback runs on
     * the UI thread after the request.
     */
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
