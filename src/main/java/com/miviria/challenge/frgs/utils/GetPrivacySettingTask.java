/*
 * Reads the user's default privacy level from the server in the background and reports it as an
 * int. doInBackground calls MwUser.getPrivacySetting, takes the "default_privacy" field from the
 * JSON reply and parses it as an integer. onPostExecute logs the value and hands it to the
 * callback set through setTaskCallback.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPrivacySettingTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = GetPrivacySettingTask.class.getSimpleName();

    private Context mContext;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(int result);
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    public GetPrivacySettingTask(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected Integer doInBackground(Void ... params){
        // Zero is the fallback on every failure path: no preferences, a non-OK reply, a null or
        // missing key, bad JSON, or a non-numeric value caught by the outer catch. A callback
        // therefore cannot tell a real 0 from a failed read.
        int result = 0;

        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if(pref != null){
                MwUser mwUser = new MwUser(pref);

                MwBase.RetVal rv = mwUser.getPrivacySetting();
                if(rv.isOK()) {

                    try {
                        JSONObject jobjRet = new JSONObject(rv.ret_str);
                        String strKey = "default_privacy";
                        if(!jobjRet.isNull(strKey)) {
                            // The value is read as a string and then parsed, so both
                            // {"default_privacy":"2"} and {"default_privacy":2} yield 2.
                            result = Integer.parseInt(jobjRet.getString(strKey));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = 0;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        Log.d(TAG, "onPostExecute: " + result);
        if(callback != null) callback.onFinish(result);
    }
}
