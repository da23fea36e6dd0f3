/*
 * Runs one club membership action (applying to join, leaving, or removing a member) off the main
 * thread and reports the outcome to a delegate. The constructor fixes the club, the action and the
 * member id used for removals. doInBackground builds an MwClub client from the hosting
 * MWMainActivity's preferences, calls the endpoint that matches the action and turns RetVal.isOK()
 * into a boolean. onPostExecute then hands the action and that boolean to the delegate on the main
 * thread, so setDelegate has to be called before execute for the result to arrive.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.utils.prefs.MwPref;

public class ClubStatusUpdateTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = ClubStatusUpdateTask.class.getSimpleName();
    private final static Boolean DEBUG = true;

    public interface TaskDelegate {
        /**
         * Receives the action that was attempted and whether the server accepted it; false also
         * covers any exception thrown during the call.
         */
        void onFinish(ClubStatus status, boolean success);
    }

    private TaskDelegate delegate = null;
    public enum ClubStatus{CLUB_JOIN, CLUB_LEAVE, CLUB_KICK}

    private String clubId, kickId;
    private ClubStatus mStatus;
    private boolean clubStatus;
    private Context mContext;
    private Button buttonStatus;

    /**
     * context must be an MWMainActivity, because doInBackground casts it to reach getPref; kickId_
     * is read only for CLUB_KICK.
     */
    public ClubStatusUpdateTask(Context context, String clubId_, ClubStatus status, String kickId_)
    {
        mContext = context;
        clubId = clubId_;
        mStatus = status;
        kickId = kickId_;
    }

    public void setDelegate(TaskDelegate d) {
        delegate = d;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        boolean result = false;
        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            final MwClub clubApi = new MwClub(pref);
            MwBase.RetVal val = null;
            switch (mStatus)
            {
                case CLUB_JOIN:
                    val = clubApi.sendClubApply(clubId);
                    break;

                case CLUB_LEAVE:
                    val = clubApi.leaveClub(clubId);
                    break;

                case CLUB_KICK:
                    val = clubApi.clubKickMember(clubId, kickId);
                    break;
            }

            // Any exception, including one thrown here, is caught below, so the task reports false
            // instead of crashing.
            if (val.isOK())
            {
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (DEBUG) Log.d(TAG, "mStatus: " + mStatus + ", onPostExecute: " + result);

        if (delegate != null) delegate.onFinish(mStatus, result);
    }

}
