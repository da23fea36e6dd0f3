/*
 * Fetches the must-read notifications on a background thread and delivers them to a callback on
 * the UI thread. doInBackground fills the result flag and the notifications field through
 * MwNotify, and onPostExecute reads them together.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwNotify;
import com.miviria.challenge.datas.Notification;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetMustReadNotifyTask extends AsyncTask<Void, Void, Boolean> {

  private Context mContext;

  public GetMustReadNotifyTask(Context context) {
    mContext = context;
  }

  public interface TaskCallback {
    void onFinish(Boolean result, ArrayList<Notification> notificationArrayList);
  }

  /**
   * Null unless the server reply was OK and parsing returned a list.
   */
  private ArrayList<Notification> notifications = null;

  private TaskCallback taskCallback = null;

  public void setTaskCallback(TaskCallback callback) {
    taskCallback = callback;
  }

  @Override
  protected Boolean doInBackground(Void... voids) {
    Boolean result = false;
    try {
      MwPref pref = ((MWMainActivity) mContext).getPref();
      if (pref != null) {
        MwNotify mw = new MwNotify(pref);
        MwBase.RetVal retVal = mw.getMustReadNotify();
        if (retVal.isOK()) {
          // Marked true before parsing, so a parse exception leaves result true with notifications
          // still null.
          result = true;
          notifications = Notification.getInstances(retVal.ret_str);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);
    // The callback must be registered before the task completes; otherwise nothing is notified.
    if (taskCallback != null)
      taskCallback.onFinish(result, notifications);
  }
}
