/*
 * Asks MwUser for the firmware version data available for download and hands the parsed JSON
 * object to a callback, leaving all key lookups to the caller.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONObject;

public class GetDownloadFwVersionTask extends AsyncTask<Void, Void, JSONObject> {

    public interface TaskCallback {
        public void onFinish(JSONObject obj);
    }

    private Context context;
    private TaskCallback callback = null;

    public GetDownloadFwVersionTask(Context context){
        super();
        this.context = context;
    }

    public void setTaskCallback(TaskCallback refresh){
        callback = refresh;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        // Stays null when the context gives no pref, when the request fails, or when the body is
        // not a JSON object; any exception is printed and swallowed.
        JSONObject obj = null;
        try {
            MwPref mwPref = ((MWMainActivity)context).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal rv = mwUser.getDownloadFwVersion();
                if (rv.isOK()) {
                    obj = new JSONObject(rv.ret_str);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    @Override
    protected void onPostExecute(JSONObject obj) {
        super.onPostExecute(obj);
        // A null object suppresses the callback, so the caller hears nothing about failures.
        if (callback != null && obj != null) {
            callback.onFinish(obj);
        }
    }
}
