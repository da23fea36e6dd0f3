/*
 * Fetches the race list of the user given by id in the background and passes it to an optional
 * callback on the UI thread. The list itself is the task result, so no field is shared between
 * doInBackground and onPostExecute.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.RaceItemNew;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetUserRacesTask extends AsyncTask<Void, Void, ArrayList<RaceItemNew>> {
    private static final String TAG = "GetUserRacesTask";

    private Context mContext;
    private TaskCallback callback = null;
    private String queryId;

    public GetUserRacesTask(Context act, String uid) {
        mContext = act;
        queryId = uid;
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected ArrayList<RaceItemNew> doInBackground(Void... voids) {
        // Stays null when the preferences are missing, the call fails, the parse throws or the
        // context is not an MWMainActivity, so callers must handle a null list.
        ArrayList<RaceItemNew> result = null;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref == null) return null;

            MwRace race = new MwRace(pref);
            MwBase.RetVal retval = race.getUserRaceList(queryId);
            if (retval.isOK()) {
                // Whatever getInstances returns is passed on unchanged.
                result = RaceItemNew.getInstances(retval.ret_str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<RaceItemNew> races) {
        super.onPostExecute(races);
        if (callback != null) {
            // Called with null on every failure path.
            callback.refreshRaces(races);
        }
    }

    public interface TaskCallback {
        void refreshRaces(ArrayList<RaceItemNew> races);
    }
}
