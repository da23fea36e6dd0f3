/*
 * Loads one page of ratings for a race, up to ten entries from a given start position, and
 * delivers them to a callback on the UI thread. A static flag shared by every instance lets only
 * one load run at a time. A task that starts while another holds the flag makes no request and
 * returns an empty list. Callers can poll isRunning() before creating a new task.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.RaceRating;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetRatingListTask extends AsyncTask<Void, Void, ArrayList<RaceRating>> {

    private static final String TAG = LoadRaceRatingTask.class.getSimpleName();
    /**
     * Page size sent with every request; the start position from the constructor and this count
     * are passed together to getRaceRatings.
     */
    private static final int PER_GET_COUNT = 10;
    private Context mContext;
    private String mRaceId;
    private int mDataStartPosition = -1;
    /**
     * Shared across all instances, so it gates every GetRatingListTask, not just this one.
     */
    private static boolean mIsRunning = false;
    /**
     * Records whether this instance took the static flag, so only the task that set it clears it
     * in onPostExecute.
     */
    private boolean mSetRunning = false;

    public interface TaskCallback {
        void onFinish(ArrayList<RaceRating> ratings);
    }

    public GetRatingListTask(Context context, String raceId, int startPos) {
        mContext = context;
        mRaceId = raceId;
        mDataStartPosition = startPos;
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<RaceRating> doInBackground(Void... params) {
        ArrayList<RaceRating> ret = new ArrayList<>();
        // If another task holds the flag, this one skips the request and delivers the empty list
        // created above.
        if (!mIsRunning) {
            mIsRunning = true;
            mSetRunning = true;
            try {
                MwPref pref = ((MWMainActivity) mContext).getPref();
                if (pref != null) {

                    MwRace tmp = new MwRace(pref);
                    MwBase.RetVal rVal = tmp.getRaceRatings(mRaceId, mDataStartPosition, PER_GET_COUNT);
                    if (rVal.isOK()) {
                        // Replaces the empty list only when the reply is OK; on a failed reply,
                        // missing preferences or an exception, the callback gets the empty list.
                        ret = RaceRating.getInstances(rVal.ret_str);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "doInBackground Error");
            }
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ArrayList<RaceRating> records) {
        super.onPostExecute(records);

        if (callback != null)
            callback.onFinish(records);

        // This is cleared only after the callback has run, so a callback that checks isRunning()
        // still sees true. A skipped task leaves it set.
        if (mSetRunning) mIsRunning = false;
    }

    public static boolean isRunning() {
        return mIsRunning;
    }

}
