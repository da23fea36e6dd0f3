/*
 * Loads the best-race list for a query id in the background and delivers it to a callback on the
 * main thread, but only when a list was produced. The activity's preferences configure the race
 * API, and its response text is turned into BestRaceItem objects.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.BestRaceItem;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetBestRacesTask extends AsyncTask<Void, Void, ArrayList<BestRaceItem>> {
    private static final String TAG = "GetBestRacesTask";
    private Context mContext;
    private String queryId;

    public interface TaskCallback {
        void refreshBestRaces(ArrayList<BestRaceItem> bestRacesList);
    }

    private TaskCallback callback = null;
    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetBestRacesTask(Context context, String id) {
        mContext = context;
        queryId = id;
    }

    @Override
    protected ArrayList<BestRaceItem> doInBackground(Void... voids) {
        // Stays null when the preferences object is missing, the request fails or any exception is
        // thrown; onPostExecute treats null as nothing to deliver.
        ArrayList<BestRaceItem> list = null;

        try {
            MWMainActivity context = (MWMainActivity)mContext;
            MwPref mwPref = context.getPref();
            if( mwPref != null ) {
                MwBase.RetVal retVal = new MwRace(mwPref).getBestRaces(queryId);
                if( retVal.isOK() ) {
                    list = BestRaceItem.getInstances(retVal.ret_str);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<BestRaceItem> result) {
        super.onPostExecute(result);

        // On failure the callback is skipped entirely, so the listener hears nothing rather than
        // getting an empty list.
        if( callback != null && result != null ) {
            callback.refreshBestRaces(result);
        }
    }
}
