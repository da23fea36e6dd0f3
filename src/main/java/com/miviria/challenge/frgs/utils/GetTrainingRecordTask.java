/*
 * Fetches one training record by id on a background thread and hands the outcome to an optional
 * callback on the UI thread. doInBackground takes the preferences from the context, calls the
 * record API and parses the response into the trainingRecord field. onPostExecute then passes the
 * success flag and that field to the callback, so the callback must be set before the task
 * finishes or the result is dropped.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetTrainingRecordTask extends AsyncTask<Void, Void, Boolean>
{
    TrainingRecord trainingRecord = null;
    Context mContext = null;
    String trainingId = null;
    private TaskCallback taskCallback = null;

    public GetTrainingRecordTask(Context act, String training_ID)
    {
        mContext = act;
        trainingId = training_ID;
    }

    public void setupTaskCallback(TaskCallback callback)
    {
        taskCallback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean _result = false;

        try {
            // The context must be an MWMainActivity; otherwise the cast throws, the catch below
            // swallows it, and the task reports false.
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref == null) return _result;

            MwRecord apiV1 = new MwRecord(pref);
            MwBase.RetVal retval = apiV1.getTrainingRecord(trainingId);
            // On any failure trainingRecord stays null, so the callback receives (false, null).
            if (retval.isOK()) {
                _result = true;
                trainingRecord = TrainingRecord.getInstance(retval.ret_str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // Runs on the UI thread, so the callback may touch views directly.
        if(taskCallback != null)
            taskCallback.onFinish(aBoolean, trainingRecord);
    }

    public interface TaskCallback
    {
        void onFinish(boolean isSuccessful, TrainingRecord tr);

    }
}
