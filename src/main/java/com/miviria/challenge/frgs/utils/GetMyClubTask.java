/*
 * Loads the current user's clubs on a background thread and reports them to a callback on the UI
 * thread. doInBackground asks MwClub for the clubs and keeps the parsed groups in a field.
 * onPostExecute sends the load flag and that field to the callback registered through
 * setupGetMyClubTaskCallback.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetMyClubTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;

    public GetMyClubTask(Context context) {
        mContext = context;
    }

    private GetMyClubTaskCallback callback = null;

    public interface GetMyClubTaskCallback {
        void onFinish(boolean load, ArrayList<Group> list);
    }

    public void setupGetMyClubTaskCallback(GetMyClubTaskCallback getMyClubTaskCallback) {
        this.callback = getMyClubTaskCallback;
    }

    /**
     * Null unless the reply was OK; after an OK reply it holds whatever Group.getInstances
     * returned.
     */
    private ArrayList<Group> groupArrayList;

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean load = false;

        try{
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref!=null) {
                MwClub mw = new MwClub(pref);
                MwBase.RetVal retVal = mw.getMyClub();
                if (retVal.isOK()) {
                    // Set before parsing, so an exception inside getInstances is caught below and
                    // load is still reported as true.
                    load = true;
                    groupArrayList = Group.getInstances(retVal.ret_str);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return load;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if(callback!=null)
            callback.onFinish(result, groupArrayList);
    }
}
