/*
 * Submits a feedback report with an optional image file to the server and passes a TaskResult to
 * the delegate on the main thread. The outcome is tracked twice: as the boolean result and in
 * mTaskResult, which starts as NG. onPostExecute forces NG whenever the boolean is false, so the
 * delegate sees OK only after a successful commit. The delegate is a public field read in
 * onPostExecute, so it has to be assigned before the task finishes.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwFeedbackNew;
import com.miviria.challenge.datas.FeedbackReport;
import com.miviria.challenge.utils.prefs.MwPref;

import java.io.File;

public class UrCommitFeedbackTask extends AsyncTask<Void, Void, Boolean> {
    final private static String TAG = "UrCommitFeedbackTask";
    final private static Boolean DEBUG = true;
    private Context mContext;
    private FeedbackReport feedbackReport;
    private File imageFile;
    /**
     * Starts at NG and becomes OK only after the server accepts the report.
     */
    private TaskResult mTaskResult = TaskResult.NG;

    public TaskCallback delegate = null;

    public UrCommitFeedbackTask(Context context, FeedbackReport feedbackReport, File imgFile) {
        mContext = context;
        this.feedbackReport = feedbackReport;
        imageFile = imgFile;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        // When the result is already NG_NO_NETWORK, the request is skipped and false is returned.
        if (mTaskResult != TaskResult.NG_NO_NETWORK) {
            try {
                MwPref pref = ((MWMainActivity) mContext).getPref();

                if (pref != null) {
                    MwFeedbackNew mwFeedbackNew = new MwFeedbackNew(pref);
                    MwBase.RetVal retVal = mwFeedbackNew.commitReport(feedbackReport, imageFile);
                    if (retVal.isOK()) {
                        result = true;
                        // Set together with the boolean, so the two agree on success.
                        mTaskResult = TaskResult.OK;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (delegate != null) {
            // For example, an exception in the commit leaves the result false, and the delegate
            // then receives NG.
            if (!result) {
                mTaskResult = TaskResult.NG;
            }

            Log.d(TAG, "CommitFeedbackTask result: " + result + ", mTaskResult: " + mTaskResult);

            delegate.onFinish(mTaskResult);
        }
    }

    public interface TaskCallback {
        void onFinish(TaskResult errType);
    }
}
