/*
 * Follows the owner of a training record on the server through MwFriend on a background thread. It
 * then updates the record and the follow button on the UI thread. Only on success does
 * onPostExecute mark the owner as followed and switch the image and label to their unfollow state.
 * On failure the views are left as they were.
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

public class TrFollowTask extends AsyncTask<Void, Void, Boolean> {
    TrainingRecord _tr;
    Context context;
    /**
     * Held weakly so the task does not keep the views alive; either one may be gone by the time
     * the task finishes.
     */
    final WeakReference<ImageView> followImageRef;
    final WeakReference<TextView> followTextRef;

    public TrFollowTask(Context ctx, TrainingRecord tr, ImageView followImage, TextView followText) {
        context = ctx;
        _tr = tr;

        this.followImageRef = new WeakReference<>(followImage);
        this.followTextRef = new WeakReference<>(followText);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        MwBase.RetVal ret;
        Boolean retVal = Boolean.FALSE;
        try {
            MWMainActivity activity = (MWMainActivity) context;
            MwPref pref = activity.getPref();
            if (pref == null) return retVal;

            MwFriend mwfriend = new MwFriend(pref);
            // The owner id is sent as text. A record without an owner throws here, and the catch
            // below turns that into false.
            ret = mwfriend.followFriend(String.valueOf(_tr._owner.id));
            if (ret.isOK()) {
                retVal = Boolean.TRUE;
            } else {
                retVal = Boolean.FALSE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            // update follow status
            _tr._owner.is_followed = true;

            ImageView followImage = followImageRef.get();
            if (followImage != null)
                followImage.setImageResource(R.drawable._ic_unfollow);
            TextView followText = followTextRef.get();
            if (followText != null) {
                // context is used directly here; the image and text are updated independently, so
                // either one can change without the other.
                followText.setText(context.getString(R.string.unfriend));
            }
        }
    }
}
