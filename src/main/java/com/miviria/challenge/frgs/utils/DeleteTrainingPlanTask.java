/*
 * Removes the current user's training plan from both the local training-plan store and the server,
 * then signals completion. doInBackground reads the uid from the hosting MWMainActivity's
 * preferences and deletes that user's local rows through MyTrainingPlanProviderUtilsImpl, and only
 * then calls MwTrainingPlan.deleteTrainingPlan. onPostExecute calls the callback set through hook
 * with no result, so callers learn that the task ended, not whether it succeeded.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwTrainingPlan;
import com.miviria.challenge.contents.MyTrainingPlanProviderUtils;
import com.miviria.challenge.contents.MyTrainingPlanProviderUtilsImpl;
import com.miviria.challenge.utils.prefs.MwPref;

public class DeleteTrainingPlanTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = DeleteTrainingPlanTask.class.getSimpleName();

    public interface TaskCallback {

        void onDeleteTrainingPlanTaskFinish();

    }

    private TaskCallback mTaskCallback;
    private Context mContext;
    private TaskResult mTaskResult = TaskResult.NG;

    public DeleteTrainingPlanTask(Context context){
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void[] params) {

        try{
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            // Without preferences there is no uid, so neither delete runs, but onPostExecute still
            // fires.
            if (pref == null) {
                return null;
            }
            String uid = pref.getUid();

            MyTrainingPlanProviderUtils trainingPlanProviderUtils = new MyTrainingPlanProviderUtilsImpl(mContext);

            int numOfTrainingPlan = trainingPlanProviderUtils.getCountByUserId(uid);
            // Local rows are deleted first and regardless of the server reply, so a failed server
            // call still leaves no local plan for this uid; the count check skips the delete when
            // there is nothing to remove.
            if ( numOfTrainingPlan != 0 ) {
                trainingPlanProviderUtils.deleteByUserId(uid);
            }

            if (pref != null) {
                MwTrainingPlan trainingPlanApi = new MwTrainingPlan(pref);
                MwBase.RetVal retVal = trainingPlanApi.deleteTrainingPlan();
                if (retVal.isOK()) {

                    mTaskResult = TaskResult.OK;
                }

            }

        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "doInBackground Error = " + e.toString());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        // hook must have been called before execute; this runs on the main thread even after an
        // exception in doInBackground.
        mTaskCallback.onDeleteTrainingPlanTaskFinish();
    }

    public void hook(TaskCallback taskCallback){
        mTaskCallback = taskCallback;
    }

}
