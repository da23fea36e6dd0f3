/*
 * The constructor reuses the passed row when it is a LinearLayout with id groupVerifyItem_root and
 * stores this instance as the row's tag. initViews then resets the status text and button
 * visibility before binding the applicant. A button tap goes through reply, which is guarded by
 * _is_sending and starts a ReplyClubInviteTask; the task's onPostExecute clears the guard and its
 * delegate calls onReplied. onReplied sends the refresh broadcast, then either hands a refusal to
 * the delegate or, if the row still belongs to this instance, swaps the buttons for the status
 * text.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.ClubApplicants;
import com.miviria.challenge.frgs.utils.ReplyClubInviteTask;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.prefs.MwPref;

/**
 * Binds one club applicant to an item_group_verify row with accept and refuse buttons. Both send
 * ReplyClubInviteTask for the club and the applicant. An accepted applicant stays in the list
 * marked as accepted; a refused one is handed to the VerifyDelegate, which removes the row. After
 * either answer the club pages are told to reload (local broadcast PREF_REFRESH_CLUBINFO), so the
 * applicant count on the club page follows.
 */
public class GroupVerifyItemView {

    /**
     * The owner of the list implements this and receives the applicant whose refusal went through;
     * this class does not change the row itself on a refusal.
     */
    public interface VerifyDelegate {
        void verifyRefused(ClubApplicants applicants);
    }

    private final Context mContext;
    private final String _club_id;
    private final ClubApplicants _applicant;
    /**
     * The delegate is optional. Without one, a refusal still sends the broadcast, but the row
     * keeps its buttons.
     */
    private VerifyDelegate _delegate;
    /**
     * The flag belongs to each instance, so rebinding the row creates a new instance whose flag
     * starts as false.
     */
    private boolean _is_sending = false;

    private LinearLayout _parent_layout;
    private ImageView _icon_img;
    private TextView _name_txt;
    private TextView _status_txt;
    private Button _verify_btn;
    private Button _refuse_btn;

    public GroupVerifyItemView(Context context, View convertView, String club_id, ClubApplicants applicant) {
        mContext = context;
        _club_id = club_id;
        _applicant = applicant;

        if (convertView instanceof LinearLayout && convertView.getId() == R.id.groupVerifyItem_root) {
            _parent_layout = (LinearLayout) convertView;
        } else {
            _parent_layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_group_verify, null);
        }
        // The tag lets onReplied tell whether the row still shows this applicant, because a newer
        // instance built on the recycled row replaces the tag.
        _parent_layout.setTag(this);
        findViews();
        initViews();
    }

    public View getView() {
        return _parent_layout;
    }

    public void setVerifyDelegate(VerifyDelegate delegate) {
        _delegate = delegate;
    }

    /**
     * The answer of ReplyClubInviteTask, on success only.
     */
    private void onReplied(String status) {
        // The broadcast goes out first for either answer, before the delegate or the row is
        // touched.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(MwPref.PREF_REFRESH_CLUBINFO));
        if (ReplyClubInviteTask.REPLY_REFUSED.equals(status)) {
            if (_delegate != null) {
                _delegate.verifyRefused(_applicant);
            }
        } else if (_parent_layout.getTag() == this) {
            showVerified();
        }
    }

    private void findViews() {
        _icon_img = (ImageView) _parent_layout.findViewById(R.id.groupVerifyItem_icon);
        _name_txt = (TextView) _parent_layout.findViewById(R.id.groupVerifyItem_name);
        _status_txt = (TextView) _parent_layout.findViewById(R.id.groupVerifyItem_status);
        _verify_btn = (Button) _parent_layout.findViewById(R.id.groupVerifyItem_verify);
        _refuse_btn = (Button) _parent_layout.findViewById(R.id.groupVerifyItem_refuse);
    }

    private void initViews() {
        _icon_img.setImageResource(R.drawable.person_image_empty);
        // These three resets undo an earlier binding of a recycled row, which may have shown the
        // accepted status with the buttons hidden.
        _status_txt.setVisibility(View.GONE);
        _verify_btn.setVisibility(View.VISIBLE);
        _refuse_btn.setVisibility(View.VISIBLE);
        if (_applicant == null) {
            _name_txt.setText("");
            _verify_btn.setVisibility(View.GONE);
            _refuse_btn.setVisibility(View.GONE);
            return;
        }
        if (!TextUtils.isEmpty(_applicant.getIcon())) {
            UtilsMgr.getImageLoader(mContext).displayImage(_applicant.getIcon(), _icon_img, UtilsMgr.getDisplayOptions(), null);
        }
        _name_txt.setText(_applicant.getName());

        _verify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply(ReplyClubInviteTask.REPLY_VERIFY);
            }
        });
        _refuse_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply(ReplyClubInviteTask.REPLY_REFUSED);
            }
        });
    }

    /**
     * One answer at a time. A failed request gets no callback and leaves the row as it was, so the
     * user can answer again.
     */
    private void reply(String status) {
        if (_is_sending) {
            return;
        }
        _is_sending = true;
        // onPostExecute is overridden to clear the guard before calling super. The guard is
        // therefore lowered for a failed request as well as a successful one, and it is already
        // false by the time super.onPostExecute runs.
        ReplyClubInviteTask task = new ReplyClubInviteTask(mContext, _club_id, status, _applicant.getUid()) {
            @Override
            protected void onPostExecute(Boolean ok) {
                _is_sending = false;
                super.onPostExecute(ok);
            }
        };
        // onReplied receives the status that the task reports, not the status argument captured by
        // reply.
        task.delegate = new ReplyClubInviteTask.ReplyDelegate() {
            @Override
            public void replyCallback(boolean update_ok, String reply_status) {
                onReplied(reply_status);
            }
        };
        task.execute();
    }

    /**
     * Leaves only the status text showing; initViews undoes this when the row is rebound.
     */
    private void showVerified() {
        _verify_btn.setVisibility(View.GONE);
        _refuse_btn.setVisibility(View.GONE);
        _status_txt.setVisibility(View.VISIBLE);
    }
}
