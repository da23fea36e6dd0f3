/*
 * Asks the server through MwUser whether the user's phone is verified, then hands the verification
 * state and phone number to an optional callback on the UI thread. The two result fields start as
 * 0 and an empty string and are replaced only by non-null JSON values. Callers therefore receive
 * those defaults when the call fails or a key is missing.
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

public class PhoneVerifyTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback{
        void onFinish(boolean success, int verifyState, String verifyPhone);
    }


    private TaskCallback callback = null;
    private String phoneNumber = "";
    /**
     * Holds the server's isVerify integer; it stays 0 when the key is absent or null.
     */
    private int verifyState = 0;
    private Context mContext;

    public void setTaskCallback(TaskCallback mTaskCallback){
        this.callback = mTaskCallback;
    }

    public PhoneVerifyTask(Context context){
        this.mContext = context;
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean ret = false;
        try {
            MWMainActivity mainActivity = (MWMainActivity) mContext;
            MwPref mwPref = mainActivity.getPref();

            if (mwPref != null) {
                MwUser user = new MwUser(mwPref);
                MwBase.RetVal rVal = user.checkPhoneVerify();
                if (rVal.isOK()) {
                    // Success is decided by the HTTP-level result before parsing. Because JSON
                    // errors are caught inside, a malformed body still reports true with the
                    // default state and phone.
                    ret = true;
                    try{
                        JSONObject jsonObject = new JSONObject(rVal.ret_str);
                        // isNull is true both for a missing key and for an explicit JSON null, so
                        // both cases keep the default. getInt also accepts a numeric string such
                        // as "1".
                        if(!jsonObject.isNull("isVerify"))
                            verifyState = jsonObject.getInt("isVerify");

                        if(!jsonObject.isNull("phone"))
                            phoneNumber = jsonObject.getString("phone");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        super.onPostExecute(bool);
        if(this.callback != null)
            this.callback.onFinish(bool, verifyState, phoneNumber);
    }
}
