/*
 * Loads the notification settings of a club through MwClub on a background thread and passes them,
 * with a success flag, to an optional callback on the UI thread. A null clubId is forwarded
 * unchanged to getNotifySetting, and the settings field stays null unless the server reports OK.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.datas.ClubNotification;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.List;

public class NotifySettingGetTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "NotifySettingGetTask";
    private Context mContext;

    private TaskCallback callback = null;
    private List<ClubNotification> settings;
    private String clubId;

    public interface TaskCallback {
        void onFinish(boolean success, List<ClubNotification> settings);
    }

    public void setTaskCallback(TaskCallback callback){
        this.callback = callback;
    }

    public NotifySettingGetTask(Context ctx, String clubId){
        this.mContext = ctx;
        this.clubId = clubId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        // No try/catch surrounds this work, so an exception here propagates out of doInBackground
        // instead of becoming false. That includes a ClassCastException when the context is not an
        // MWMainActivity.
        MWMainActivity mainActivity = (MWMainActivity) mContext;
        MwPref pref = mainActivity.getPref();
        if (pref != null) {
            MwClub club = new MwClub(pref);
            MwBase.RetVal rVal;
            // Both branches pass clubId as it stands, so a null id reaches getNotifySetting as
            // null.
            if(clubId != null)
                rVal = club.getNotifySetting(clubId);
            else
                rVal = club.getNotifySetting(null);

            if (rVal.isOK()) {
                ret = true;
                settings = ClubNotification.getInstances(rVal.ret_str);
            }
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // settings is null whenever aBoolean is false.
        if(callback != null)
            callback.onFinish(aBoolean, settings);
    }
}
