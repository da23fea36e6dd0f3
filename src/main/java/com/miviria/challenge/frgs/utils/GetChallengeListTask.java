/*
 * Loads all challenges of one club id through the club API in the background and delivers the
 * parsed ChallengeInfo list to a callback on the main thread.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.datas.ChallengeInfo;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetChallengeListTask extends AsyncTask<Void, Void, ArrayList<ChallengeInfo>> {
    private Context mContext;
    private String clubId;

    public interface TaskCallback {
        void onFinish(ArrayList<ChallengeInfo> challengeList);
    }

    private TaskCallback callback = null;
    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetChallengeListTask(Context context, String id) {
        mContext = context;
        clubId = id;
    }

    @Override
    protected ArrayList<ChallengeInfo> doInBackground(Void... voids) {
        // Left null when the preferences are missing, the request fails or an exception is thrown;
        // there is no empty-list default.
        ArrayList<ChallengeInfo> challengeList = null;

        try {
            MWMainActivity context = (MWMainActivity)mContext;
            MwPref mwPref = context.getPref();
            if( mwPref != null ) {
                MwBase.RetVal retVal = new MwClub(mwPref).getClubChallenges(clubId);
                if( retVal.isOK() ) {
                    challengeList = ChallengeInfo.getInstances(retVal.ret_str);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return challengeList;
    }
    @Override
    protected void onPostExecute(ArrayList<ChallengeInfo> result) {
        super.onPostExecute(result);

        // The callback is invoked even on failure, so implementations must accept a null list.
        // GetBestRacesTask differs here, since it skips its callback when nothing was loaded.
        if( callback != null ) {
            callback.onFinish(result);
        }
    }
}
