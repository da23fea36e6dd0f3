package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

/**
 * Saves the user's sport mode on the server from a background thread and reports success or
 * failure to an optional callback on the UI thread. A false result covers missing preferences, a
 * failed request, and any caught exception alike.
 */
public class SetSportModeTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        void onFinish(boolean result);
    }

    private Context mContext;
    /**
     * The mode value is passed to setUserSportMode unchanged; no range is enforced in this class.
     */
    private int sportMode;
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public SetSportModeTask(Context context, int sportMode) {
        this.mContext = context;
        this.sportMode = sportMode;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean isOK = false;
        try{
            // The cast requires an MWMainActivity; any other context throws, and the task reports
            // false.
            MWMainActivity act = (MWMainActivity)mContext;
            MwPref pref = act.getPref();
            if(pref!=null){
                MwUser mu = new MwUser(pref);
                MwBase.RetVal rv = mu.setUserSportMode(sportMode);
                if (rv.isOK()) {
                    isOK = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(callback != null) {
            // A callback registered after the task has finished is never called.
            callback.onFinish(result);
        }
    }
}
