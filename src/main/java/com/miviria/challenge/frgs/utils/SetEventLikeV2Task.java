/*
 * Sends a like for a training record on a background thread, then updates the record and the like
 * views on the UI thread if the request succeeded. A recordType of 3 goes to the share-like
 * endpoint, and every other type goes to the event-like endpoint. The constructor captures the
 * record, the current user's id, name and icon path, the suffix text for the people count, and the
 * resource for the liked icon. The layouts are held weakly so the task does not keep them alive.
 * The context must be an MWMainActivity, because doInBackground casts it to reach the preferences.
 * On failure neither the record nor the views change.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.datas.UserBasicInfo;
import com.miviria.challenge.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class SetEventLikeV2Task extends AsyncTask<Void, Void, Boolean> {
    private Context _ctx;
    private TrainingRecord _tr;
    private int _like_over_res_id;
    /**
     * Both layouts may have been collected by the time the request returns, so onPostExecute
     * checks each one for null before using it.
     */
    final WeakReference<LinearLayout> _like_ll_ref;
    final WeakReference<LinearLayout> _like_info_ref;
    private long _user_id;
    private String _user_name;
    private String _user_icon_path;
    private String _people_str;

    public SetEventLikeV2Task(Context ctx, TrainingRecord tr,
                              LinearLayout ll,LinearLayout llInfo,
                              long user_id, String user_name, String user_icon_path,
                              String people_str,
                              int like_over_res_id) {
        _ctx = ctx;
        _tr = tr;
        _like_over_res_id = like_over_res_id;
        _like_ll_ref = new WeakReference<LinearLayout>(ll);
        _like_info_ref = new WeakReference<LinearLayout>(llInfo);
        _user_id = user_id;
        _user_name = user_name;
        _user_icon_path = user_icon_path;
        _people_str = people_str;
    }
    @Override
    protected Boolean doInBackground(Void... voids) {
        try{
            // This stays false when the preferences are null or the server reports failure.
            Boolean bOK = false;
            // If the context is not an MWMainActivity, this cast throws, the catch below handles
            // it, and the task yields false.
            MWMainActivity act = (MWMainActivity)_ctx;
            MwPref pref = act.getPref();
            if(pref!=null){
                MwRecord mr = new MwRecord(pref);
                MwBase.RetVal rv;
                // Only recordType 3 uses setShareLike; every other value uses setEventLikeV2 with
                // the same id.
                if(_tr.recordType == 3) {
                    rv = mr.setShareLike(Long.valueOf(_tr._id));
                }else{
                    rv = mr.setEventLikeV2(Long.valueOf(_tr._id));
                }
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
        // doInBackground returns only a literal true or false, never null, so unboxing here cannot
        // throw.
        if(aBoolean){
            //如果讚成功 會 ➟ ❤️
            _tr._is_liked = true;
            // The record is updated before the views so that the like-info block below reads the
            // new count and like-user list.
            _tr.addLikeToFront(_user_id, _user_name, _user_icon_path);
            LinearLayout llLike = _like_ll_ref.get();
            if(llLike != null) {
                ImageView btnLike = (ImageView) llLike.findViewById(R.id.viewLikeAndComment_like);
                TextView tvLike = (TextView) llLike.findViewById(R.id.viewLikeAndComment_likeText);
                // The like button switches to the caller's liked icon, and its label turns gray.
                btnLike.setImageResource(_like_over_res_id);
                tvLike.setTextColor(_ctx.getResources().getColor(R.color.gray));
            }
            LinearLayout llLikeInfo = _like_info_ref.get();
            if(llLikeInfo != null) {
                TextView tvLikeFirstName = (TextView) llLikeInfo.findViewById(R.id.viewLikeAndComment_likeFirstName);
                TextView tvLikePeople = (TextView) llLikeInfo.findViewById(R.id.viewLikeAndComment_likePeople);
                TextView tvAnd = (TextView) llLikeInfo.findViewById(R.id.viewLikeAndComment_and);
                llLikeInfo.setVisibility(View.VISIBLE);
                // With only one like the line shows just a name. With a count of 4 it shows the
                // name, the "and" label, and "3" followed by _people_str.
                if (_tr.get_like_cnt() <= 1) {
                    tvLikePeople.setVisibility(View.GONE);
                    tvAnd.setVisibility(View.GONE);
                } else {
                    tvLikePeople.setVisibility(View.VISIBLE);
                    tvAnd.setVisibility(View.VISIBLE);
                    tvLikePeople.setText(String.valueOf(_tr.get_like_cnt() - 1) + _people_str);
                }
                // The shown name is element 0 of the record's like-user list, read after
                // addLikeToFront and cast to UserBasicInfo.
                tvLikeFirstName.setText(((UserBasicInfo) _tr.getLikeUsers().get(0)).getName());
            }
        }
    }
}
