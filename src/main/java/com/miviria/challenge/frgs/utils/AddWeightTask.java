/*
 * Uploads one weight entry with its timestamp off the UI thread. On an OK reply it parses the body
 * into the user's list of UserWeight records, then hands the success flag and that list to the
 * optional callback on the UI thread. The context must be MWMainActivity, or the cast fails and
 * the task reports false.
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

public class AddWeightTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = AddWeightTask.class.getSimpleName();

    private Context mContext = null;
    private TaskCallback callback = null;
    private String userWeight = null;
    private long timeStamp = 0L;
    /**
     * Stays null unless the server replies OK, so callers must handle a null list whenever ok is
     * false.
     */
    private ArrayList<UserWeight> weightArray = null;

    public interface TaskCallback {
        void onFinish(boolean ok, ArrayList<UserWeight> weightArrayList);
    }

    public AddWeightTask(Context context, String weight, long timestamp) {
        mContext = context;
        userWeight = weight;
        timeStamp = timestamp;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;

        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref != null) {
                MwBase.RetVal val = new MwUser(pref).addUserWeight(userWeight, timeStamp);
                if (val.isOK()) {
                    ret = true;
                    // ret is already true here, so an exception thrown while parsing gives the
                    // callback ok=true with a null list.
                    weightArray = UserWeight.getInstances(val.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * This still overrides AsyncTask.onPostExecute without the annotation, because the signature
     * matches, so the framework calls it on the UI thread.
     */
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null) {
            callback.onFinish(result, weightArray);
        }
    }
}
