/*
 * Searches races by part of their name and a time in milliseconds in the background and returns
 * the parsed list, or null on failure. On the UI thread a non-null list goes to onFinish and null
 * goes to onResult25. Null covers a missing pref, a reply that is not OK, and any exception during
 * the call or parsing.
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

public class SearchRaceTask extends AsyncTask<Void, Void, ArrayList<Race>> {
    private Context mContext;

    String searchName;
    long timeMillis;

    public interface TaskCallback {
        void onFinish(ArrayList<Race> races);
        void onResult25();
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public SearchRaceTask(Context context, String searchName, long timeMillis) {
        mContext = context;

        this.searchName = searchName;
        this.timeMillis = timeMillis;
    }

    @Override
    protected ArrayList<Race> doInBackground(Void... params) {
        // null is the only failure value. Any list that getInstances returns, empty or not, is
        // treated as a result.
        ArrayList<Race> races = null;
        try {
            MWMainActivity parent_mw = (MWMainActivity) mContext;
            MwPref pref = parent_mw.getPref();
            if (pref != null) {
                MwRace mwRace = new MwRace(pref);
                // The search name and timeMillis are sent as given from the constructor. Neither
                // is checked here.
                MwBase.RetVal ret_val = mwRace.searchRaceByPartOfNameAndMillis(searchName, timeMillis);
                if (ret_val.isOK()) {
                    races = Race.getInstances(ret_val.ret_str);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return races;
    }

    @Override
    protected void onPostExecute(ArrayList<Race> aBoolean) {
        super.onPostExecute(aBoolean);
        if (callback != null) {
            if (aBoolean != null) {
                callback.onFinish(aBoolean);
            } else {
                // Reached for every failure case. onFinish is never called with null.
                callback.onResult25();
            }
        }
    }
}
