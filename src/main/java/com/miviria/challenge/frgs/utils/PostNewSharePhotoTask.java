/*
 * Attaches one photo to an existing share through MwEvent, sending its thumbnail URL, description
 * and rotation value. Only a success flag is reported, to an optional callback on the UI thread.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwEvent;
import com.miviria.challenge.datas.PhotoItem;
import com.miviria.challenge.utils.prefs.MwPref;

public class PostNewSharePhotoTask extends AsyncTask<Void, Void, Boolean>{

    public interface TaskCallback{
        void onFinish(Boolean result);
    }

    /**
     * Must be non-null when the task runs; a null item throws inside doInBackground, is caught,
     * and gives false.
     */
    private PhotoItem photoItem;
    private Context mContext;
    private String shareId;
    private TaskCallback taskCallback = null;

    public void setTaskCallback(TaskCallback callback){
        taskCallback = callback;
    }

    public PostNewSharePhotoTask(Context ctx, String shareId, PhotoItem photoItem){
        mContext = ctx;
        this.shareId = shareId;
        this.photoItem = photoItem;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try{
            MWMainActivity mainActivity = (MWMainActivity)mContext;
            MwPref mwPref = mainActivity.getPref();

            if(mwPref != null) {
                MwEvent event = new MwEvent(mwPref);

                // Only these three PhotoItem fields are sent, together with the share id given to
                // the constructor.
                MwBase.RetVal rVal = event.postNewSharePhoto(shareId, photoItem.urlThumbnail, photoItem.description, photoItem.rotateValue);

                if (rVal.isOK()) {
                    ret = true;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // aBoolean is false for a missing prefs object, a non-OK reply, or any caught exception.
        if(taskCallback != null)
            taskCallback.onFinish(aBoolean);
    }
}
