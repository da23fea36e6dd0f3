/*
 * Loads message channels on a background thread and reports them to a callback on the UI thread.
 * doInBackground fetches through MwMessage with the displayAll flag and stores the parsed channels
 * in a field. onPostExecute passes the success flag and that field to the callback.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMessage;
import com.miviria.challenge.datas.MyMessageChannel;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetMessageChannelTask extends AsyncTask<Void, Void, Boolean> {

  private Context mContext;
  private boolean displayAll;

  public GetMessageChannelTask(Context context, boolean displayAll) {
    mContext = context;
    this.displayAll = displayAll;
  }

  private TaskCallback taskCallback = null;

  public void setTaskCallback(TaskCallback callback) {
    taskCallback = callback;
  }

  public interface TaskCallback {
    void onFinish(Boolean success, ArrayList<MyMessageChannel> messageChannels);
  }

  /**
   * Written on the background thread and read in onPostExecute, which AsyncTask runs after
   * doInBackground returns. It is null whenever success is false, and also if parsing throws after
   * success was set.
   */
  ArrayList<MyMessageChannel> channels = null;

  @Override
  protected Boolean doInBackground(Void... voids) {
    Boolean success = false;
    try {
      MwPref pref = ((MWMainActivity) mContext).getPref();
      if (pref != null) {
        MwMessage mw = new MwMessage(pref);
        MwBase.RetVal retVal = mw.getMessageUnread(displayAll);
        if (retVal.isOK()) {
          // Set before parsing, so a parse exception still reports success with no channel list.
          success = true;
          channels = MyMessageChannel.getInstances(retVal.ret_str);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return success;
  }

  @Override
  protected void onPostExecute(Boolean success) {
    super.onPostExecute(success);
    if (taskCallback != null)
      taskCallback.onFinish(success, channels);
  }
}
