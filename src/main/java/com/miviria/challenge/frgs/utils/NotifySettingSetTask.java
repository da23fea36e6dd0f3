/*
 * Sends one on/off change for a club notification type through MwClub and reports the outcome to
 * an optional callback with a status flag. The notification type is sent as its decimal string and
 * the switch as "0" or "1". A null clubId is passed through unchanged.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.utils.prefs.MwPref;

public class NotifySettingSetTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Maps inversely onto the request: true is sent as "0" and false as "1". The callback receives
     * the negated value.
     */
    private boolean switchStatus;
    private Context mContext;

    private TaskCallback callback = null;
    private String clubId;
    private int notificationType;

    public interface TaskCallback{
        void onFinish(boolean success, boolean status);
    }

    public void setTaskCallback(TaskCallback callback){
        this.callback = callback;
    }

    public NotifySettingSetTask(Context ctx, String clubId, int notificationType, boolean switchStatus){
        this.mContext = ctx;
        this.clubId = clubId;
        this.notificationType = notificationType;
        this.switchStatus = switchStatus;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;
        try {
            MWMainActivity mainActivity = (MWMainActivity) mContext;
            MwPref mwPref = mainActivity.getPref();
            if (mwPref != null) {
                MwClub club = new MwClub(mwPref);
                MwBase.RetVal rVal;
                // Example: notificationType 3 with switchStatus true sends ("3", "0"); with
                // switchStatus false it sends ("3", "1").
                if(clubId != null)
                    rVal = club.setNotifySetting(clubId, String.valueOf(notificationType), switchStatus ? "0" : "1");
                else
                    rVal = club.setNotifySetting(null, String.valueOf(notificationType), switchStatus ? "0" : "1");

                if (rVal.isOK()) {
                    ret = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(callback != null)
            callback.onFinish(result, !switchStatus);
    }
}
