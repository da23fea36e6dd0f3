/*
 * Sends club invitations, for the invite ids held on the Group, to that Group's club off the UI
 * thread. It reports success through the public delegate field. The context must be
 * MWMainActivity.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.utils.prefs.MwPref;

public class ClubInviteTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean ok);
    }

    private static final String TAG = ClubStatusUpdateTask.class.getSimpleName();
    private static final Boolean DEBUG = Boolean.TRUE;

    private Context mContext = null;
    private Group mGroup = null;
    /**
     * Must be assigned before execute(); nothing else reads the result.
     */
    public TaskCallback delegate = null;

    public ClubInviteTask(Context context, Group group) {
        mContext = context;
        mGroup = group;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwClub mw = new MwClub(pref);
                // Both ids are read from the Group on the worker thread when the task runs, not
                // when it is built.
                MwBase.RetVal ret_val = mw.clubInvite(mGroup.getClub_id(), mGroup.getInvite_ids());

                if (ret_val.isOK()) {
                    ret = true;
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
        if (delegate != null) {
            delegate.onFinish(result);
        }
    }
}
