/*
 * Collects the titles of online check-in races on a background thread and passes them to a
 * callback on the UI thread. doInBackground walks the "races" array of the JSON reply and adds
 * each non-null "label_title" to a list. onPostExecute hands that list over with the load flag.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOnlineCheckinRaceTask extends AsyncTask<Void, Void, Boolean> {
  private Context mContext;

  public GetOnlineCheckinRaceTask(Context context) {
    mContext = context;
  }

  private TaskCallback callback = null;

  public void setTaskCallback(TaskCallback taskCallback) {
    this.callback = taskCallback;
  }

  public interface TaskCallback {
    void onFinish(boolean load, ArrayList<String> titles);
  }

  /**
   * Never null: it starts empty, so failures deliver an empty list rather than null.
   */
  private ArrayList<String> titles = new ArrayList<>();

  @Override
  protected Boolean doInBackground(Void... params) {

    boolean load = false;

    try{
      MwPref pref = ((MWMainActivity)mContext).getPref();
      if (pref!=null) {
        MwUser mw = new MwUser(pref);
        MwBase.RetVal retVal = mw.getOnlineCheckinRace();
        if (retVal.isOK()) {
          // load is true once the reply is OK, even if the body has no "races" key or fails to
          // parse.
          load = true;
          try {
            JSONObject jsonObject = new JSONObject(retVal.ret_str);
            if (!jsonObject.isNull("races")) {
              JSONArray jsonArray = jsonObject.getJSONArray("races");
              // Entries without a title are skipped, so
              // [{"label_title":"A"},{},{"label_title":"B"}] yields ["A","B"]. A JSONException
              // midway, such as from a non-object element, keeps the titles added before it.
              for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject race = jsonArray.getJSONObject(i);
                if (!race.isNull("label_title")) {
                  titles.add(race.getString("label_title"));
                }
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }


    return load;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);

    if(callback!=null)
      callback.onFinish(result, titles);
  }


}
