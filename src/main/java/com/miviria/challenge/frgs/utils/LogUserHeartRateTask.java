/*
 * Sends one heart-rate value to the server through MwUser.logUserHeartRate and reports success as
 * a boolean to an optional callback on the UI thread. The value is passed on unchanged, with no
 * range check.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

public class LogUserHeartRateTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private int heartRate;
    private TaskCallback callback = null;
    public interface TaskCallback {
        void onFinish(boolean result);
    }

    public void setTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    public LogUserHeartRateTask(Context context,int _heartRate){
        this.mContext = context;
        this.heartRate = _heartRate;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Stays false when preferences are missing, the reply is not OK or an exception is caught,
        // including when the context is not an MWMainActivity.
        Boolean ret = false;
        try{
            MWMainActivity activity = (MWMainActivity)mContext;
            MwPref pref = activity.getPref();
            if( pref != null ){
                MwUser user = new MwUser(pref);

                MwBase.RetVal retVal = user.logUserHeartRate( heartRate );
                if( retVal.isOK() ){
                    ret = true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(callback != null) callback.onFinish(aBoolean);
    }
}
