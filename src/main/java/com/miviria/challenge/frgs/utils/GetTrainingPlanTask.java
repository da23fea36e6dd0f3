/*
 * Loads the current user's training plans, using copies already stored locally if there are any,
 * and otherwise downloading them from the server, inserting them locally and rereading them.
 * doInBackground returns the list and records OK or NG in mTaskResult. onPostExecute passes both
 * to the callback registered with hook, then marks the plans as parsed in a private
 * shared-preferences file.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwTrainingPlan;
import com.miviria.challenge.contents.MyTrainingPlanProviderUtils;
import com.miviria.challenge.contents.MyTrainingPlanProviderUtilsImpl;
import com.miviria.challenge.contents.TrainingPlan;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetTrainingPlanTask extends AsyncTask<Void, Void, ArrayList<TrainingPlan>> {

    private static final String TAG = "GetTrainingPlanTask";

    private Context mContext;
    private TaskCallback mTaskCallback;
    /**
     * Stays NG unless local plans exist or the server request succeeds; a server success with no
     * plans gives OK with an empty list.
     */
    private TaskResult mTaskResult = TaskResult.NG;

    public GetTrainingPlanTask(Context context) {
        mContext = context;
    }

    @Override
    protected ArrayList<TrainingPlan> doInBackground(Void... params) {
        ArrayList<TrainingPlan> ret = new ArrayList<TrainingPlan>();

        final MwPref pref = ((MWMainActivity) mContext).getPref();
        if(pref == null) {
            return ret;
        }
        String uid = pref.getUid();

        // use locally stored plans if any exist for this user
        MyTrainingPlanProviderUtils utils = new MyTrainingPlanProviderUtilsImpl(mContext);
        int count = utils.getCountByUserId(uid);
        // Any stored plan for this uid returns early, so no server request is made while local
        // copies exist.
        if(count != 0) {
            mTaskResult = TaskResult.OK;
            return utils.getArrayListByUserId(uid);
        }

        if(pref != null) {
            MwTrainingPlan tp = new MwTrainingPlan(pref);
            MwBase.RetVal val = tp.getTrainingPlan();
            if(val.isOK()) {
                mTaskResult = TaskResult.OK;
                // The uid goes through Integer.valueOf, so it must be a decimal integer string;
                // otherwise NumberFormatException escapes doInBackground.
                ArrayList<TrainingPlan> plans = TrainingPlan.getInstances(mContext, Integer.valueOf(uid), val.ret_str);

                for(int i=0; i<plans.size(); i++) {
                    utils.insertSession(plans.get(i));
                }

                // The returned list is read back from the local store after the inserts, not taken
                // from the parsed plans directly.
                ret = utils.getArrayListByUserId(uid);
            }
        }

        return ret;
    }

    @Override
    protected void onPostExecute(ArrayList<TrainingPlan> ret) {
        super.onPostExecute(ret);
        mTaskCallback.onGetTrainingPlanTaskFinish(mTaskResult, ret);
        // The flag is written after the callback, whatever the result, NG included.
        mContext.getSharedPreferences("trainingPlanSetupMisc", Context.MODE_PRIVATE).edit().putBoolean("planAlreadyParse", true).apply();
    }

    public void hook(TaskCallback cb) {
        mTaskCallback =cb;
    }

    public interface TaskCallback {
        void onGetTrainingPlanTaskFinish(TaskResult result, ArrayList<TrainingPlan> ret);
    }
}
