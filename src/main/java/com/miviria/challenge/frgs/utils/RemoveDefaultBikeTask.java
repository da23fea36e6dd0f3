/*
 * Clears the user's default bike on the background thread by calling setDefaultBike with the fixed
 * string "-1" instead of a bike's id. The outcome goes to an optional callback on the UI thread.
 * The result is false when pref is null, when the reply is not OK, or when any exception occurs,
 * such as a context that is not an MWMainActivity.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwEquipment;
import com.miviria.challenge.utils.prefs.MwPref;

public class RemoveDefaultBikeTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;

    public interface TaskCallback {
        void onFinish(boolean success);
    }

    private TaskCallback callback = null;

    /**
     * The callback must be set before the task finishes. With none set, the result is dropped.
     */
    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public RemoveDefaultBikeTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;

        try {
            MWMainActivity parent_mw = (MWMainActivity) mContext;
            MwPref pref = parent_mw.getPref();
            if (pref != null) {
                MwEquipment mwEquipment = new MwEquipment(pref);
                // Passes the fixed "-1" as the id; no Bike object is involved.
                MwBase.RetVal ret_val = mwEquipment.setDefaultBike("-1");
                ret = ret_val.isOK();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (callback != null) {
            callback.onFinish(aBoolean);
        }
    }
}
