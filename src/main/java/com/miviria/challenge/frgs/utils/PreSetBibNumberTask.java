/*
 * Sends a preset bib number for one item of a race through MwRace and reports only a success flag
 * to an optional callback on the UI thread. Unlike the tasks built on MWMainActivity, this one
 * needs its context to be a RecordEditActivity.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.utils.prefs.MwPref;

public class PreSetBibNumberTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback{
        void onFinish(boolean success);
    }

    private Context mContext;
    private String raceId;
    private String bibNumber;
    private String itemId;

    public PreSetBibNumberTask(Context context, String raceId, String itemId, String bibNumber) {
        this.mContext = context;
        this.raceId = raceId;
        this.itemId = itemId;
        this.bibNumber = bibNumber;
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback){
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;
        try{
            // Any other context type throws ClassCastException, which is caught below and gives
            // false.
            RecordEditActivity activity = (RecordEditActivity)mContext;
            MwPref mwPref = activity.getPref();

            if(mwPref != null){
                MwRace race = new MwRace(mwPref);
                MwBase.RetVal rVal = race.preSetBibNumber(raceId, itemId, bibNumber);

                // A non-OK reply and a null prefs object both leave ret false.
                if(rVal.isOK())
                    ret = true;
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Without a callback the result is dropped.
        if(callback != null)
            callback.onFinish(aBoolean);
    }
}
