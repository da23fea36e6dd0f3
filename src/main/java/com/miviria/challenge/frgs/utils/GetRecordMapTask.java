/*
 * Downloads the map data of one training record in the background and passes it, with a success
 * flag, to a callback on the UI thread. doInBackground builds an MwRecord client from the
 * activity's preferences and turns an OK reply into a TrainingRecord.Map. onPostExecute hands both
 * results to getMapData when a callback is set.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetRecordMapTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void getMapData(Boolean r, TrainingRecord.Map m);
    }

    private TaskCallback taskCallback = null;
    /**
     * Null until an OK reply is parsed, so the callback gets null with false on failure.
     */
    TrainingRecord.Map tmap;
    Context mContext;

    String trainingRecordId;

    public GetRecordMapTask(Context ctx, String tid) {
        mContext = ctx;
        trainingRecordId = tid;
    }

    public void setupTaskCallback(TaskCallback rc) {
        taskCallback = rc;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;
        try {

            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {

                MwRecord tmp = new MwRecord(pref);
                MwBase.RetVal rVal = tmp.getRecordMap(trainingRecordId);
                if (rVal.isOK()) {
                    // Marked true before parsing, so an exception from Map.getInstance yields true
                    // with a null map.
                    ret = true;
                    tmap = TrainingRecord.Map.getInstance(rVal.ret_str);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean sec) {
        super.onPostExecute(sec);

        if (taskCallback != null) {
            taskCallback.getMapData(sec, tmap);
        }
    }

}
