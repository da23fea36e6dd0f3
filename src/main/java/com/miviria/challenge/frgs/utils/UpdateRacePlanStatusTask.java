/*
 * Adds a race plan entry or removes one, chosen by isAddPlan, for the given race id and item id,
 * then reports success to an optional callback on the main thread. The server call returns an
 * ErrorType, and only OK counts as success; a null pref, any other error type or any exception
 * gives false. The context must be an MWMainActivity.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.utils.prefs.MwPref;

public class UpdateRacePlanStatusTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        void onFinish(boolean result);
    }

    private Context mContext;
    private boolean isAddPlan;
    private String raceId;
    private String itemId;
    private String comments;
    /**
     * Null by default; without it, the outcome is simply dropped.
     */
    private UpdateRacePlanStatusTask.TaskCallback callback = null;

    public void setTaskCallback(UpdateRacePlanStatusTask.TaskCallback callback) {
        this.callback = callback;
    }

    public UpdateRacePlanStatusTask(Context context, boolean isAddPlan, String raceId, String itemId, String comments) {
        mContext = context;
        this.isAddPlan = isAddPlan;
        this.raceId = raceId;
        this.itemId = itemId;
        this.comments = comments;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwRace mwRace = new MwRace(pref);
                // The comments are sent only on the add path; removal uses just the race id and
                // the item id.
                MwBase.ErrorType errType = (isAddPlan) ? mwRace.addRacePlanNew(raceId, itemId, comments) : mwRace.removeRacePlan(raceId, itemId);
                // Compared by identity against the enum constant OK, so every other error type
                // ends as false.
                if (errType == MwBase.ErrorType.OK) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
