/*
 * Looks up a club by numeric id and returns its name and member count, as strings, to a callback
 * on the main thread. doInBackground builds a two-element list, name first and count second, which
 * onPostExecute unpacks by position.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetClubInfoForMsgTask extends AsyncTask<Void, Void, ArrayList<String>> {
    private Context context;
    /**
     * A public field assigned by the caller. Its type is the callback interface declared by
     * GetFriendInfoForMsgTask, whose onFinish is called here with two strings.
     */
    public GetFriendInfoForMsgTask.TaskCallback callback = null;
    private long targetId;

    public GetClubInfoForMsgTask(Context context, long targetId) {
        this.context = context;
        this.targetId = targetId;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... voids) {
        ArrayList<String> result = new ArrayList<>();
        try {
            MWMainActivity mainActivity = (MWMainActivity) this.context;
            MwPref mwPref = mainActivity.getPref();
            if (mwPref != null) {
                MwBase.RetVal retVal = new MwClub(mwPref).getClubInfo(String.valueOf(targetId));
                if(retVal.isOK()) {
                    JSONObject jsonObject = new JSONObject(retVal.ret_str);
                    // optString yields an empty string for a missing key rather than throwing, so
                    // a parsed response always adds both entries. A JSON parse failure instead
                    // leaves the list empty.
                    result.add(jsonObject.optString("club_name"));
                    result.add(jsonObject.optString("club_member_num"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<String> result) {
        super.onPostExecute(result);
        // The list stays empty when the request failed
        if (callback != null && result.size() >= 2) {
            callback.onFinish(result.get(0), result.get(1));
        }
    }

    public interface TaskCallback {
        void onFinish(String clubName, String clubMemberNum);
    }
}
