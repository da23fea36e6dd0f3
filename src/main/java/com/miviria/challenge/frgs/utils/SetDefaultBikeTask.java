/*
 * Makes the given bike the user's default by sending its id to setDefaultBike in the background.
 * It then hands the result to an optional callback on the UI thread. The result is false when pref
 * is null, the reply is not OK, or any exception occurs, which includes a null bike or a context
 * that is not an MWMainActivity.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwEquipment;
import com.miviria.challenge.datas.Bike;
import com.miviria.challenge.utils.prefs.MwPref;

public class SetDefaultBikeTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private Bike bike;

    public interface TaskCallback {
        void onFinish(boolean success);
    }

    private TaskCallback callback = null;

    /**
     * The callback must be set before the task finishes, or the result goes unreported.
     */
    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public SetDefaultBikeTask(Context context, Bike bike) {
        mContext = context;
        this.bike = bike;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;

        try {
            MWMainActivity parent_mw = (MWMainActivity) mContext;
            MwPref pref = parent_mw.getPref();
            if (pref != null) {
                MwEquipment mwEquipment = new MwEquipment(pref);
                // The id becomes a String by concatenation with an empty string. For example, an
                // id of 12 is sent as "12". A null bike throws here, and the task reports false.
                MwBase.RetVal ret_val = mwEquipment.setDefaultBike("" + bike.getId());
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
