/*
 * Fetches a single signup entry by its numeric id in the background and passes it, with a success
 * flag, to an optional callback on the UI thread. doInBackground stores the parsed entry in
 * signupDataCT and onPostExecute reads it.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.SignupDataCT;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetUserSignupInfoTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private TaskCallback callback = null;

    private long signupId;
    /**
     * Stays null until a successful response is parsed.
     */
    private SignupDataCT signupDataCT;


    public GetUserSignupInfoTask(Context act, long sid) {
        mContext = act;
        signupId = sid;
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean success = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            // Missing preferences give the same false result as a failed call.
            if (pref == null) return false;

            MwUser user = new MwUser(pref);
            MwBase.RetVal retval = user.getUserSignupInfo(signupId);
            if (retval.isOK()) {
                // Set before parsing, so an exception from getInstancesSingle still yields true
                // with signupDataCT null.
                success = true;
                signupDataCT = SignupDataCT.getInstancesSingle(retval.ret_str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (callback != null) {
            // signupDataCT can be null even when aBoolean is true.
            callback.onFinish(aBoolean, signupDataCT);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isSuccessful, SignupDataCT signupDataCT);
    }
}
