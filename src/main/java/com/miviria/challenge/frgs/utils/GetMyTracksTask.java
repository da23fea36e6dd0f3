/*
 * Fetches training-record maps for a given record id and reports them, with a record id read back
 * from the reply, to a callback on the UI thread. doInBackground sends lastRid, parses the maps,
 * then separately reads "lastRecordId" from the same JSON. onPostExecute forwards the flag, the
 * list and the id.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.prefs.MwPref;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMyTracksTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    /**
     * The id sent with the request; distinct from lastRecordId, which is read back from the reply.
     */
    private long lastRid;
  final WeakReference<GMapFragment> gmapFragment;
  /**
   * Starts as an empty list, so a failed request still delivers a non-null list. After an OK reply
   * it is replaced by whatever getInstanceNew returns.
   */
  private ArrayList<TrainingRecord.Map> maps = new ArrayList<>();
  /**
   * Stays 0 if the reply lacks the key, has it null, or fails to parse as JSON.
   */
  private long lastRecordId = 0;

  public GetMyTracksTask(Context context, long lastRecordId, GMapFragment mapFragment) {
    mContext = context;
    lastRid = lastRecordId;
    gmapFragment = new WeakReference<>(mapFragment);
  }

  private TaskCallback callback = null;

  public void setTaskCallback(TaskCallback taskCallback) {
    this.callback = taskCallback;
  }

  public interface TaskCallback {
    void onFinish(boolean load, ArrayList<TrainingRecord.Map> list, long lastRecordId);
  }

  @Override
  protected Boolean doInBackground(Void... params) {

    boolean load = false;

    try{
      MwPref pref = ((MWMainActivity)mContext).getPref();
      if (pref!=null) {
        MwUser mw = new MwUser(pref);
        MwBase.RetVal retVal = mw.getMwTracks(lastRid);
        if (retVal.isOK()) {
          load = true;
          maps = TrainingRecord.Map.getInstanceNew(retVal.ret_str);
          try {
            // The body is parsed a second time because getInstanceNew returns only the maps. A
            // JSONException here keeps the maps already parsed and leaves load true.
            JSONObject jsonObject = new JSONObject(retVal.ret_str);
            if(!jsonObject.isNull("lastRecordId")) {
              lastRecordId = jsonObject.getLong("lastRecordId");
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
      callback.onFinish(result, maps, lastRecordId);
  }
}
