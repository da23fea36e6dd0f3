/*
 * Sends a phone number to the server for verification on a background thread and reports the
 * outcome to an optional callback on the UI thread. doInBackground takes the preferences from the
 * hosting MWMainActivity, builds an MwUser and calls setVerifyPhone. On failure it reads an error
 * message out of the JSON response into debugMsg, and onPostExecute passes that message to the
 * callback along with the success flag.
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

public class SetVerifyPhoneTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String phoneNumber = "";
    private TaskCallback callback = null;
    /**
     * Stays empty on success, when the failure body is not JSON, or when it has no usable error
     * key, so callers may receive "" as the message.
     */
    private String debugMsg = "";

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public interface TaskCallback {
        void onFinish(boolean isOk, String msg);
    }

    public SetVerifyPhoneTask(Context context, String phoneNumber) {
        mContext = context;
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean retVal = Boolean.FALSE;
        try {
            // A context that is not an MWMainActivity throws here; the outer catch swallows it and
            // the task reports false.
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            // Without preferences no request is made and the task reports false.
            if (pref == null) return retVal;

            MwUser mwuser = new MwUser(pref);
            MwBase.RetVal ret = mwuser.setVerifyPhone(phoneNumber);
            if (ret.isOK()) {
                retVal = Boolean.TRUE;
            } else {
                // error_msg
                try {
                    JSONObject json = new JSONObject(ret.ret_str);
                    // isNull is true both for a missing key and for a JSON null, and either case
                    // leaves debugMsg empty.
                    if (!json.isNull("phone_verify_error_msg"))
                        debugMsg = json.getString("phone_verify_error_msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null)
            callback.onFinish(result, debugMsg);
    }
}
