/*
 * Fetches a user's medal list on a background thread and hands it to a registered callback on the
 * UI thread. doInBackground reads the preferences from the hosting MWMainActivity, requests the
 * medals for queryUid and parses the reply. onPostExecute then passes the list, or null, to the
 * callback.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.Medal;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetMedalsTask extends AsyncTask<Void, Void, ArrayList<Medal>> {

  /**
   * Read only in onPostExecute, so it must be set before the task finishes or the result is
   * dropped.
   */
  private TaskCallback callback = null;
  private final Context mContext;
  String queryUid;

  public GetMedalsTask(Context mContext, String queryUid) {
    this.mContext = mContext;
    this.queryUid = queryUid;
  }

  public void setTaskCallback(TaskCallback taskCallback) {
    callback = taskCallback;
  }

  public interface TaskCallback {
    void onFinish(ArrayList<Medal> mList);
  }

  @Override
  protected ArrayList<Medal> doInBackground(Void... voids) {
    // Stays null when preferences are missing, the reply is not OK, or any step throws, including
    // a context that is not an MWMainActivity.
    ArrayList<Medal> bkList = null;
    try {
      MwPref pref = ((MWMainActivity)mContext).getPref();
      if (pref != null) {
        MwUser mw = new MwUser(pref);
        MwBase.RetVal retVal = mw.getUserMedal(queryUid);
        if (retVal.isOK()) {
          bkList = Medal.getInstances(retVal.ret_str);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bkList;
  }

  @Override
  protected void onPostExecute(ArrayList<Medal> myTRlist) {
    super.onPostExecute(myTRlist);
    if(callback!=null)
      callback.onFinish(myTRlist);
  }
}
