/*
 * Asks the record API for the last upload time of one device in the background. It passes a
 * success flag plus the datetime_utc string to an optional callback on the UI thread.
 * lastUploadTime is filled in doInBackground and read in onPostExecute.
 */
package com.miviria.challenge.frgs.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class getLastUploadTime extends AsyncTask<Void, Void, Boolean>{
    private static final String TAG =getLastUploadTime.class.getSimpleName();
    /**
     * Set to true to log the raw response under TAG.
     */
    private static final Boolean DEBUG = false;
    
    public interface TaskCallback{
        void onFinish(boolean ret, String time);
    }
    
    
    private final MwPref _pref;
    private String lastUploadTime = "";
    private TaskCallback callback = null;
    
    String _deviceid;
    
    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }
    
    public getLastUploadTime(MwPref pref, String deviceid) {
        super();   
        _pref = pref;
        _deviceid = deviceid;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try { 
            MwRecord api = new MwRecord(_pref);
            
            MwBase.RetVal retv = api.getLastUploadTimeByDevice( _deviceid );
            if (retv.isOK()) {
                // Success is decided by the API status alone. So ret can be true while the time
                // stays empty, when the body is empty, cannot be parsed, or has a null
                // datetime_utc.
                ret = true;
                if ( !TextUtils.isEmpty(retv.ret_str) ) {
                    try{
                        JSONObject json_obj = new JSONObject(retv.ret_str);

                        if(DEBUG) Log.d(TAG, "RetVal: " + retv.ret_str);
                        
                        if(!json_obj.isNull("datetime_utc")){
                            lastUploadTime = json_obj.getString("datetime_utc");
                        }
                    } catch(JSONException je){
                        je.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {   
            // Any exception, including one thrown while building MwRecord, reports false with an
            // empty time.
            Log.e("EA_DEMO", "Error fetching product list", e);
        }
        
        return ret;
    }

    // onPostExecute displays the results of the AsyncTask.
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        
        if(callback != null){
            // The time string is passed on as read from the JSON, with no parsing or conversion.
            callback.onFinish(result, lastUploadTime); 
        }
    }
}
