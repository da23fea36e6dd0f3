/*
 * Fetches a club's details for the given Group off the UI thread and parses them into a ClubInfo.
 * On success it copies the permission, property, child count and the full info into that same
 * Group, then passes the Group to the callback. The Group is changed in place, so anyone else
 * holding it sees the update.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.datas.ClubInfo;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.utils.prefs.MwPref;

public class ClubGetInfoTaskNew extends AsyncTask<Void, Void, ClubInfo>{
    private final static String TAG = ClubGetInfoTaskNew.class.getSimpleName();

    public interface TaskCallback {
        void onFinish(Group group);
    }


    private Context mContext = null;
    private Group mGroup = null;
    /**
     * A public field; it must be set before execute().
     */
    public TaskCallback callback = null;

    public ClubGetInfoTaskNew(Context context, Group group) {
        mContext = context;
        mGroup = group;
    }

    @Override
    protected ClubInfo doInBackground(Void... params) {
        ClubInfo club_info = null;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwClub mw = new MwClub(pref);
                MwBase.RetVal ret_val = mw.getClubInfo(mGroup.getClub_id());
                if (ret_val.isOK()) {
                    // A null parse result is treated like a failed request.
                    club_info = ClubInfo.getInstancesNew(ret_val.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return club_info;
    }


    @Override
    protected void onPostExecute(ClubInfo userInfo) {
        super.onPostExecute(userInfo);

        // The callback fires only on success. On failure or an exception nothing is called, so the
        // caller gets no signal.
        if (userInfo != null) {
            mGroup.setClub_permission(userInfo.getClubPermission());
            mGroup.setClub_property(userInfo.getClubAttribute());
            mGroup.setChild_number(userInfo.getClubChildNumber());
            mGroup.setClubInfo(userInfo);
            if (callback != null) {
                callback.onFinish(mGroup);
            }
        }
    }
}
