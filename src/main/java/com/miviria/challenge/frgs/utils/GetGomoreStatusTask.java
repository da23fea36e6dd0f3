/*
 * Fetches the user's Gomore status for the stored sport mode in the background, then reports a
 * success flag and the parsed GomoreStatus to a callback on the UI thread. The sport type string
 * sent to the service is derived from that mode, and the parsed status is held in a field until
 * onPostExecute.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.GomoreStatus;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetGomoreStatusTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "GetGomoreStatusTask";

    private Context mContext;
    private TaskCallback callback = null;
    /**
     * Null unless the reply is OK, and passed to the callback as null in that case.
     */
    private GomoreStatus gomoreStatus;

    public GetGomoreStatusTask(final Context context) {
        this.mContext = context;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean retVal = false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                String sport_type;
                // Mode 1 maps to "cycle". Every other value, including 0 or any unknown mode, maps
                // to "run".
                if (mwPref.getUserSportMode() == 1) {
                    sport_type = "cycle";
                } else {
                    sport_type = "run";
                }
                // The sport type is the only parameter, so switching the stored mode changes which
                // status the service returns.
                MwBase.RetVal ret = mwUser.getGomoreStatusNew(sport_type);
                if (ret.isOK()) {
                    retVal = true;
                    gomoreStatus = GomoreStatus.getInstance(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (callback != null) {
            // With no callback set, the result is dropped.
            callback.onFinish(aBoolean, gomoreStatus);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isSuccess, GomoreStatus gomoreStatus);
    }
}
