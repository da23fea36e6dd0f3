package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finishes an online check-in for a signup on a background thread by sending the signup id and
 * verification code. It then reports success and an error message to an optional callback on the
 * UI thread. When the server rejects the call, its response body is read for a verify_error_msg
 * field. That text is what the callback receives, which lets the screen show the server's reason.
 */
public class SetOnlineCheckinFinishTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        void onFinish(boolean result, String errMsg);
    }

    private Context mContext;
    private long signupId;
    private String verify_code;
    /**
     * This starts empty and changes only when a failed response carries a non-null
     * verify_error_msg, so the callback never receives null from this default.
     */
    private String verify_error_msg = "";
    private TaskCallback callback = null;

    public SetOnlineCheckinFinishTask(Context context, long signupId, String verify_code) {
        this.mContext = context;
        this.signupId = signupId;
        this.verify_code = verify_code;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean success = false;
        try{
            MWMainActivity act = (MWMainActivity)mContext;
            MwPref pref = act.getPref();
            if(pref!=null){
                MwUser mu = new MwUser(pref);
                MwBase.RetVal rv;
                // The signup id and verification code are forwarded unchanged; no format check
                // happens here.
                rv = mu.setOnlineCheckinFinish(signupId, verify_code);
                if(rv.isOK()){
                    success = true;
                } else {
                    //handle error message
                    String retStr = rv.ret_str;
                    // For example, a failed call whose body is {"verify_error_msg":"X"} gives the
                    // callback (false, "X"). A failed call with a non-JSON body gives (false, "").
                    try {
                        JSONObject jsonObject = new JSONObject(retStr);
                        if(!jsonObject.isNull("verify_error_msg")) {
                            verify_error_msg = jsonObject.getString("verify_error_msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            // An exception from the cast or the request leaves success false and the message
            // empty.
            e.printStackTrace();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(callback != null) {
            // The callback runs only if it was registered before this point.
            callback.onFinish(result, verify_error_msg);
        }
    }

}
