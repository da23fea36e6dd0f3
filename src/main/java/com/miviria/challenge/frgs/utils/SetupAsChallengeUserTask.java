/*
 * Asks the server, through MwLogin.setupCtUser, to set up the current user, on a background
 * thread, using the preferences of the hosting MWMainActivity. The success flag is computed, but
 * onPostExecute only calls super, so the caller is never told the outcome.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwLogin;
import com.miviria.challenge.utils.prefs.MwPref;

public class SetupAsChallengeUserTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;

    public SetupAsChallengeUserTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean retVal = Boolean.FALSE;
        try {
            // A failed cast or any exception from the call is caught below and yields false.
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            if (pref == null) return retVal;

            MwLogin mwlogin = new MwLogin(pref);
            MwBase.RetVal ret = mwlogin.setupCtUser();
            // Only an OK server result counts as success; every other path keeps FALSE.
            if (ret.isOK()) {
                retVal = Boolean.TRUE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
