/*
 * Unfollows one friend through the friend API on a background thread. Then, on the UI thread, it
 * marks the Friend as no longer followed and tells its list row to update. The Context must be an
 * MWMainActivity, because doInBackground casts it to reach the stored preferences.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwFriend;
import com.miviria.challenge.datas.Friend;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.FriendItemView;

import java.lang.ref.WeakReference;

public class UrUnfollowTask extends AsyncTask<Void, Void, Boolean> {
    Context _ctx;
    Friend _friend;
    /**
     * Held weakly so that a pending request does not keep a discarded row view alive; once the
     * view has been collected, the row update is skipped.
     */
    final WeakReference<FriendItemView> _friend_item_ref;
    
    public UrUnfollowTask(Context context, Friend friend, FriendItemView item_view) {
        super();
        _ctx = context;
        _friend = friend;
        _friend_item_ref = new WeakReference<FriendItemView>(item_view);
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try {
            MWMainActivity mw_act = (MWMainActivity)_ctx;              
            MwPref pref = mw_act.getPref();

            if (pref != null) {
                MwFriend api = new MwFriend(pref);
                
                if (api.unfollowFriend(_friend.getId()).isOK()) {
                    ret = true;
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
           
        return ret;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        
        // On failure, including a null pref or any exception, both the Friend and the view are
        // left unchanged.
        if (result) {
            _friend.setIsFriend(false);
            FriendItemView fr_item_view = _friend_item_ref.get();
            if (fr_item_view != null) {
                fr_item_view.unfollowFinish();
            }
        }
    }
}
