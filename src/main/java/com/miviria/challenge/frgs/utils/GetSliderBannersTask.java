/*
 * Fetches the slide banners in the background via MwUser.getSliderBanners and passes them with a
 * success flag to a callback on the UI thread. SlideBanner.getInstances turns an OK reply into the
 * list.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.SlideBanner;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetSliderBannersTask extends AsyncTask <Void, Void, Boolean>{

    private Context mContext;
    /**
     * Stays null when the reply is not OK or the preferences are missing.
     */
    private ArrayList<SlideBanner> banners;

    public interface TaskCallback {
        void onFinish(boolean status, ArrayList<SlideBanner> banners);
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetSliderBannersTask(Context context){
        mContext = context;
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;

        try{
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if(pref != null){
                MwUser tmp = new MwUser(pref);
                MwBase.RetVal rVal = tmp.getSliderBanners();
                if (rVal.isOK()) {

                    // True is set before parsing, so an exception from getInstances still yields
                    // true with a null list.
                    ret = true;

                    banners = SlideBanner.getInstances(rVal.ret_str);

                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        // Without a callback, the fetched banners are dropped.
        if(callback != null){
            callback.onFinish(success, banners);
        }

    }
}
