package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwNotify;
import com.miviria.challenge.utils.prefs.MwPref;

/**
 * Marks one notification as viewed on the server by its id, on a background thread and without
 * passing any result back. It uses a raw AsyncTask with Object parameters, and the returned value
 * is always null.
 */
public class SetNotificationViewedTask extends AsyncTask {

    Context context;
    String notificationId;

    public SetNotificationViewedTask(Context context, String notificationId) {
        this.context = context;
        this.notificationId = notificationId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try{
            MWMainActivity act = (MWMainActivity)this.context;
            MwPref pref = act.getPref();
            // The preferences from the activity go straight to MwNotify here.
            MwNotify mu = new MwNotify(pref);
            mu.setNotifyViewed(this.notificationId);
        } catch (Exception e) {
            // Any exception from the cast or the request is logged under this tag and message,
            // then swallowed.
            Log.e("EA_DEMO", "Error fetching product list", e);
        }
        return null;
    }
}
