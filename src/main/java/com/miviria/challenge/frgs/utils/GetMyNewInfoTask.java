/*
 * Fetches counts of races, shoes and friends for a given user id on a background thread and passes
 * them to a callback on the UI thread. doInBackground parses the counts from the JSON reply into
 * three fields. onPostExecute calls the callback only when the request succeeded, so a failed
 * request produces no callback at all.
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

public class GetMyNewInfoTask extends AsyncTask<Void, Void, Boolean> {

  private static final String TAG = "GetMyNewInfoTask";
  private static final Boolean DEBUG = Boolean.TRUE;
  private Context mContext;
  private String queryId;

  public GetMyNewInfoTask(Context context, String uid) {
    mContext = context;
    queryId = uid;
  }

  private TaskCallback callback = null;

  public void setTaskCallback(TaskCallback taskCallback) {
    this.callback = taskCallback;
  }

  public interface TaskCallback {
    void refreshMyNewInfo(int races, int shoes, int friends);
  }

  /**
   * Each stays 0 unless its key is present and non-null in a reply that also has a non-null "uid".
   */
  private int NumberOfRaces = 0;
  private int NumberOfShoes = 0;
  private int NumberOfFriends = 0;
  @Override
  protected Boolean doInBackground(Void... params) {

    Boolean result = false;

    try{
      MwPref pref = ((MWMainActivity)mContext).getPref();
      if (pref!=null) {
        MwUser mw = new MwUser(pref);
        MwBase.RetVal retVal = mw.getRacesShoesFriendsCount(queryId);
        if (retVal.isOK()) {
          result = true;
          if(!TextUtils.isEmpty(retVal.ret_str)) {
            try {
              JSONObject jsonObject = new JSONObject(retVal.ret_str);
              // Without a "uid" key none of the counts is read. For example, {"racesCount":"3"}
              // leaves all three at 0 while result stays true.
              if (!jsonObject.isNull("uid")) {
                if (!jsonObject.isNull("racesCount")) {
                  // Values are read as strings and then parsed. A non-numeric value throws
                  // NumberFormatException, which only the outer catch handles, so result stays
                  // true and any counts parsed before it are kept.
                  NumberOfRaces = Integer.parseInt(jsonObject.getString("racesCount"));
                }
                if (!jsonObject.isNull("shoesCount")) {
                  NumberOfShoes = Integer.parseInt(jsonObject.getString("shoesCount"));
                }
                if (!jsonObject.isNull("friendsCount")) {
                    NumberOfFriends = Integer.parseInt(jsonObject.getString("friendsCount"));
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


    return result;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);

    if(result) {
      if (callback != null)
        callback.refreshMyNewInfo(NumberOfRaces, NumberOfShoes, NumberOfFriends);
    }
  }

}
