/*
 * Asks the server whether the user's goal still needs setting and, if it does, switches the main
 * activity to the goal edit fragment. There is no callback and no result; doInBackground always
 * returns null. The network call runs in the background, and only the fragment change is posted to
 * the UI thread.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserGoalMsgTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "GetUserGoalMsgTask";

    private Context mContext;

    public GetUserGoalMsgTask(Context act) {
        mContext = act;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Unlike the sibling tasks this cast is outside any try, so a context other than
        // MWMainActivity throws out of doInBackground.
        MwPref pref = ((MWMainActivity) mContext).getPref();
        if (pref == null) return null;

        MwUser user = new MwUser(pref);
        MwBase.RetVal retval = user.getUserGoalMsg();
        if (retval.isOK()) {
            try {
                JSONObject jObj = new JSONObject(retval.ret_str);
                // Expected shape is {"msg": {"needSetting": true, "msg": "..."}}; a missing or
                // null key at either level skips navigation without error.
                if (!jObj.isNull("msg")) {
                    final JSONObject msg = jObj.getJSONObject("msg");
                    if (!msg.isNull("needSetting")) {
                        boolean needSetting = msg.getBoolean("needSetting");
                        if (needSetting) {
                            ((MWMainActivity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The inner "msg" string is read only when the Runnable runs,
                                    // so its JSONException has to be caught here rather than by
                                    // the outer handler.
                                    try {
                                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GOAL_EDIT, false, true, msg.getString("msg"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
