/*
 * Sends a feedback request through MwUser.experimentFeedback in the background and reports to an
 * optional callback whether the server replied OK. The client is built from the hosting
 * MWMainActivity's preferences, and a null pref or any exception gives false. onPostExecute
 * delivers the boolean on the main thread.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

public class ExperimentFeedbackTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = ExperimentFeedbackTask.class.getSimpleName();
    private final static Boolean DEBUG = true;

    public interface TaskCallback {
        void onFinish(boolean isSuccess);
    }

    private TaskCallback callback = null;
    private Context mContext;

    public ExperimentFeedbackTask(Context context)
    {
        mContext = context;
    }

    public void setTaskCallback(TaskCallback aCallback) {
        callback = aCallback;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        boolean result = false;

        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            if (pref != null) {
                final MwUser mwUser = new MwUser(pref);
                // The call takes no arguments beyond the preferences given to MwUser.
                MwBase.RetVal val = mwUser.experimentFeedback();
                if (val.isOK()) {
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null) {
            callback.onFinish(result);
        }
    }

}
