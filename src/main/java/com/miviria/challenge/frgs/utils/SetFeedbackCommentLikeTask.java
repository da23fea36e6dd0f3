package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.connects.mwapiv1.data.MdbReport;
import com.miviria.challenge.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

/**
 * Likes a feedback comment on the server and, on success, shows the liked icon and the new count.
 */
public class SetFeedbackCommentLikeTask extends AsyncTask<Void, Void, Boolean> {

    Context mContext;
    MdbReport.FeedbackComment mComment;
    WeakReference<ImageView> mMsgLikeImageRef;
    WeakReference<TextView> mMsgLikeTextRef;

    public SetFeedbackCommentLikeTask(Context context, MdbReport.FeedbackComment comment, ImageView msg_like_img, TextView msg_like_txt){
        mContext = context;
        mComment = comment;
        mMsgLikeImageRef = new WeakReference<ImageView>(msg_like_img);
        mMsgLikeTextRef = new WeakReference<TextView>(msg_like_txt);
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     * <p/>
     * This method can call {@link #publishProgress} to publish updates
     * on the UI thread.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        try{
            Boolean bOK = false;
            // If the context is not an MWMainActivity, the cast fails, the exception is caught and
            // the task reports false.
            MWMainActivity act = (MWMainActivity)mContext;
            MwPref pref = act.getPref();
            if(pref!=null){
                MwRecord mr = new MwRecord(pref);
                MwBase.RetVal rv;
                rv = mr.setCommentLike(String.valueOf(mComment.comment_id));
                if(rv.isOK()){
                    bOK = true;
                }
            }
            return bOK;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(aBoolean) {
            // The count is raised locally by one, for example from 2 to 3, rather than read back
            // from the server.
            mComment.like_user_cnt += 1;
            ImageView iv = mMsgLikeImageRef.get();
            if (iv != null) {
                iv.setImageResource(R.drawable._ic_liked);
            }
            TextView tv = mMsgLikeTextRef.get();
            if (tv != null) {
                tv.setText(String.valueOf(mComment.like_user_cnt));
                // The count is shown even if its text was hidden before.
                tv.setVisibility(View.VISIBLE);
            }
        }
    }
}
