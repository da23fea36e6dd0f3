/*
 * Fetches the challenges for one club on a background thread and passes the parsed list to a
 * callback on the UI thread. The club id given to the constructor is sent through MwClub, and
 * onPostExecute forwards the list from doInBackground unchanged.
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

public class GetMyChallengesTask  extends AsyncTask<Void, Void, ArrayList<ChallengeInfo>> {

  private TaskCallback callback = null;
  private Context mContext;
  private String clubId;

  public GetMyChallengesTask(Context context, String reclub_id) {
    mContext = context;
    clubId = reclub_id;
  }

  public void setTaskCallback(TaskCallback taskCallback) {
    callback = taskCallback;
  }

  public interface TaskCallback {
    void onFinish(ArrayList<ChallengeInfo> infoArrayList);
  }

  @Override
  protected ArrayList<ChallengeInfo> doInBackground(Void... params) {
    // Returned as null when preferences are missing, the reply is not OK, or any exception is
    // caught, so the callback must handle a null list.
    ArrayList<ChallengeInfo> groups = null;

    try{
      MwPref pref = ((MWMainActivity)mContext).getPref();
      if (pref!=null) {
        MwClub mw = new MwClub(pref);
        MwBase.RetVal retVal = mw.getMyChallenges(clubId);
        if (retVal.isOK()) {
          groups = ChallengeInfo.getInstances(retVal.ret_str);
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }


    return groups;
  }

  @Override
  protected void onPostExecute(ArrayList<ChallengeInfo> infoArrayList) {
    super.onPostExecute(infoArrayList);

    if(callback!=null)
      callback.onFinish(infoArrayList);
  }
}
