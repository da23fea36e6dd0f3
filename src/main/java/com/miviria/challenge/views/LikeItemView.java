/*
 * Binds one Like to a list row: it inflates item_like or reuses a given RelativeLayout row, loads
 * the profile image, shows the name in the DIN typeface and wires the row to open the dashboard
 * fragment for that Like. Both handlers cast the row's context to MWMainActivity, so the row must
 * live in that activity.
 */
package com.miviria.challenge.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Like;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.views.ImageViews.BezelImageView;

public class LikeItemView {
    RelativeLayout _parent_layout;
    MWStringMgr _str_mgr;
    Like _like;
    int _user_unit;

    private LinearLayout likeItem;
    private BezelImageView profileImage;
    private TextView profileText;

    /**
     * parent is used only for its context, and only when parent_view is null; a non-null
     * parent_view must be a RelativeLayout built from item_like so findViews can locate its
     * children.
     */
    public LikeItemView(ViewGroup parent, View parent_view, int user_unit, Like like, MWStringMgr str_mgr) {
        _user_unit = user_unit;
        _like = like;
        _str_mgr = str_mgr;

        if (parent_view == null) {
            LayoutInflater inf = LayoutInflater.from(parent.getContext());
            // Inflating with a null root leaves the row's layout params to the list that adds it.
            parent_view = inf.inflate(R.layout.item_like, null);
            _parent_layout = (RelativeLayout) parent_view;
        } else {
            _parent_layout = (RelativeLayout) parent_view;
        }

        // findViews must run first, since initViews writes into the children it looks up.
        findViews();
        initViews();
    }

    public View getView() {
        return _parent_layout;
    }

    void findViews() {
        likeItem = (LinearLayout) _parent_layout.findViewById(R.id.likeItem);
        profileImage = (BezelImageView) _parent_layout.findViewById(R.id.likeItem_profileImage);
        profileText = (TextView) _parent_layout.findViewById(R.id.likeItem_profileText);
    }

    void initViews() {
        String headerUrl = _like.getImgUrl();
        // A null or empty URL skips loading and clears profileImage, so no earlier image remains.
        if (headerUrl != null && !TextUtils.isEmpty(headerUrl)) {
            UtilsMgr.getImageLoader(_parent_layout.getContext()).displayImage(headerUrl, profileImage, UtilsMgr.getDisplayOptions(), null);
        } else {
            UtilsMgr.getImageLoader(_parent_layout.getContext()).cancelDisplayTask(profileImage);
            profileImage.setImageDrawable(null);
        }

        Typeface dinBold = UtilsMgr.getDinTf(_parent_layout.getContext());
        profileText.setTypeface(dinBold);
        profileText.setText(_like.getName());

        likeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity)_parent_layout.getContext()).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, _like);
            }
        });
        // ACTION_DOWN tints the row light gray; ACTION_UP opens the dashboard and restores white;
        // ACTION_CANCEL, as when a scrolling parent takes the touch, only restores white.
        likeItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        likeItem.setBackgroundColor(_parent_layout.getContext().getResources().getColor(R.color.light_gray));
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (action == MotionEvent.ACTION_UP) {
                            ((MWMainActivity) _parent_layout.getContext()).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, _like);
                        }
                        likeItem.setBackgroundColor(Color.WHITE);
                        break;

                    default:
                        break;
                }
                // Returning true consumes every event, which keeps the rest of the gesture, such
                // as the ACTION_UP, coming to this listener after the ACTION_DOWN.
                return true;
            }
        });

    }

}
