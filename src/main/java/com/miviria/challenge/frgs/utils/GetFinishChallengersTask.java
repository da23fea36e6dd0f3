/*
 * Fetches, on a background thread, the users who finished the challenge with the given id, and
 * hands the parsed list to an optional callback on the UI thread. doInBackground reads the
 * preferences from the host activity, asks the club service, and parses the reply text;
 * onPostExecute then forwards the list. Set the callback before calling execute so that it is
 * present when onPostExecute runs.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.datas.ChallengeUser;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetFinishChallengersTask extends AsyncTask<Void, Void, ArrayList<ChallengeUser>> {

    private static final String TAG = "GetFinishChallengersTask";

    private Context mContext;
    private String challenge_id;
    private TaskCallback callback = null;

    public GetFinishChallengersTask(final Context context, final String challenge_id) {
        this.mContext = context;
        this.challenge_id = challenge_id;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<ChallengeUser> doInBackground(Void... params) {
        // Starts as an empty list, so the callback gets an empty list rather than null when
        // preferences are missing, the reply is not OK, or any step throws.
        ArrayList<ChallengeUser> retVal = new ArrayList<>();
        try {
            // The context must be an MWMainActivity. Any other type throws ClassCastException,
            // which the catch below turns into the empty result.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwClub mc = new MwClub(mwPref);
                MwBase.RetVal ret = mc.getFinishChallengers(challenge_id);
                if (ret.isOK()) {
                    retVal = ChallengeUser.getInstances(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(ArrayList<ChallengeUser> challengeUsers) {
        super.onPostExecute(challengeUsers);
        if (callback != null) {
            callback.onFinish(challengeUsers);
        }
    }

    public interface TaskCallback {
        void onFinish(ArrayList<ChallengeUser> challengeUsers);
    }
}
