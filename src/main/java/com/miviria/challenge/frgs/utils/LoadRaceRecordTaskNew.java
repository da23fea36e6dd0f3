/*
 * Fetches one page of up to ten training records for a race and returns them through an optional
 * callback rather than an adapter. It makes the same two requests as LoadRaceRecordTask:
 * queryRaceTrainingRecordByDate yields ids and dates for a date cursor, and loadTrainingRecords
 * loads the full records for those ids. The reply is parsed with TrainingRecord.getInstances, and
 * onPostExecute hands the list to TaskCallback on the UI thread.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Time;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class LoadRaceRecordTaskNew extends AsyncTask<Void, Void, ArrayList<TrainingRecord>> {
    private static final String TAG = LoadRaceRecordTask.class.getSimpleName();
    private Context mContext;
    private String mRaceId;
    /**
     * Date cursor passed to the first request; zero is replaced by the current time. Unlike
     * LoadRaceRecordTask, a negative value is not checked and is sent as is, and the field is
     * never reset to -1.
     */
    private long mDataStartPosition = -1;
    private TaskCallback callback = null;
    public interface TaskCallback {
        void onFinish(ArrayList<TrainingRecord> list);
    }
    public LoadRaceRecordTaskNew(Context context, String raceId, long start) {
        this.mContext = context;
        this.mRaceId = raceId;
        this.mDataStartPosition = start;
    }

    public void setTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    @Override
    protected ArrayList<TrainingRecord> doInBackground(Void... voids) {
        // Empty rather than null, so the callback gets an empty list when preferences are missing,
        // either request fails, no ids come back or an exception is caught.
        ArrayList<TrainingRecord> list = new ArrayList<TrainingRecord>();
        try{
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            if(pref != null) {
                MwRecord mwRecord = new MwRecord(pref);
                if(mDataStartPosition == 0) {
                    Time now = new Time();
                    now.setToNow();
                    // Current time in whole seconds plus 60; for example 5,000,000 ms gives 5,060.
                    mDataStartPosition = (now.toMillis(true) / 1000) + (60);
                }
                MwBase.RetVal retVal = mwRecord.queryRaceTrainingRecordByDate(mRaceId,
                                                mDataStartPosition, 10);
                if(retVal.isOK()) {
                    ArrayList<TrainingRecord.TrainingRecordIDDate> idList =
                                                TrainingRecord.getIDDateList(retVal.ret_str);
                    // The second request runs only for a non-empty id list; otherwise the result
                    // stays empty.
                    if(( idList != null) && (idList.size() > 0) ) {
                        MWMainActivity activity2 = (MWMainActivity)mContext;
                        MwPref pref2 = activity2.getPref();
                        if(pref2 != null) {
                            MwBase.RetVal retVal2 = mwRecord.loadTrainingRecords(idList);
                            if(retVal2.isOK()) {
                                ArrayList<TrainingRecord> list2 = TrainingRecord.getInstances(retVal2.ret_str);
                                if( list2 != null ) list = list2;
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<TrainingRecord> trainingRecords) {
        super.onPostExecute(trainingRecords);
        if(callback != null) callback.onFinish(trainingRecords);
    }
}
