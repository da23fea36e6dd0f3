/*
 * Loads one page of up to ten training records for a race in two requests and appends them to a
 * RaceRecordFragment.RecordPageAdapter. queryRaceTrainingRecordByDate first returns ids and dates
 * for a date cursor, and loadTrainingRecords then fetches the full records for those ids.
 * mDataStartPosition is that cursor: zero is replaced by the current time in seconds, and the task
 * sets it to -1 when no ids come back or preferences are missing.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.frgs.RaceRecordFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class LoadRaceRecordTask extends AsyncTask<Void, Void, ArrayList<TrainingRecord>>{
    private static final String TAG = "LoadRaceRecordTask";

    private RaceRecordFragment.RecordPageAdapter mAdapter;
    private Context mContext;
    private String mRaceId;
    /**
     * A negative value skips both requests.
     */
    private long mDataStartPosition = -1;
    
    public LoadRaceRecordTask(Context context, RaceRecordFragment.RecordPageAdapter adapter, String raceId, long start) {
        this.mContext = context;
        this.mAdapter = adapter;
        this.mRaceId = raceId;
        this.mDataStartPosition = start;
    }

    @Override
    protected ArrayList<TrainingRecord> doInBackground(Void... params) {
        // Starts empty so the adapter receives an empty list, not null, on every failure path.
        ArrayList<TrainingRecord> list = new ArrayList<TrainingRecord>();
        try {
            if(mDataStartPosition >= 0) {
                MWMainActivity activity = (MWMainActivity) mContext;
                MwPref pref = activity.getPref();
                if(pref != null) {
                    MwRecord mwRecord = new MwRecord(pref);
                    // Zero means start from now: the current time in whole seconds plus 60, so
                    // 5,000,000 ms gives 5,000 + 60 = 5,060.
                    if(mDataStartPosition == 0) {
                        Time now = new Time();
                        now.setToNow();
                        mDataStartPosition = (now.toMillis(true) / 1000) + (60);
                    }
                    MwBase.RetVal retVal = mwRecord.queryRaceTrainingRecordByDate(mRaceId, mDataStartPosition, 10);
                    if(retVal.isOK()) {
                        ArrayList<TrainingRecord.TrainingRecordIDDate> idList=
                                TrainingRecord.getIDDateList(retVal.ret_str);
                        // Only a non-empty id list leads to the second request; a null or empty
                        // list sets the cursor to -1 instead.
                        if(( idList != null) && (idList.size() > 0) ) {
                            MWMainActivity activity2 = (MWMainActivity)mContext;
                            MwPref pref2 = activity2.getPref();
                            if(pref2 != null) {
                                MwBase.RetVal retVal2 = mwRecord.loadTrainingRecords(idList);
                                if(retVal2.isOK()) {
                                    ArrayList<TrainingRecord> list2 = TrainingRecord.getInstances(retVal2.ret_str);
                                    // A null parse result keeps the empty list, so addRecords
                                    // never gets null from this path.
                                    if( list2 != null ) list = list2;
                                }
                            }
                        } else {
                            mDataStartPosition = -1;
                        }
                    }
                } else {
                    mDataStartPosition = -1;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e(TAG, "doInBackground Error");
        }
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<TrainingRecord> list) {
        super.onPostExecute(list);
        mAdapter.addRecords(list);
        mAdapter.notifyDataSetChanged();
    }
}
