/*
 * Fetches the main race list in the background and reports a success flag and the parsed RaceCT
 * list to a callback on the UI thread. The list is held in a field between doInBackground and
 * onPostExecute.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.RaceCT;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetMainRacesTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private TaskCallback callback = null;
    /**
     * Null unless the reply is OK. The callback receives null on any failure.
     */
    private ArrayList<RaceCT> raceCTS;

    public GetMainRacesTask(final Context context) {
        this.mContext = context;
    }

    public void setTaskCallback(final TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Stays false when preferences are missing, the reply is not OK, or anything throws before
        // the flag is set.
        boolean retVal = false;
        try {
            // If the context is not an MWMainActivity, the cast throws and the catch leaves the
            // result false.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwRace mwRace = new MwRace(mwPref);
                MwBase.RetVal ret = mwRace.getMainRaces();
                if (ret.isOK()) {
                    retVal = true;
                    raceCTS = RaceCT.getInstances(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (callback != null) {
            // Optional callback. If none is set, the flag and the races are dropped.
            callback.onFinish(aBoolean, raceCTS);
        }
    }

    public interface TaskCallback {
        void onFinish(final boolean isSuccess, final ArrayList<RaceCT> raceCTS);
    }
}
