/*
 * Fetches a single race by its id in the background and hands it to a callback on the UI thread.
 * doInBackground uses MwRace with the main activity's preferences, parses an OK reply through
 * Race.getInstancesNew, and returns null on any failure. onPostExecute forwards that value to the
 * callback set via setTaskCallback.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetRaceByIdTask extends AsyncTask<Void, Void, Race> {
    private Context mContext;
    private String raceId;

    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(Race data);
    }

    public GetRaceByIdTask(Context context, String id) {
        mContext = context;
        raceId = id;
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }


    @Override
    protected Race doInBackground(Void... params) {
        Race race = null;
        try {
            // The cast assumes the context is an MWMainActivity; otherwise the exception is caught
            // and the callback gets null.
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if(pref != null){
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal rv = mwRace.getRaceById(raceId);
                if(rv.isOK()){
                    race = Race.getInstancesNew(rv.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return race;
    }

    @Override
    protected void onPostExecute(Race data) {
        super.onPostExecute(data);
        if(callback != null) callback.onFinish(data);
    }
}
