/*
 * Creates a training plan on the server from the chosen target type, grade type, grade, end date
 * and training days, then reports a TaskResult and the server's status code. doInBackground calls
 * MwTrainingPlan.createTrainingPlan with the hosting MWMainActivity's preferences and reads the
 * integer status from the JSON reply. On status 0 it marks the task OK and clears the
 * planAlreadyParse flag in the trainingPlanSetupMisc shared preferences. onPostExecute passes both
 * values to the callback registered through hook, which must be called before execute.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwTrainingPlan;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the raw AsyncTask type, so params and the result are plain Objects; the result is always
 * null and the outcome travels in mTaskResult and mStatus instead.
 */
public class CreateTrainingPlanTask extends AsyncTask {

    private static final String TAG = CreateTrainingPlanTask.class.getSimpleName();

    public interface TaskCallback {

        void onCreateTrainingPlanTaskFinish(TaskResult taskResult, int status);

    }

    private TaskCallback mTaskCallback;
    private Context mContext;
    /**
     * Starts as TaskResult.NG and changes to TaskResult.OK only on a non-null status of 0, so
     * every other path, including a null pref, reports NG.
     */
    private TaskResult mTaskResult = TaskResult.NG;
    private int mTargetTypeIndex;
    private int mGradeTypeIndex;
    /**
     * Stays 0 when the reply has no status key, so the callback can see 0 together with NG; read
     * it alongside the TaskResult.
     */
    private int mStatus;
    private String mGrade;
    private String mEndDate;
    private ArrayList<String> mTrainingDays;

    public CreateTrainingPlanTask(Context context,
                                  int targetTypeIndex,
                                  int gradeTypeIndex,
                                  String grade,
                                  String endDate,
                                  ArrayList<String> trainingDays){
        mContext = context;
        mTargetTypeIndex = targetTypeIndex;
        mGradeTypeIndex = gradeTypeIndex;
        mGrade = grade;
        mEndDate = endDate;
        mTrainingDays = trainingDays;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        MWMainActivity activity = (MWMainActivity) mContext;
        MwPref pref = activity.getPref();
        if (pref != null) {
            MwTrainingPlan trainingPlanApi = new MwTrainingPlan(pref);
            MwBase.RetVal retVal = trainingPlanApi.createTrainingPlan(
                    mTargetTypeIndex,
                    mGradeTypeIndex,
                    mGrade,
                    mEndDate,
                    mTrainingDays
            );

            if (retVal.isOK()) {

                try {
                    JSONObject jsonObject = new JSONObject(retVal.ret_str);
                    if (jsonObject.has("status")) {
                        // optInt gives 0 for a missing, null or non-numeric value instead of
                        // throwing.
                        mStatus = jsonObject.optInt("status");

                        if (jsonObject.optInt("status") == 0) {

                            // optInt also maps a JSON null to 0, so this check keeps a null status
                            // from being counted as success.
                            if (!jsonObject.isNull("status")) {
                                mTaskResult = TaskResult.OK;

                                SharedPreferences sharedPreferences = mContext.getSharedPreferences("trainingPlanSetupMisc", Context.MODE_PRIVATE);
                                // apply saves asynchronously; the flag is reset only after a
                                // successful create.
                                sharedPreferences.edit().putBoolean("planAlreadyParse", false).apply();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }

            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        mTaskCallback.onCreateTrainingPlanTaskFinish(mTaskResult, mStatus);
    }

    public void hook(TaskCallback taskCallback){
        mTaskCallback = taskCallback;
    }

}
