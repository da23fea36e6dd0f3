/*
 * Follows or unfollows the owner of a TrainingRecord on the server and, on success, sets that
 * owner's is_followed flag to match. The followStatus given to the constructor chooses the call in
 * doInBackground. onPostExecute applies the local change on the main thread and only then notifies
 * the callback.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwFriend;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.prefs.MwPref;

public class FollowFriendTask extends AsyncTask<Void, Void, Boolean> {
    private TaskCallback callback = null;
    Context mContext;
    TrainingRecord trainingRecord;
    /**
     * true means follow and false means unfollow; the Boolean constructor argument is unboxed into
     * it, so it must not be null.
     */
    boolean followStatus = false;

    public interface TaskCallback {

        void onFinish(boolean isSuccess);
    }

    public FollowFriendTask(Context context, TrainingRecord trainingRecord, Boolean followStatus) {
        this.mContext = context;
        this.trainingRecord = trainingRecord;
        this.followStatus = followStatus;
    }

    public void setTaskCallback(TaskCallback aCallback) {
        callback = aCallback;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        boolean result = false;

        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            if (pref != null) {
                final MwFriend mwFried = new MwFriend(pref);
                MwBase.RetVal val;
                if (followStatus)
                {
                    // The owner's numeric id is sent as a string.
                    val = mwFried.followFriend(String.valueOf(trainingRecord._owner.id));
                }
                else {
                    val = mwFried.unfollowFriend(String.valueOf(trainingRecord._owner.id));
                }

                if (val.isOK()) {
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

        // On failure the record is left unchanged and the callback is not called, so onFinish only
        // ever receives true.
        if (result)
        {
            trainingRecord._owner.is_followed = followStatus;
            if (callback != null) {
                callback.onFinish(result);
            }
        }

    }


}
