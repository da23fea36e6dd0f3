/*
 * Calls MwLogin.fbLogout in the background using preferences reached through MWMainActivity. It
 * then passes whether the server reported success to an optional callback on the UI thread.
 * Missing preferences, a failed reply or any exception yields false.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwLogin;
import com.miviria.challenge.utils.prefs.MwPref;

public class LogoutTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "LogoutTask";
    private Context mContext;
    private TaskCallback callback = null;

    public interface TaskCallback{
        void onFinish(Boolean result);
    }

    /**
     * The context must be an MWMainActivity; any other context makes the cast in doInBackground
     * throw, which is caught and reported as false.
     */
    public LogoutTask(Context mContext) {
        this.mContext = mContext;
    }

    public void setTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean ret = false;
        try{
            MWMainActivity activity = (MWMainActivity)mContext;
            MwPref pref = activity.getPref();
            if( pref != null ){
                MwLogin mwLogin = new MwLogin(pref);

                MwBase.RetVal retVal = mwLogin.fbLogout();
                if( retVal.isOK()){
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
        if(callback != null)callback.onFinish(aBoolean);
    }
}
