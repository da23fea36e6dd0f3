/*
 * Searches friends by name from a given offset in the background, parses the reply into Friend
 * objects and passes the list to an optional callback on the UI thread. The callback gets null
 * when the reply is not OK or an exception occurs. The Boolean result is not passed on, so a null
 * list is the only sign of failure.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwFriend;
import com.miviria.challenge.datas.Friend;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class SearchFriendSimpleTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String mName;
    private int mOffset;
    /**
     * Written only after a successful reply, then read in onPostExecute. It stays null otherwise.
     */
    ArrayList<Friend> friends = null;

    public interface TaskCallback {
        void onFinish(ArrayList<Friend> friends);
    }

    private TaskCallback callback = null;
    public SearchFriendSimpleTask(Context context, String name, int offset) {
        mContext = context;
        mName = name;
        mOffset = offset;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;

        try {
            MWMainActivity parent_mw = (MWMainActivity) mContext;
            MwPref pref = parent_mw.getPref();

            MwFriend mwFriend = new MwFriend(pref);

            // Sends the name and mOffset with a fixed third argument of 50 on every search. The
            // caller picks the offset for each request.
            MwBase.RetVal ret_val = mwFriend.searchFriendSimple(mName, mOffset, 50);
            if (ret_val.isOK()) {
                ret = true;

                // If parsing throws, ret is already true but friends stays null, and the callback
                // still receives null.
                friends = Friend.getInstances(ret_val.ret_str, null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The callback is called on both success and failure. Callers must tell the two apart by
        // checking for a null list.
        if (callback != null) {
            callback.onFinish(friends);
        }
    }
}
