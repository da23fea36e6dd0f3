/*
 * Uploads a UserProfile, and optionally a new image path, through the user API in the background.
 * On the UI thread it then tells an optional callback the result and broadcasts
 * "update_data_finish" on success. Whenever an image path was given, it also swaps the main
 * content back to the dashboard fragment. The Context must be an MWMainActivity, used both for
 * preferences and for its fragment manager.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.utils.prefs.MwPref;

public class UrUpdateDataTask extends AsyncTask<Void, Void, Boolean> {
    
    UserProfile _user;
    /**
     * Null means no new image; a non-null value drives both the pending-image reset and the
     * dashboard navigation.
     */
    String _img_path;
    private final Context _cxt;
    private TaskCallback callback = null;
    
    public UrUpdateDataTask(Context context, UserProfile user, String img_path) {
        super();
        _cxt = context;
        _user = user;
        _img_path = img_path;
    }
    
    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try {
            MWMainActivity cls_act = (MWMainActivity)_cxt;
            MwPref pref = cls_act.getPref();
            
            MwUser api = new MwUser(pref);
            
            MwBase.RetVal retv = api.updateUserInfo(_user, _img_path);
            if (retv.isOK()) {
            	if(_img_path != null) {
            		//Clear the pending new image once the upload is done.
            		pref.replaceNewImage("");
            	}
                ret = true;
            }
        } catch (Exception e) {
            // Any failure, including a bad cast or a failing API call, leaves ret false, so
            // neither the broadcast nor the pref reset happens.
            Log.e("EA_DEMO", "Error fetching product list", e);
        }
        
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The callback hears either result; the "update_data_finish" broadcast fires only on success.
        if (callback != null) {
            callback.onFinish(result);
        }
        if (result) {
            Intent intent = new Intent();
            intent.setAction("update_data_finish");
            _cxt.sendBroadcast(intent);
        }
        
        // This branch depends only on _img_path, not on result, so the dashboard is shown after a
        // failed upload too.
        if(_img_path != null) {
        	//Set back dashboard fragment
            Fragment fragment = ((MWMainActivity)_cxt).getSupportFragmentManager().findFragmentByTag(FragUtils.getName(FragUtils.FragID.DASHBOARD));
            // The existing dashboard instance is reused when it is still registered under its tag;
            // otherwise FragUtils builds a new one.
            if(fragment == null) {
                fragment = FragUtils.getFragment(FragUtils.FragID.DASHBOARD, null);
            }
            // Insert the fragment by replacing any existing fragment
            FragmentTransaction ft = ((MWMainActivity)_cxt).getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
            ft.replace(R.id.mainLayout_content, fragment);
            ft.addToBackStack(null);
            // Allowing state loss lets the commit run even if the activity has already saved its
            // state when the task finishes.
            ft.commitAllowingStateLoss();
        }
    }
    
    public interface TaskCallback {
        void onFinish(boolean result);
    }
}
