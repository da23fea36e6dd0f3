/*
 * Sends a reply to a club invite or application in the background and, on the UI thread, tells a
 * delegate the result. The delegate is called only on success and gets the status string that was
 * sent. On failure it is not called at all.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.utils.prefs.MwPref;

public class ReplyClubInviteTask extends AsyncTask<Void, Void, Boolean> {
    private final static String TAG                = ClubStatusUpdateTask.class.getSimpleName();
    private final static Boolean DEBUG             = true;

    /**
     * String codes callers pass as reply_status. They are sent unchanged to replyClubInviteOrApply
     * and handed back unchanged to the delegate.
     */
    public final static String REPLY_VERIFY = "1";
    public final static String REPLY_REFUSED= "2";

    private Context mContext;
    private String club_id;
    private String reply_status;
    private String to_uid = null;

    public ReplyClubInviteTask(Context context, String _club_id, String _reply_status, String _to_uid) {
        mContext = context;
        club_id = _club_id;
        reply_status = _reply_status;
        to_uid = _to_uid;
    }

    public interface ReplyDelegate {
        void replyCallback(boolean update_ok, String status);
    }
    /**
     * Public field that the caller assigns directly. It must be set before the task finishes, or
     * the reply is not reported.
     */
    public ReplyDelegate delegate = null;

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;

        try {
            MWMainActivity parent_mw = (MWMainActivity) mContext;
            MwPref pref = parent_mw.getPref();

            // pref is used without a null check here. Any exception from building MwClub or from
            // the call is caught below, and the result stays false.
            MwClub mwClub = new MwClub(pref);

            MwBase.RetVal ret_val = mwClub.replyClubInviteOrApply(club_id, reply_status, to_uid);
            if (ret_val.isOK()) {
                ret = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Because the delegate runs only when aBoolean is true, update_ok is always true whenever
        // replyCallback is called.
        if (delegate != null && aBoolean) {
            delegate.replyCallback(aBoolean, reply_status);
        }
    }
}
