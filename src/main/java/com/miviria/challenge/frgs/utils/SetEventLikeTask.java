/*
 * Likes a timeline event on the server in the background, using timelineId and rid from the
 * record's eventJson plus its eventType. On success, the UI thread marks the TrainingRecord as
 * liked and adds the current user to its like list through addLikeToFront. It then updates two
 * optional views: the like button row and the row listing who liked it. A failed call changes
 * neither the record nor the views. Both views are held weakly, so each is updated only if it
 * still exists.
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

public class SetEventLikeTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Weak references keep the task from holding the views alive. Each is fetched and checked for
     * null in onPostExecute.
     */
    final WeakReference<LinearLayout> _like_ll_ref;
    final WeakReference<LinearLayout> _like_info_ref;

    private TrainingRecord _tr;
    private Context _ctx;
    /**
     * Image resource set on the like icon once the like succeeds.
     */
    private int _like_over_res_id;

    private long _user_id;
    private String _user_name;
    private String _user_icon_path;
    /**
     * Text appended after the count of other likers.
     */
    private String _people_str;

    public SetEventLikeTask(Context _ctx, TrainingRecord _tr,
                            LinearLayout _like_ll, LinearLayout _like_info_ll,
                            long _user_id, String _user_name, String _icon_path, String _people_str,
                            int _like_over_res_id) {
        this._ctx = _ctx;
        this._tr = _tr;
        this._like_over_res_id = _like_over_res_id;
        this._like_ll_ref = new WeakReference<>(_like_ll);
        this._like_info_ref = new WeakReference<>(_like_info_ll);

        this._user_id = _user_id;
        this._user_name = _user_name;
        this._user_icon_path = _icon_path;
        this._people_str = _people_str;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;

        try {
            MWMainActivity parent_mw = (MWMainActivity) this._ctx;
            MwPref pref = parent_mw.getPref();
            if (pref != null) {
                MwRecord mwRecord = new MwRecord(pref);
                // optLong returns 0 when a key is missing or its value cannot be read as a number.
                // A record without timelineId or rid therefore still sends a request, with 0 in
                // that place.
                MwBase.RetVal ret_val = mwRecord.setEventLike(_tr.eventJson.optLong("timelineId"),
                    _tr.eventType, _tr.eventJson.optLong("rid"));

                if (ret_val.isOK()) {
                   ret = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (aBoolean) {
            // The record is updated before the views, so get_like_cnt and getLikeUsers below
            // already include this like.
            _tr._is_liked = true;
            _tr.addLikeToFront(_user_id, _user_name, _user_icon_path);

            //viewLikeAndComment_like
            LinearLayout ll = _like_ll_ref.get();
            if (ll != null) {
                // ll must contain both child views. If either is missing, a method call on null
                // throws on the UI thread, outside any catch.
                ImageView like_img = (ImageView) ll.findViewById(R.id.viewLikeAndComment_like);
                TextView like_text = (TextView) ll.findViewById(R.id.viewLikeAndComment_likeText);
                like_img.setImageResource(_like_over_res_id);
                // The like text turns gray to show the liked state, alongside the new icon.
                like_text.setTextColor(_ctx.getResources().getColor(R.color.gray));
            }

            LinearLayout info_ll = _like_info_ref.get();
            if (info_ll != null) {
                TextView like_first = (TextView) info_ll.findViewById(R.id.viewLikeAndComment_likeFirstName);
                TextView like_people = (TextView) info_ll.findViewById(R.id.viewLikeAndComment_likePeople);
                TextView and = (TextView) info_ll.findViewById(R.id.viewLikeAndComment_and);
                // The summary row is shown even if it was hidden, since at least one like now
                // exists.
                info_ll.setVisibility(View.VISIBLE);

                // The count includes the current user. With 1 like only the first name shows. With
                // 3 likes the people text reads "2" followed by _people_str.
                if (_tr.get_like_cnt() <= 1) {
                    like_people.setVisibility(View.GONE);
                    and.setVisibility(View.GONE);
                } else {
                    like_people.setVisibility(View.VISIBLE);
                    and.setVisibility(View.VISIBLE);
                    like_people.setText(String.valueOf(_tr.get_like_cnt() - 1) + _people_str);
                }
                // getLikeUsers must be non-empty here, and its first entry must be a UserBasicInfo
                // for the cast to succeed.
                like_first.setText(((UserBasicInfo) _tr.getLikeUsers().get(0)).getName());
            }
        }
    }
}
