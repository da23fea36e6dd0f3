/*
 * Fetches race pack details for one signup id and flattens them into a single display string.
 * doInBackground calls MwUser.getRacePackInfo, walks the "displays" array of the reply and builds
 * packInfo. onPostExecute sends the success flag and that string to the callback registered
 * through setTaskCallback.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRacePackInfoTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private long signupId;

    /**
     * Starts empty, so any failure hands the callback an empty string rather than null.
     */
    private String packInfo = "";

    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean result, String packInfo);
    }

    public GetRacePackInfoTask(Context context, long id) {
        mContext = context;
        signupId = id;
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if(pref != null){
                MwUser mwUser = new MwUser(pref);
                MwBase.RetVal rv = mwUser.getRacePackInfo(signupId);
                if(rv.isOK()){
                    // True as soon as the reply is OK; JSON problems below only shorten packInfo
                    // and do not change the flag.
                    result = true;

                    try {
                        JSONObject jsonObject = new JSONObject(rv.ret_str);
                        if(!jsonObject.isNull("displays")){
                            try {
                                JSONArray jsonArray = jsonObject.getJSONArray("displays");

                                for(int i = 0; i<jsonArray.length(); i++){
                                    JSONObject jsonObjectInner = jsonArray.getJSONObject(i);
                                    // Each entry adds its title directly followed by its content
                                    // and a newline, with no separator. For example, entries
                                    // {title:"A",content:"1"} and {title:"B",content:"2"} give
                                    // "A1\nB2\n".
                                    packInfo += jsonObjectInner.getString("title");
                                    packInfo += jsonObjectInner.getString("content");
                                    packInfo += "\n";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
        if(callback != null) callback.onFinish(result, packInfo);
    }
}
