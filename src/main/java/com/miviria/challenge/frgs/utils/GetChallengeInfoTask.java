/*
 * Fetches the details of one challenge by id from the club API in the background. It passes a
 * ChallengeInfo built from the response, with a success flag, to a callback on the main thread.
 * The parsed object is held in a field from doInBackground until onPostExecute.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.datas.ChallengeInfo;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetChallengeInfoTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String challengeId;
    private ChallengeInfo challengeInfo;

    public interface TaskCallback {
        void onFinish(boolean isOK, ChallengeInfo challenge);
    }

    private TaskCallback callback = null;
    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetChallengeInfoTask(Context context, String id) {
        mContext = context;
        challengeId = id;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;

        try {
            MWMainActivity context = (MWMainActivity)mContext;
            MwPref mwPref = context.getPref();
            if( mwPref != null ) {
                MwBase.RetVal retVal = new MwClub(mwPref).getChallengeInfo(challengeId);
                if( retVal.isOK() ) {
                    // The flag is set before ChallengeInfo.newInstance runs, so a parse exception
                    // still yields true while challengeInfo stays null.
                    isOK = true;
                    challengeInfo = ChallengeInfo.newInstance(retVal.ret_str);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return isOK;
    }
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Unlike GetBestRacesTask, the callback runs on failure too, receiving false and a null
        // challenge.
        if( callback != null ) {
            callback.onFinish(result, challengeInfo);
        }
    }
}
