/*
 * Loads the user's activity materials on a background thread and delivers them to an optional
 * callback on the UI thread. doInBackground reads the preferences from the MWMainActivity context,
 * calls the user API and parses the reply into the activityMaterials field, which onPostExecute
 * hands over together with the success flag.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.ActivityMaterial;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetUserActivityMaterialTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private TaskCallback callback = null;
    private ArrayList<ActivityMaterial> activityMaterials;

    public GetUserActivityMaterialTask(Context act) {
        mContext = act;
    }

    public void setupTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean success = false;
        try {
            // A context that is not an MWMainActivity makes the cast throw; the catch turns that
            // into a false result.
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref == null) return success;

            MwUser user = new MwUser(pref);
            MwBase.RetVal retval = user.getActivityMaterial();
            if (retval.isOK()) {
                // success is set before parsing, so an exception thrown by getInstances still
                // returns true with activityMaterials left unset.
                success = true;
                this.activityMaterials = ActivityMaterial.getInstances(retval.ret_str);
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
            // activityMaterials is null whenever no successful parse happened.
            callback.getMaterial(aBoolean, activityMaterials);
        }
    }

    public interface TaskCallback {
        void getMaterial(boolean isSuccessful, ArrayList<ActivityMaterial> materials);
    }
}
