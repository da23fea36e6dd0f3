/*
 * Sends a club's edited name, property, permission, background file and invite list to the club
 * API in the background. It then reports a TaskResult to an optional delegate on the UI thread.
 * The Context must be an MWMainActivity for the preferences lookup. mTaskResult is the shared
 * state: doInBackground raises it to OK on success, and onPostExecute forces it back to NG
 * whenever the boolean result is false.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.utils.prefs.MwPref;

public class UrUpdateClubTask extends AsyncTask<Void, Void, Boolean>{

    public interface TaskDelegate{
        void onFinish(final TaskResult result);
    }
    
    private static final String TAG = "UrUpdateClubTask";
    private static final Boolean DEBUG = true;
    
    private Context mContext;
    private Group mGroup;
    /**
     * Set with setDelegate before execute; with no delegate, the outcome is simply dropped.
     */
    private TaskDelegate delegate = null;
    private TaskResult mTaskResult = TaskResult.NG;
    
    public UrUpdateClubTask(Context context, Group group) {
        super();
        mContext = context;
        mGroup = group;
    }
    
    public void setDelegate(TaskDelegate callback) {
        this.delegate = callback;
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;

        // The request is skipped only when mTaskResult already holds NG_NO_NETWORK; a new task
        // starts at NG, so it runs.
        if (mTaskResult != TaskResult.NG_NO_NETWORK) {
            try {
                MWMainActivity mw_act = (MWMainActivity)mContext;               
                MwPref pref = mw_act.getPref();
                
                if (pref != null) {
                    MwClub api = new MwClub(pref);
                    
                    MwBase.RetVal result = api.updateClub(
                                    mGroup.getClub_id(),
                                    mGroup.getName(),
                                    mGroup.getClub_property(),
                                    mGroup.getClub_permission(),
                                    mGroup.getBackgroundFile(), 
                                    mGroup.getInvite_ids());
                                    
                    if (result.isOK()) {
                        ret = true;
                        mTaskResult = TaskResult.OK;
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }    
           
        return ret;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        
        if (delegate != null) {
            if (!result) {
                // A false result always reaches the delegate as NG, whatever mTaskResult held
                // before.
                mTaskResult = TaskResult.NG;
            }
            
            delegate.onFinish(mTaskResult);
        }
    }
}
