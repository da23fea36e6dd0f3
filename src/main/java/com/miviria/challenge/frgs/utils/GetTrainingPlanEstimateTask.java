/*
 * Asks the server, on a background thread, for a training plan estimate (a run level and a target
 * grade) based on the goal settings passed to the constructor. doInBackground stores the two
 * parsed values in fields and returns null as the raw AsyncTask result. onPostExecute reads those
 * fields for the callback, so hook must be called before the task finishes.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwTrainingPlan;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTrainingPlanEstimateTask extends AsyncTask {

    private static final String TAG = "GetTrainingPlanEstimateTask";

    private Context mContext;
    private TaskCallback mTaskCallback;

    private int mTargetTypeIndex;
    private int mGradeTypeIndex;
    private String mGrade;
    private String mEndDate;
    private ArrayList<String> mTrainingDays;

    /**
     * runLevel stays 0 and gradeEstimate null when there is no MwPref, when the reply is not OK or
     * is empty, or when it is not valid JSON.
     */
    private int runLevel;
    private String gradeEstimate;

    public GetTrainingPlanEstimateTask(Context context,
                                       int targetTypeIndex,
                                       int gradeTypeIndex,
                                       String grade,
                                       String endDate,
                                       ArrayList<String> trainingDays) {
        mContext = context;
        mTargetTypeIndex = targetTypeIndex;
        mGradeTypeIndex = gradeTypeIndex;
        mGrade = grade;
        mEndDate = endDate;
        mTrainingDays = trainingDays;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // There is no try around the cast or the request, so an exception from either propagates
        // out of doInBackground.
        MwPref pref = ((MWMainActivity) mContext).getPref();
        if(pref != null) {
            MwBase.RetVal val = new MwTrainingPlan(pref).getTrainingPlanEstimate(mTargetTypeIndex, mGradeTypeIndex, mGrade, mEndDate, mTrainingDays);
            if(val.isOK() && !TextUtils.isEmpty(val.ret_str)) {
                try {
                    JSONObject obj = new JSONObject(val.ret_str);
                    // optInt gives 0 and optString an empty string for a missing key. A missing
                    // level is thus indistinguishable from a failed request, while a missing grade
                    // arrives as an empty string rather than null.
                    runLevel = obj.optInt("level");
                    gradeEstimate = obj.optString("target_grade");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object retO) {
        super.onPostExecute(retO);
        // No null check: a task run without hook throws NullPointerException here on the UI
        // thread.
        mTaskCallback.onGetTrainingPlanEstimateTaskFinish(runLevel, gradeEstimate);
    }

    public void hook(TaskCallback cb) {
        mTaskCallback = cb;
    }

    public interface TaskCallback {
        void onGetTrainingPlanEstimateTaskFinish(int runLevel, String gradeEstimate);
    }
}
