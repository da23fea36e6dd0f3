/*
 * Fetches the user's weight entries between two dates in the background and passes them, with a
 * success flag, to an optional callback on the UI thread. doInBackground stores the parsed list in
 * weightArray and onPostExecute hands that field to the callback.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.UserWeight;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetWeightTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "GetWeightTask";

    private Context mContext;
    private TaskCallback callback = null;

    /**
     * Passed unchanged to getUserWeight as the start and end of the requested range.
     */
    private long dateStart;
    private long dateEnd;
    /**
     * Stays null until a successful response is parsed.
     */
    private ArrayList<UserWeight> weightArray;

    public GetWeightTask(Context act, long ds, long de) {
        mContext = act;
        dateStart = ds;
        dateEnd = de;
    }

    public void setupTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean success = false;
        try {
            // A context that is not an MWMainActivity makes this cast throw, and the catch turns
            // it into false.
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref == null) return success;

            MwUser user = new MwUser(pref);
            MwBase.RetVal retval = user.getUserWeight(dateStart, dateEnd);
            if (retval.isOK()) {
                // Set before parsing, so an exception from getInstances still reports true with
                // weightArray null.
                success = true;
                this.weightArray = UserWeight.getInstances(retval.ret_str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (callback != null) {
            // weightArray may be null even when aBoolean is true.
            callback.onFinish(aBoolean, weightArray);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isSuccessful, ArrayList<UserWeight> uwArray);
    }
}
