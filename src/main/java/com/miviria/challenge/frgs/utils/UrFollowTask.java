/*
 * Follows a friend on the server by the friend's id and, on success, marks the Friend as a friend
 * and tells its item view that the follow finished. The context must be an MWMainActivity, because
 * doInBackground casts it to reach the preferences. Any failure returns false and leaves both the
 * model and the view unchanged.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwFriend;
import com.miviria.challenge.datas.Friend;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.FriendItemView;

import java.lang.ref.WeakReference;

public class UrFollowTask extends AsyncTask<Void, Void, Boolean> {
    Context _ctx;
    Friend _friend;
    /**
     * Weak so a recycled or closed item view is not kept alive.
     */
    final WeakReference<FriendItemView> _friend_item_ref;

    public UrFollowTask(Context context, Friend friend, FriendItemView friend_item) {
        this._ctx = context;
        this._friend = friend;
        this._friend_item_ref = new WeakReference<>(friend_item);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            MwPref pref = ((MWMainActivity)_ctx).getPref();
            if (pref != null) {
                MwFriend mwFriend = new MwFriend(pref);
                MwBase.RetVal retVal = mwFriend.followFriend(_friend.getId());
                if (retVal.isOK()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            // The model is updated before the view check, so the friend flag holds even when the
            // item view has already been collected.
            _friend.setIsFriend(true);
            FriendItemView item_view = _friend_item_ref.get();
            if (item_view != null) {
                item_view.followFinish();
            }
        }
    }
}
