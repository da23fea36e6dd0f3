/*
 * Fetches the top banner reply in the background and parses the same reply text twice, once into
 * DragIcon items and once into OnlineMarathonStatus items. It then reports both lists and a
 * success flag to a callback on the UI thread. The two lists are held in fields between
 * doInBackground and onPostExecute.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.DragIcon;
import com.miviria.challenge.datas.OnlineMarathonStatus;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetIndexTopBannerTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "GetIndexTopBannerTask";

    private Context mContext;
    /**
     * Both lists stay null unless the reply is OK, so the callback can receive nulls.
     */
    private ArrayList<DragIcon> dragIcons;
    private ArrayList<OnlineMarathonStatus> statuses;
    private GetIndexTopBannerTask.TaskCallback callback = null;

    public GetIndexTopBannerTask(final Context context) {
        this.mContext = context;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean retVal = false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal ret = mwUser.getIndexTopBanner();
                if (ret.isOK()) {
                    retVal = true;
                    // Both parsers are given the whole reply string.
                    dragIcons = DragIcon.getInstances(ret.ret_str);
                    statuses = OnlineMarathonStatus.getInstances(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (callback != null) {
            // The flag and both lists go to the callback together. Without a callback, they are
            // dropped.
            callback.onFinish(aBoolean, dragIcons, statuses);
        }
    }

    public interface TaskCallback {
        void onFinish(final boolean isSuccess, final ArrayList<DragIcon> dragIcons, final ArrayList<OnlineMarathonStatus> statuses);
    }
}
