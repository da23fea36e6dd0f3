/*
 * Sends a registration id to the server through MwUser.syncRegistrationId on a background thread
 * and only logs the reply. Unlike the sibling tasks, nothing here catches exceptions, so a failed
 * cast or request propagates out of doInBackground. No result is returned to the caller.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

public class SyncRegistrationIdTask extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private String mRegistrationId = "";
    private static final String TAG = SyncRegistrationIdTask.class.getSimpleName();

    public SyncRegistrationIdTask(Context context, String registrationId) {
        mContext = context;
        mRegistrationId = registrationId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        MWMainActivity activity = (MWMainActivity) mContext;
        MwPref pref = activity.getPref();
        if (pref == null) return null;

        MwUser mwuser = new MwUser(pref);
        MwBase.RetVal ret = mwuser.syncRegistrationId(mRegistrationId);
        // Both lines are logged at error level whatever the outcome, and the second prints the raw
        // response body.
        Log.e(TAG, "syncRegistrationId sent");
        Log.e(TAG, "syncRegistrationId result: " + ret.ret_str);
        return null;
    }
}
