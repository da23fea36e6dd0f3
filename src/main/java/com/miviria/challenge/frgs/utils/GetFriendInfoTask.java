/*
 * Loads one friend's details by uid in the background, then reports a success flag and the parsed
 * Friend to a callback on the UI thread. The friend field is written in doInBackground and read in
 * onPostExecute, which AsyncTask runs after doInBackground completes.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwFriend;
import com.miviria.challenge.datas.Friend;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetFriendInfoTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private String friendUid;
    private TaskCallback callback = null;
    /**
     * Assigned only when the service reply is OK. Otherwise it stays null and is passed to the
     * callback as null.
     */
    private Friend friend;

    public GetFriendInfoTask(final Context context, final String friendUid) {
        this.mContext = context;
        this.friendUid = friendUid;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean retVal = false;
        try {
            // If the context is not an MWMainActivity, the cast throws and the catch leaves the
            // result false.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwFriend mwFriend = new MwFriend(mwPref);
                MwBase.RetVal ret = mwFriend.getFriendInfo(friendUid);
                if (ret.isOK()) {
                    retVal = true;
                    friend = Friend.newInstance(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The callback is optional. With none set, the result is dropped.
        if (callback != null) {
            callback.onFinish(aBoolean, friend);
        }
    }

    public interface TaskCallback {
        void onFinish(final boolean isSuccess, final Friend friend);
    }
}
