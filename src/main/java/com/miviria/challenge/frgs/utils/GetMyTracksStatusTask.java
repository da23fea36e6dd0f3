/*
 * Checks a track status flag for the current user through MwUser.getMwTrackStatus on a background
 * thread and reports the answer as one boolean to a callback on the UI thread. doInBackground
 * reads the "enable" field of the JSON reply, and onPostExecute forwards the result.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMyTracksStatusTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;

    public GetMyTracksStatusTask(Context context) {
        mContext = context;
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    public interface TaskCallback {
        void onFinish(boolean load);
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // load means the reply's flag was on, not merely that the request succeeded. A missing
        // preference, a non-OK reply, a parse error or any exception all give false.
        boolean load = false;

        try{
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref!=null) {
                MwUser mw = new MwUser(pref);
                MwBase.RetVal retVal = mw.getMwTrackStatus();
                if (retVal.isOK()) {
                    try {
                        JSONObject jsonObject = new JSONObject(retVal.ret_str);
                        // Only the exact value 1 counts: "enable":0 or "enable":2 gives false, and
                        // a missing or null key gives false without calling getInt.
                        if (!jsonObject.isNull("enable") &&
                                jsonObject.getInt("enable") == 1) {
                            load = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return load;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if(callback!=null)
            callback.onFinish(result);
    }

}
