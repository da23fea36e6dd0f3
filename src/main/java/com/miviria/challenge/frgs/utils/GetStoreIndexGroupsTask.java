/*
 * Fetches the store front page's groups and sliders in one request on a background thread and
 * returns both to a callback on the UI thread. doInBackground parses the same reply string twice,
 * once into MallGroup objects and once into MallSlider objects, and keeps both lists in fields.
 * onPostExecute passes both lists with the success flag.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMall;
import com.miviria.challenge.datas.MallGroup;
import com.miviria.challenge.datas.MallSlider;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetStoreIndexGroupsTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private TaskCallback callback = null;
    private ArrayList<MallGroup> groups;
    private ArrayList<MallSlider> sliders;

    public GetStoreIndexGroupsTask(Context context){
        mContext = context;
    }

    public void setTaskCallback(TaskCallback callback){
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;

        try {

            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwMall mwMall = new MwMall(pref);
                MwBase.RetVal val = mwMall.getStoreIndexGroups();

                if (val.isOK()) {
                    ret = true;

                    // ret is set before parsing, so an exception in either parse still reports ok
                    // true. The callback then gets null for sliders, and also for groups if the
                    // group parse was the one that threw.
                    groups = MallGroup.getInstances(val.ret_str);
                    sliders = MallSlider.getInstances(val.ret_str);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        super.onPostExecute(ok);
        // Unlike the category task, the callback runs on failure too, then with null lists.
        if (callback != null)
            callback.onFinish(ok, groups, sliders);
    }

    public interface TaskCallback {
        void onFinish(boolean ok, ArrayList<MallGroup> groups, ArrayList<MallSlider> sliders);
    }
}
