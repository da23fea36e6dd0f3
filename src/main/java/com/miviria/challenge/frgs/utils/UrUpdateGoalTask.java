/*
 * Saves a user goal through the user API in the background. Only when the server reports success
 * does it broadcast "update_goal_finish" from the UI thread so listeners can reload. The Context
 * must be an MWMainActivity for the preferences lookup, and it is also the broadcast sender.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.utils.prefs.MwPref;

public class UrUpdateGoalTask extends AsyncTask<Void, Void, Boolean> {
    
    UserProfile.Goal _goal;
    private final Context   _cxt;
    
    public UrUpdateGoalTask(Context context, UserProfile.Goal goal) {
        super();
        _cxt = context;
        _goal = goal;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try {
            MWMainActivity cls_act = (MWMainActivity)_cxt;
            MwPref pref = cls_act.getPref();
            
            MwUser api = new MwUser(pref);

            MwBase.RetVal retv = api.setUserGoal(_goal);
            if (retv.isOK()) {
                ret = true;
            }
        } catch (Exception e) {
            // A failed call or any exception leaves ret false, so no broadcast is sent and the
            // caller gets no other signal.
            Log.e("EA_DEMO", "Error fetching product list", e);
        }
        
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            Intent intent = new Intent();
            intent.setAction("update_goal_finish");
            _cxt.sendBroadcast(intent);
        }
        super.onPostExecute(result);
    }
}
