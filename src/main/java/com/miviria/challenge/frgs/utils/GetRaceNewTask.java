/*
 * Fetches the list of new-race sections in the background and returns it with a success flag.
 * doInBackground calls MwRace.getRaceNew using the main activity's preferences and parses an OK
 * reply through RaceModelSection.getInstance into the sections field. onPostExecute passes the
 * flag and the list to the callback set by setupGetRaceNewCallback.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.RaceModelSection;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetRaceNewTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;

    private ArrayList<RaceModelSection> sections;

    private GetRaceNewCallback callback = null;

    public interface GetRaceNewCallback {
        void onFinish(boolean result, ArrayList<RaceModelSection> sections);
    }

    public GetRaceNewTask(Context mContext) {
        this.mContext = mContext;
    }

    public void setupGetRaceNewCallback(GetRaceNewCallback cb) {
        this.callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void ... params){
        boolean result = false;

        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if(pref != null){
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal rv = mwRace.getRaceNew();
                if(rv.isOK()){
                    // The flag is set before parsing, so a parse exception yields true with
                    // sections still null; callers should check the list as well as the flag.
                    result = true;
                    sections = RaceModelSection.getInstance(rv.ret_str);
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
        if(callback != null) callback.onFinish(result, sections);
    }
}
