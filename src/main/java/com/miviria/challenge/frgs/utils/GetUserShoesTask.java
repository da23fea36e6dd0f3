/*
 * Loads the shoes owned by the user with the given id in the background and delivers the list to
 * an optional callback on the UI thread. The parsed list is the task result itself, so
 * doInBackground and onPostExecute share no field.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwEquipment;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetUserShoesTask extends AsyncTask<Void, Void, ArrayList<Shoes>> {
    private Context mContext;
    private String queryId;
    private TaskCallback callback = null;

    public GetUserShoesTask(Context act, String uid) {
        mContext = act;
        queryId = uid;
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected ArrayList<Shoes> doInBackground(Void... voids) {
        // Stays null on missing preferences, a failed call, a parse exception or a
        // non-MWMainActivity context.
        ArrayList<Shoes> result = null;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            // Returning null here gives the callback the same value as a failed request.
            if (pref == null) return null;

            MwEquipment equip = new MwEquipment(pref);
            MwBase.RetVal retval = equip.getOwnerShoes(queryId);
            if (retval.isOK()) {
                result = Shoes.getInstances(retval.ret_str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Shoes> shoes) {
        super.onPostExecute(shoes);
        if (callback != null) {
            // shoes may be null, so the callback must check it.
            callback.onFinish(shoes);
        }
    }

    public interface TaskCallback {
        void onFinish(ArrayList<Shoes> shoes);
    }
}
