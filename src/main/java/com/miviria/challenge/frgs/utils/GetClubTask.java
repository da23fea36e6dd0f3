/*
 * Loads one club by id through MwClub in the background, parses its club_info object into a Group,
 * and hands the success flag and group to an optional callback on the UI thread.
 */
package com.miviria.challenge.frgs.utils;

import android.os.AsyncTask;

import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetClubTask extends AsyncTask<Void, Void, Boolean> {
    private Group mGroup;
    private MwPref pref;
    private String clubId;
    /**
     * Null by default; onPostExecute skips the call when no callback is set, so set it before the
     * task finishes.
     */
    private TaskCallback callback = null;
    public GetClubTask(MwPref  mwPref,String cId){
        super();
        pref = mwPref;
        clubId = cId;
    }

    public interface TaskCallback{
        public void onFinish(boolean success , Group mgroup);
    }


    public void setupTaskCallback(TaskCallback refresh){
        callback = refresh;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;
        MwClub myClub = new MwClub(pref);
        MwBase.RetVal rv = myClub.getClub(clubId);
        if (rv.isOK()) {
            // Success means the server answered OK and the club info parsed; a parse error reports
            // false with a null group.
            ret = true;
            try {
                JSONObject object = new JSONObject(rv.ret_str);
                JSONObject club_info = object.getJSONObject("club_info");
                // mGroup is written on the background thread and read in onPostExecute. It stays
                // null when the request fails or the JSON cannot be read, so callers should check
                // the group as well as the flag.
                mGroup = Group.newInstance(club_info);
            } catch (JSONException je) {
                je.printStackTrace();
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);
        if(callback != null){
            callback.onFinish(ret,mGroup);
        }
    }



}
