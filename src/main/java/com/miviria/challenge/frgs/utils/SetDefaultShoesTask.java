/*
 * Makes the given shoes the user's default on the background thread, then passes the success flag
 * to an optional callback on the UI thread. The result is false when pref is null, the reply is
 * not OK, or any exception is thrown, for example a context that is not an MWMainActivity.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwEquipment;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.utils.prefs.MwPref;

public class SetDefaultShoesTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private Shoes shoes;

    public interface TaskCallback {
        void onFinish(boolean success);
    }

    private TaskCallback callback = null;

    /**
     * Assign this before the task completes. Otherwise the outcome is dropped.
     */
    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public SetDefaultShoesTask(Context context, Shoes shoes) {
        mContext = context;
        this.shoes = shoes;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;

        try {
            MWMainActivity parent_mw = (MWMainActivity) mContext;
            MwPref pref = parent_mw.getPref();
            if (pref != null) {
                MwEquipment mwEquipment = new MwEquipment(pref);
                // The whole Shoes object goes to setDefaultShoes. RemoveDefaultShoesTask instead
                // sends a fixed string id to setDefaultShoesNew.
                MwBase.RetVal ret_val = mwEquipment.setDefaultShoes(shoes);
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
