/*
 * Looks up a friend by numeric id in the background and passes only the friend's "name" field to a
 * callback. The callback is a public field that callers assign directly, with no setter. It is
 * read in onPostExecute on the UI thread.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwFriend;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONObject;

public class GetFriendInfoForMsgTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private long targetId;
    public TaskCallback callback = null;

    public GetFriendInfoForMsgTask(final Context context, final long targetId) {
        this.context = context;
        this.targetId = targetId;
    }

    @Override
    protected String doInBackground(final Void... params) {
        // Stays null when preferences are missing, the reply is not OK, or anything throws, so the
        // callback then receives a null name.
        String retData = null;
        try {
            MwPref mwPref = ((MWMainActivity) context).getPref();
            if (mwPref != null) {
                MwFriend mwFriend = new MwFriend(mwPref);
                MwBase.RetVal ret = mwFriend.getFriendInfo(String.valueOf(targetId));
                if (ret.isOK()) {
                    JSONObject object = new JSONObject(ret.ret_str);
                    // optString does not throw when the key is absent. It returns a default value
                    // instead.
                    retData = object.optString("name");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retData;
    }

    @Override
    protected void onPostExecute(final String s) {
        super.onPostExecute(s);
        if (this.callback != null) {
            // The second argument is always the literal "1", whatever the reply held.
            callback.onFinish(s, "1");
        }
    }

    public interface TaskCallback {
        void onFinish(final String friendName, final String msgAllow);
    }
}
