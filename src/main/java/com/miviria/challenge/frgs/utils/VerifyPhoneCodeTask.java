/*
 * Checks a phone number and verification code with the user API in the background. It hands the
 * outcome, plus any server error text, to an optional callback on the UI thread. The Context must
 * be an MWMainActivity. debugMsg is written in doInBackground and read in onPostExecute, which
 * AsyncTask runs afterwards.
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

public class VerifyPhoneCodeTask extends AsyncTask<Void, Void, Boolean>{

    public interface TaskCallback{
        void onFinish(boolean ret, String message);
    }
    
    
    private Context mContext;
    private String phoneNumber;
    private String verifyCode;
    private TaskCallback callback = null;
    /**
     * Stays empty unless a failed response carries a non-null phone_verify_error_msg, so success
     * always reports an empty message.
     */
    private String debugMsg = "";
    
    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }
    
    public VerifyPhoneCodeTask(Context context, String phone_number, String verify_code) {
        super();
        mContext = context;
        phoneNumber=phone_number;
        verifyCode = verify_code;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        
        try {
            MWMainActivity mw_act = (MWMainActivity)mContext;               
            MwPref pref = mw_act.getPref();
            
            // A null pref skips the request and reports false with an empty message.
            if (pref != null) {
                MwUser api = new MwUser(pref);
                
                MwBase.RetVal result = api.verifyPhoneCode(phoneNumber, verifyCode);
                if (result.isOK()) {
                    ret = true;
                }
                else {
                    try {
                        // The failure body is parsed as JSON; text that cannot be parsed is logged
                        // and leaves the message empty while ret stays false.
                        JSONObject json_obj = new JSONObject(result.ret_str);
                        if (!json_obj.isNull("phone_verify_error_msg")) {
                            debugMsg = json_obj.getString("phone_verify_error_msg");
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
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
        
        // Without a callback, the result is discarded.
        if (callback != null) {
            callback.onFinish(result, debugMsg);
        }
    }
}
