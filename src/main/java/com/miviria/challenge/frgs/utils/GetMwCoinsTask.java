/*
 * Retrieves a coin summary of a title, a coin count and a link on a background thread and reports
 * it to a callback on the UI thread. doInBackground fills three fields from the "coins_obj" object
 * of the JSON reply. onPostExecute hands them, with the load flag, to the callback.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMwCoinsTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "GetMwCoinsTask";

  private Context mContext;

  public GetMwCoinsTask(Context context) {
    mContext = context;
  }

  public interface TaskCallback {
    void onFinish(boolean load, String title, int coins, String link);
  }

  private TaskCallback callback = null;

  public void setTaskCallback(TaskCallback taskCallback) {
    this.callback = taskCallback;
  }

  /**
   * These stay null, 0 and null unless the reply carries coins_obj with all three keys present and
   * non-null.
   */
  private String title;
  private int coins;
  private String link;
  @Override
  protected Boolean doInBackground(Void... params) {

    boolean load = false;

    try{
      MwPref pref = ((MWMainActivity)mContext).getPref();
      if (pref!=null) {
        MwUser mw = new MwUser(pref);
        MwBase.RetVal retVal = mw.getMwCoins();
        if (retVal.isOK()) {
          // load reports only that the request succeeded: an empty body, missing keys or a
          // JSONException still yield true with the default values.
          load = true;
          if(!TextUtils.isEmpty(retVal.ret_str)) {
            try {
              JSONObject jsonObject = new JSONObject(retVal.ret_str);
              if (!jsonObject.isNull("coins_obj")) {
                JSONObject jsonObject2 = jsonObject.getJSONObject("coins_obj");
                // The fields are read only when all three keys are non-null. For example, a
                // coins_obj lacking "url" leaves title, coins and link at their defaults.
                if (!jsonObject2.isNull("title") &&
                    !jsonObject2.isNull("coins") &&
                    !jsonObject2.isNull("url")) {
                    title = jsonObject2.getString("title");
                    coins = jsonObject2.getInt("coins");
                    link = jsonObject2.getString("url");
                }
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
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
      callback.onFinish(result, title, coins, link);
  }
}
