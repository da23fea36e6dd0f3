/*
 * Inflates a layout holding a MyHorizontalListView, attaches a new UserInfoAdapter to it and loads
 * the member list given at construction. Taps on adapter items pass through the adapter's listener
 * to the outer HorizontalViewClickListener, if one is set. The constructor must inflate before
 * findViews and initViews, since both look up views in the inflated layout.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.MwUserInfo;
import com.miviria.challenge.datas.UserInfoAdapter;

import java.util.ArrayList;

public class HorizontalListViewMembers extends RelativeLayout {
    public interface HorizontalViewClickListener {
        void onClick(MwUserInfo userInfo);
    }

    /**
     * Stays null until setupHorizontalViewClickListener is called, so taps before then are
     * dropped.
     */
    private HorizontalViewClickListener listener = null;
    private Context mContext;
    private MyHorizontalListView horizontalListView;
    private UserInfoAdapter userInfoAdapter;
    private ArrayList<MwUserInfo> members;

    public HorizontalListViewMembers(Context context, AttributeSet attrs, ArrayList<MwUserInfo> members) {
        super(context, attrs);
        this.inflate(getContext(), R.layout.view_horizontal_listview_members, this);

        mContext = context;
        this.members = members;
        this.findViews();
        this.initViews();
    }

    public void setupHorizontalViewClickListener(HorizontalViewClickListener listener) {
        this.listener = listener;
    }

    private void findViews() {
        horizontalListView= (MyHorizontalListView) this.findViewById(R.id.viewHorizontalListViewMembers_list);
    }

    private void initViews() {
        userInfoAdapter = new UserInfoAdapter(mContext);
        horizontalListView.setAdapter(userInfoAdapter);
        userInfoAdapter.add(members, true);
        userInfoAdapter.setupUserInfoAdapterListener(new UserInfoAdapter.UserInfoAdapterListener() {
            @Override
            public void onClick(MwUserInfo userInfo) {
                // Read at tap time, so a listener set after construction still receives clicks.
                if(listener != null) {
                    listener.onClick(userInfo);
                }
            }
        });
    }
}
