/*
 * Loads a filtered list of races in the background and reports either the list or a separate
 * signal when none came back. The constructor captures a time in milliseconds, a country id and
 * two filter numbers. doInBackground converts the three ints to strings for MwRace.getRaces and
 * parses an OK reply with Race.getInstances. onPostExecute picks which callback method to call.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetRacesTask extends AsyncTask<Void, Void, ArrayList<Race>> {
    private Context mContext;
    long timeMillis;
    int countryId;
    int filterIndex;
    int filterApply;

    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(ArrayList<Race> raceArrayList);
        /**
         * Called instead of onFinish whenever the background step produced null, such as with
         * missing preferences, a non-OK reply, or an exception.
         */
        void onResult25();
    }

    public GetRacesTask(Context context, long timeMillis, int countryId, int filterIndex, int filterApply) {
        mContext = context;
        this.countryId = countryId;
        this.timeMillis = timeMillis;
        this.filterIndex = filterIndex;
        this.filterApply = filterApply;
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected ArrayList<Race> doInBackground(Void... params) {
        ArrayList<Race> raceArrayList = null;
        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if(pref != null){
                MwRace mwRace = new MwRace(pref);

                MwBase.RetVal rv = mwRace.getRaces(String.valueOf(countryId), timeMillis, String.valueOf(filterIndex), String.valueOf(filterApply));
                if(rv.isOK()){
                    raceArrayList = Race.getInstances(rv.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return raceArrayList;
    }

    @Override
    protected void onPostExecute(ArrayList<Race> raceArrayList) {
        super.onPostExecute(raceArrayList);
        if(callback != null) {
            // A non-null list, even an empty one, goes to onFinish; only null routes to
            // onResult25.
            if(raceArrayList != null) {
                callback.onFinish(raceArrayList);
            } 
            else {
                callback.onResult25();
            }
        }
    }
}
