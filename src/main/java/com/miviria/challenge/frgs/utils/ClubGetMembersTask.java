/*
 * Loads a club's members by id off the UI thread and parses them into a list of MwUserInfo. It
 * then returns the list with a success flag to the optional callback on the UI thread. The context
 * must be MWMainActivity.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.datas.ClubMember;
import com.miviria.challenge.datas.MwUserInfo;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class ClubGetMembersTask extends AsyncTask<Void, Void, Boolean>  {

   public interface TaskCallback {
        void onFinish(boolean ok, ArrayList<MwUserInfo> members);
    }

    private Context mContext = null;
    private String targetId = null;
    private TaskCallback taskCallback = null;
    /**
     * Stays null unless the server replies OK. If parsing throws after ret was set, the callback
     * gets ok=true with a null list.
     */
    private ArrayList<MwUserInfo> members = null;

    public ClubGetMembersTask(Context context, String id) {
        mContext = context;
        targetId = id;
    }

    public void setTaskCallback(TaskCallback callback) {
        taskCallback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {

        Boolean ret = false;

        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref != null) {
                MwClub mw = new MwClub(pref);
                // The id given to the constructor is sent unchanged; an id the server rejects
                // simply produces a reply that is not OK, and so false.
                MwBase.RetVal ret_val = mw.getClubMembers(targetId);
                if (ret_val.isOK()) {
                    ret = true;
                    members = ClubMember.getInstances(ret_val.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (taskCallback != null) {
            taskCallback.onFinish(result, members);
        }
    }
}
