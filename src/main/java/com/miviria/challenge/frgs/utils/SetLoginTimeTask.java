/*
 * Reports the user's login time to the server on a background thread, with no result or callback
 * for the caller.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

public class SetLoginTimeTask extends AsyncTask<Void, Void, Void> {

    public static final String TAG = "SetLoginTimeTask";
    private Context mContext;

    public SetLoginTimeTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        MWMainActivity act = (MWMainActivity) mContext;
        MwPref pref = act.getPref();
        // Without preferences no request is made.
        if(pref == null)
            return null;

        MwUser mu = new MwUser(pref);
        // The isOK value is read but not used, so success and failure look the same to callers.
        mu.setLoginTime().isOK();
        return null;
    }
}
