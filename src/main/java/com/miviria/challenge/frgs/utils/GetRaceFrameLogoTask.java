/*
 * Looks up a race's name and optional logo with its pixel size for a race id, and hands them to a
 * callback. It accepts either MWMainActivity or RecordEditActivity as the context that supplies
 * preferences. doInBackground fills raceName, raceLogo, width and height from the JSON reply.
 * onPostExecute passes them with the success flag to the callback registered via
 * setupGetRaceFrameLogoCallback.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRaceFrameLogoTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private long raceId;

    /**
     * These stay null or zero unless the reply supplies them, so a null raceLogo means no logo was
     * given.
     */
    private String raceName;
    private String raceLogo;
    private int width;
    private int height;

    private GetRaceFrameLogoCallback callback = null;

    public GetRaceFrameLogoTask(Context context, long id) {
        mContext = context;
        raceId = id;
    }

    public void setupGetRaceFrameLogoCallback(GetRaceFrameLogoCallback cb) {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            // Any other context type leaves pref null, which skips the request and reports false.
            MwPref pref = null;
            if(mContext instanceof MWMainActivity){
                pref = ((MWMainActivity)mContext).getPref();
            }
            if(mContext instanceof RecordEditActivity){
                pref = ((RecordEditActivity)mContext).getPref();
            }

            if(pref != null){
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal rv = mwRace.getRaceFrameLogo(raceId);
                if(rv.isOK()){
                    if(!TextUtils.isEmpty(rv.ret_str)){
                        try {
                            JSONObject jsonObject = new JSONObject(rv.ret_str);
                            if(!jsonObject.isNull("race_name")){
                                raceName = jsonObject.getString("race_name");
                            }
                            if(!jsonObject.isNull("has_logo")){
                                // Logo, width and height are read only when has_logo is positive.
                                // A missing width or height throws after raceLogo is set, leaving
                                // the size zero or only width set.
                                if(jsonObject.getInt("has_logo") > 0){
                                    raceLogo = jsonObject.getString("race_logo");

                                    width = jsonObject.getInt("width");

                                    height = jsonObject.getInt("height");

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Success depends only on an OK reply; an empty body or malformed JSON still
                    // reports true.
                    result = true;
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
        if(callback != null) callback.onFinish(result, raceName, raceLogo, width, height);
    }

    public interface GetRaceFrameLogoCallback {
        void onFinish(boolean result, String raceName, String raceLogo, int width, int height);
    }

}
