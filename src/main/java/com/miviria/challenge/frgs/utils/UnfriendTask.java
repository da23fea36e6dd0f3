/*
 * Unfollows the owner of a training record on the server, then on the main thread marks that owner
 * as not followed and switches the follow icon and text back to their follow state. The context
 * must be an MWMainActivity, because doInBackground casts it to reach the preferences. Any
 * failure, including a failed cast, makes the task return false and leaves both model and views
 * unchanged. The icon and text views are held weakly and each is updated only if it still exists.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwFriend;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class UnfriendTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Weak references so the task does not keep the views of a closed screen alive.
     */
    final WeakReference<ImageView> followImageRef;
    final WeakReference<TextView> followTextRef;
    Context context;
    TrainingRecord _tr;

    public UnfriendTask(
            Context context,
            TrainingRecord tr,
            ImageView followImageRef,
            TextView followTextRef
    ) {
        this.context = context;
        this._tr = tr;
        this.followImageRef = new WeakReference<>(followImageRef);
        this.followTextRef = new WeakReference<>(followTextRef);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            MwPref pref = ((MWMainActivity) context).getPref();
            if (pref != null) {
                MwFriend mwFriend = new MwFriend(pref);
                // The owner's id is sent as text, for example 1234 becomes "1234".
                MwBase.RetVal retVal = mwFriend.unfollowFriend(String.valueOf(_tr._owner.id));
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
            // update follow icon
            _tr._owner.is_followed = false;
            ImageView followImg = followImageRef.get();
            if (followImg != null) {
                followImg.setImageResource(R.drawable._ic_follow);
            }

            // update follow text
            TextView followText = followTextRef.get();
            if (followText != null) {
                // Reads the label through the stored context, which is held strongly and so is
                // still usable here.
                followText.setText(context.getString(R.string.friend));
            }
        }
    }
}
