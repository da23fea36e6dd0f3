/*
 * Posts one event name and message to the record API's event log in the background. Nothing is
 * reported back: the boolean result is computed, but onPostExecute only calls the superclass. It
 * takes MwPref directly, so no activity cast is needed.
 */
package com.miviria.challenge.frgs.utils;

import android.os.AsyncTask;

import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.utils.prefs.MwPref;

public class addEventLogTask extends AsyncTask<Void, Void, Boolean> {
    String _event = "";
    String _msg = "";
    MwPref _pref;
    
    public addEventLogTask(MwPref pref, String event, String msg) {
        super();
        _pref = pref;
        _event = event;
        _msg = msg;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;

        try {
            // A null pref skips the call, and the task quietly ends with false.
            if (_pref != null) {
                MwRecord api = new MwRecord(_pref);
                
                MwBase.RetVal result = api.AddEventLog(_event, _msg);
                if (result.isOK()) {
                    ret = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
           
        return ret;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
