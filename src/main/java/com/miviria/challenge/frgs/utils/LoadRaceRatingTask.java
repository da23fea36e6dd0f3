/*
 * Loads one page of race ratings from a start offset and appends them to a
 * RaceRatingFragment.RatingPageAdapter. A static mIsRunning flag, exposed through isRunning, makes
 * a task started while the flag is set skip the fetch. mSetRunning marks the instance that set the
 * flag, so only that instance clears it. The start offset is passed on without a negative check.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.RaceRating;
import com.miviria.challenge.frgs.RaceRatingFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class LoadRaceRatingTask extends AsyncTask<Void, Void, ArrayList<RaceRating>>{
    private static final String TAG = "LoadRaceRatingTask";

    private RaceRatingFragment.RatingPageAdapter mAdapter;
    private Context mContext;
    private String mRaceId;
    /**
     * Number of ratings requested per page.
     */
    private static final int PER_GET_COUNT = 10;
    private int mDataStartPosition = -1;
    private static boolean mIsRunning = false;
    private boolean mSetRunning = false;
    
    public LoadRaceRatingTask(Context context, RaceRatingFragment.RatingPageAdapter adapter, String raceId, int start) {
        this.mContext = context;
        this.mAdapter = adapter;
        this.mRaceId = raceId;
        this.mDataStartPosition = start;
    }

    @Override
    protected ArrayList<RaceRating> doInBackground(Void... params) {
        // Starts as an empty list rather than null, so a skipped or failed fetch hands addRatings
        // an empty list; only RaceRating.getInstances can replace it with something else.
        ArrayList<RaceRating> list = new ArrayList<RaceRating>();
        if(!mIsRunning) {
            try{
                mIsRunning = true;
                mSetRunning = true;
                MWMainActivity activity = (MWMainActivity)mContext;
                MwPref pref = activity.getPref();
                if(pref != null) {
                    MwRace mwRace = new MwRace(pref);
                    MwBase.RetVal retVal = mwRace.getRaceRatings(mRaceId, mDataStartPosition, PER_GET_COUNT);
                    if(retVal.isOK()) {
                        list = RaceRating.getInstances(retVal.ret_str);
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
    protected void onPostExecute(ArrayList<RaceRating> list) {
        super.onPostExecute(list);
        mAdapter.addRatings(list);
        mAdapter.notifyDataSetChanged();
        // Cleared only by the task that set it, not by one that was blocked.
        if (mSetRunning) mIsRunning = false;
    }

    public static boolean isRunning() {
        return mIsRunning;
    }
}
