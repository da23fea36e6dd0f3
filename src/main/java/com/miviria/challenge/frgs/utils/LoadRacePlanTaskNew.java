/*
 * Fetches one page of up to ten RacePlan entries for a race from a start offset and returns them
 * through an optional callback instead of updating an adapter. doInBackground reaches preferences
 * via MWMainActivity, calls MwRace.getRacePlansNew and parses the reply with
 * RacePlan.getInstances. onPostExecute delivers the list on the UI thread. No shared running flag
 * is kept, so nothing stops another instance being started while one is pending.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.RacePlan;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class LoadRacePlanTaskNew extends AsyncTask<Void, Void, ArrayList<RacePlan>> {
    private static final String TAG = "LoadRacePlanTaskNew";
    private Context mContext;
    private String raceId;
    private int mDataStartPosition = -1;
    private TaskCallback callback = null;
    public interface TaskCallback {
        void onFinish(ArrayList<RacePlan> list);
    }
    public LoadRacePlanTaskNew(Context context, String raceId, int start) {
        this.mContext = context;
        this.raceId = raceId;
        this.mDataStartPosition = start;
    }

    public void setTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    @Override
    protected ArrayList<RacePlan> doInBackground(Void... voids) {
        // A negative start, missing preferences, a reply that is not OK or any exception leaves
        // this null, and the callback then receives null.
        ArrayList<RacePlan> list = null;
        try{
            if (mDataStartPosition >= 0) {
                MWMainActivity activity = (MWMainActivity) mContext;
                MwPref pref = activity.getPref();
                if (pref != null) {
                    MwRace mwRace = new MwRace(pref);
                    MwBase.RetVal retVal = mwRace.getRacePlansNew(raceId, mDataStartPosition, 10);
                    if (retVal.isOK()) {
                        list = RacePlan.getInstances(retVal.ret_str);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<RacePlan> racePlans) {
        super.onPostExecute(racePlans);
        if(callback != null) callback.onFinish(racePlans);
    }
}
