/*
 * A list adapter builds one FriendItemView for each position it binds. The constructor reuses the
 * passed row when it is a LinearLayout with id friendItem_root and inflates a new one otherwise.
 * It then stores itself as the row's tag, looks up the child views and binds the Friend to them.
 * The tag is the state shared between a row and its pending follow tasks: followFinish and
 * unfollowFinish compare it with this instance before relabelling the button. The button label is
 * read from Friend.isFriend at bind time and again whenever a task reports back.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Friend;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.UrFollowTask;
import com.miviria.challenge.frgs.utils.UrUnfollowTask;
import com.miviria.challenge.utils.UtilsMgr;

/**
 * Binds one Friend to an item_friend_follow row: picture, name and a follow / unfollow button.
 * Tapping the row opens the user's home page. The button sends UrFollowTask or UrUnfollowTask;
 * the task updates the Friend and calls followFinish / unfollowFinish, which redraw the button.
 * The signed-in user gets no button for himself.
 */
public class FriendItemView {
    private final Context mContext;
    private final Friend _friend;

    private LinearLayout _parent_layout;
    private ImageView _icon_img;
    private TextView _name_txt;
    private TextView _follow_txt;

    /**
     * findViews must run before initViews, because initViews writes through the fields that
     * findViews fills in. A reused row keeps its children, so only the lookup is repeated and not
     * the inflate.
     */
    public FriendItemView(Context context, View convertView, Friend friend) {
        mContext = context;
        _friend = friend;

        // The id check stops a recycled row from a different layout from being cast and searched
        // for ids it does not have. Any other convertView, including null, leads to a fresh
        // inflate.
        if (convertView instanceof LinearLayout && convertView.getId() == R.id.friendItem_root) {
            _parent_layout = (LinearLayout) convertView;
        } else {
            _parent_layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_friend_follow, null);
        }
        // Task answers for a row that now shows another friend are not drawn.
        _parent_layout.setTag(this);
        findViews();
        initViews();
    }

    public View getView() {
        return _parent_layout;
    }

    /**
     * This compares by reference with the row's tag. A later FriendItemView built on the same
     * recycled row has replaced the tag, so this older instance leaves the button alone.
     */
    public void followFinish() {
        if (_parent_layout.getTag() == this) {
            showFollowState();
        }
    }

    /**
     * Uses the same tag check as followFinish. Both only relabel the button from the Friend's
     * current isFriend value.
     */
    public void unfollowFinish() {
        if (_parent_layout.getTag() == this) {
            showFollowState();
        }
    }

    private void findViews() {
        _icon_img = (ImageView) _parent_layout.findViewById(R.id.friendItem_icon);
        _name_txt = (TextView) _parent_layout.findViewById(R.id.friendItem_name);
        _follow_txt = (TextView) _parent_layout.findViewById(R.id.friendItem_follow);
    }

    private void initViews() {
        _icon_img.setImageResource(R.drawable.person_image_empty);
        // A null friend clears the name, hides the button and removes the click listener, so a
        // reused row does not open the previous friend's page.
        if (_friend == null) {
            _name_txt.setText("");
            _follow_txt.setVisibility(View.GONE);
            _parent_layout.setOnClickListener(null);
            return;
        }
        // With no URL, the placeholder set above stays in place, which also covers a picture left
        // over from a reused row.
        String url = _friend.getImgUrl();
        if (!TextUtils.isEmpty(url)) {
            UtilsMgr.getImageLoader(mContext).displayImage(url, _icon_img, UtilsMgr.getDisplayOptions(), null);
        }
        _name_txt.setText(_friend.getName());

        _parent_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation needs MWMainActivity; from any other context the tap does nothing.
                if (mContext instanceof MWMainActivity) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, _friend);
                }
            }
        });

        // is_self is true only when the context is MWMainActivity, its pref is non-null and the
        // pref's uid equals the friend's id. TextUtils.equals also counts two nulls as equal.
        boolean is_self = (mContext instanceof MWMainActivity)
                && ((MWMainActivity) mContext).getPref() != null
                && TextUtils.equals(((MWMainActivity) mContext).getPref().getUid(), _friend.getId());
        if (is_self) {
            _follow_txt.setVisibility(View.GONE);
            return;
        }
        // Visibility is set back explicitly because a reused row may come from a null or self
        // binding in which the button was hidden.
        _follow_txt.setVisibility(View.VISIBLE);
        showFollowState();
        _follow_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is chosen at tap time from isFriend, so it matches the current
                // state. FriendItemView.this is passed so the task can call followFinish or
                // unfollowFinish.
                if (_friend.isFriend()) {
                    new UrUnfollowTask(mContext, _friend, FriendItemView.this).execute();
                } else {
                    new UrFollowTask(mContext, _friend, FriendItemView.this).execute();
                }
            }
        });
    }

    private void showFollowState() {
        _follow_txt.setText(_friend.isFriend() ? R.string.unfollow : R.string.follow);
    }
}
