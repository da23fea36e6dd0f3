/*
 * Creates a share of a given type and content through MwEvent and pulls the new share_id out of
 * the JSON reply. It then hands the success flag and that id to an optional callback on the UI
 * thread. Success depends only on the server reporting OK, so the id can be null even when success
 * is true.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwEvent;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class PostNewShareTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback{
        void onFinish(boolean success, String shareId);
    }

    private TaskCallback callback = null;
    private Context mContext;
    private int shareType;
    private String shareContent;
    /**
     * Stays null unless the reply is valid JSON containing a non-null share_id.
     */
    private String shareId = null;

    public void setupTaskCallback(TaskCallback callback){
        this.callback = callback;
    }

    public PostNewShareTask(Context context, int shareType, String shareContent){
        this.mContext = context;
        this.shareType = shareType;
        this.shareContent = shareContent;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean ret = false;
        try{
            MWMainActivity mainActivity = (MWMainActivity)mContext;
            MwPref mwPref = mainActivity.getPref();

            if(mwPref != null) {
                MwEvent event = new MwEvent(mwPref);

                MwBase.RetVal rVal = event.postShare(shareType, shareContent);

                if (rVal.isOK()) {
                    try{
                        JSONObject object = new JSONObject(rVal.ret_str);
                        // A missing key and a JSON null are both skipped, leaving shareId null.
                        if(!object.isNull("share_id")){
                            try{
                                // getString turns a numeric value into text, so {"share_id": 42}
                                // yields "42".
                                String id = object.getString("share_id");
                                shareId = id;
                            } catch (NumberFormatException e){
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }

                    // Set after parsing regardless of how parsing went, so a reply without a
                    // usable id still returns true.
                    ret = true;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        super.onPostExecute(bool);
        if(callback != null)
            callback.onFinish(bool, shareId);
    }
}
