/*
 * Loads one page of up to ten planned race items from a start offset and appends them to a
 * RacePlanFragment.PlanPageAdapter. A static mIsRunning flag, readable through isRunning, makes a
 * task that finds it set skip the fetch and return null. The instance field mSetRunning marks the
 * task that raised the flag, so only that task lowers it in onPostExecute. A negative start offset
 * also skips the request.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.PlanedRaceItem;
import com.miviria.challenge.frgs.RacePlanFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class LoadRacePlanTask extends AsyncTask<Void, Void, ArrayList<PlanedRaceItem>>{
    private static final String TAG = "LoadRacePlanTask";

    private RacePlanFragment.PlanPageAdapter mAdapter;
    private Context mContext;
    private String mRaceId;
    private int mDataStartPosition = -1;
    /**
     * Shared by every instance; set in doInBackground and cleared on the UI thread in
     * onPostExecute.
     */
    private static boolean mIsRunning = false;
    private boolean mSetRunning = false;
    
    public LoadRacePlanTask(Context context, RacePlanFragment.PlanPageAdapter adapter, String raceId, int start) {
        this.mContext = context;
        this.mAdapter = adapter;
        this.mRaceId = raceId;
        this.mDataStartPosition = start;
    }

    @Override
    protected ArrayList<PlanedRaceItem> doInBackground(Void... params) {
        // Remains null when the task is skipped, the offset is negative, preferences are missing,
        // the reply is not OK or an exception is caught, and addPlans is then handed null.
        ArrayList<PlanedRaceItem> list = null;
        if (!mIsRunning) {
            try{
                mIsRunning = true;
                mSetRunning = true;
                if (mDataStartPosition >= 0) {
                    MWMainActivity activity = (MWMainActivity)mContext;
                    MwPref pref = activity.getPref();
                    if (pref != null) {
                        MwRace mwRace = new MwRace(pref);
                        // The page size is fixed at 10 items counted from mDataStartPosition.
                        MwBase.RetVal retVal = mwRace.getRacePlans(mRaceId, mDataStartPosition, 10);
                        if (retVal.isOK()) {
                            list = PlanedRaceItem.getInstances(retVal.ret_str);
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
                Log.e(TAG, "doInBackground Error");
            }
        }
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<PlanedRaceItem> list) {
        super.onPostExecute(list);
        mAdapter.addPlans(list);
        mAdapter.notifyDataSetChanged();
        // Only the task that set the flag clears it, so a skipped task leaves it set.
        if (mSetRunning) mIsRunning = false;
    }

    public static boolean isRunning() {
        return mIsRunning;
    }
}
