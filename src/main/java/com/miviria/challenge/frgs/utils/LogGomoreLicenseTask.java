/*
 * Sends the device id and secret key held in a GomoreInfo to the server through
 * MwUser.logGomoreLicense. doInBackground reaches preferences via MWMainActivity, and
 * onPostExecute passes the outcome to an optional TaskCallback on the UI thread. The flag is true
 * only when the server reply is OK.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.GomoreInfo;
import com.miviria.challenge.utils.prefs.MwPref;

public class LogGomoreLicenseTask extends AsyncTask<Void, Void, Boolean>{
    private static final String TAG = "LogGomoreLicenseTask";
    private Context mContext;
    private GomoreInfo gomoreInfo;
    private TaskCallback callback = null;

    public LogGomoreLicenseTask( Context context, GomoreInfo info ){
        this.mContext = context;
        this.gomoreInfo = info;
    }

    public void setupTaskCallback( TaskCallback cb ){
        this.callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // False when preferences are missing, the device id is null, the reply is not OK or any
        // exception is caught, including a null gomoreInfo.
        Boolean ret = false;
        try{
            MWMainActivity activity = (MWMainActivity)mContext;
            MwPref pref = activity.getPref();
            if( pref != null ){
                MwUser user = new MwUser(pref);
                // A null device id skips the request and only logs an error; the secret key is
                // sent without its own null check.
                if( gomoreInfo.getDeviceId() != null ){
                    MwBase.RetVal retVal = user.logGomoreLicense( gomoreInfo.getDeviceId(), gomoreInfo.getSecretKey() );
                    ret = false;
                    if( retVal.isOK() ){
                        ret = true;
                    }
                }else{
                    Log.e(TAG, "logGomoreLicense deviceId null!");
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

    public interface TaskCallback{
        void onFinish(boolean ret);
    }
}
