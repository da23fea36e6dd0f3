/*
 * Loads the currently active online races in the background and passes a success flag and the
 * parsed list to an optional callback. doInBackground uses preferences from the hosting
 * MWMainActivity to call MwRace.getActiveOnlineRace and turns the reply string into OnlineRace
 * objects. onPostExecute delivers both values on the main thread.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.OnlineRace;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetActiveOnlineRaceTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean isSuccess, ArrayList<OnlineRace> onlineRaces);
    }

    private TaskCallback callback = null;
    /**
     * Written on the worker thread and read in onPostExecute; stays null unless the reply was OK.
     */
    private ArrayList<OnlineRace> onlineRaces;
    private Context mContext;

    public GetActiveOnlineRaceTask(Context context) {
        this.mContext = context;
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
                final MwRace mwRace = new MwRace(pref);
                MwBase.RetVal val = mwRace.getActiveOnlineRace();
                if (val.isOK()) {
                    // result is set before getInstances runs, so an exception while parsing still
                    // returns true, with onlineRaces left null.
                    result = true;
                    onlineRaces = OnlineRace.getInstances(val.ret_str);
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
            // onlineRaces is null whenever the request failed or pref was null.
            callback.onFinish(result, onlineRaces);
        }
    }


}
