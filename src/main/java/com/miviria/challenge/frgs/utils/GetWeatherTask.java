/*
 * Looks up the current weather observation at a latitude and longitude and gives its icon type,
 * humidity, temperature and PM2.5 air quality, all as strings, to a callback. The preferences come
 * from either MWMainActivity or RecordEditActivity. doInBackground returns the first entry of the
 * "observation" array, and onPostExecute pulls out the four fields. setupTaskCallback and hook
 * both set the same callback.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwWeather;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWeatherTask extends AsyncTask<Void, Void, JSONObject>
{
    private Context mContext = null;

    private double lat, lng;
    /**
     * The callback runs only with a non-null observation, which is assigned only after this
     * becomes OK, so the callback always receives OK.
     */
    private TaskResult   taskResult = TaskResult.NG;
    private TaskCallback mTaskCallback       = null;
    public interface TaskCallback
    {
        void onGetWeatherTaskFinish(TaskResult results, String type, String moisture, String temperature, String airQuality);
    }

    public GetWeatherTask(Context act, double lat, double lng)
    {
        super();
        mContext = act;
        this.lat = lat;
        this.lng = lng;
    }

    public void
    setupTaskCallback(TaskCallback task)
    {
        mTaskCallback = task;
    }

    @Override
    protected JSONObject
    doInBackground(Void... arg0)
    {
        JSONObject retval = null;
        MwPref pref = null;

        // Two separate checks; any other context leaves pref null and the task ends with no
        // callback.
        if (mContext instanceof MWMainActivity)
            pref = ((MWMainActivity)mContext).getPref();

        if (mContext instanceof RecordEditActivity) {
            pref = ((RecordEditActivity) mContext).getPref();
        }

        if (pref == null) {
            return retval;
        }

        try
        {
            MwWeather apiv1 = new MwWeather(pref);
            MwBase.RetVal weatherRet = apiv1.getWeather(lat, lng);
            if (weatherRet.isOK()) {
                taskResult = TaskResult.OK;
                JSONObject response = new JSONObject(weatherRet.ret_str);
                // An empty "observation" array makes getJSONObject(0) throw, which is caught below
                // and leaves retval null.
                if (!response.isNull("observation"))
                    retval = response.getJSONArray("observation").getJSONObject(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return retval;
    }

    @Override
    protected void
    onPostExecute(JSONObject respond)
    {
        super.onPostExecute(respond);
        // Every failure ends here with no callback, so callers get no notice of failure.
        if (respond == null) return ;

        try
        {
            // A missing key throws before the callback, so it gets all four values or is not
            // called.
            JSONObject icon_obj = respond.getJSONObject("icon");
            String type = icon_obj.getString("type");
            String moisture = respond.getString("humidity");
            String temperature = respond.getString("temp_c");
            String air_quality = respond.getString("air_quitly_pm25");

            if (mTaskCallback != null)
                mTaskCallback.onGetWeatherTaskFinish(taskResult, type, moisture, temperature, air_quality);
        }
        catch (JSONException e) {e.printStackTrace();}
    }

    /**
     * Identical to setupTaskCallback; whichever call comes last decides the callback.
     */
    public void
    hook(TaskCallback callback)
    {
        this.mTaskCallback = callback;
    }
}
