/*
 * Loads the friends for queryId and shows them in a list, with a loading layout until the first
 * result arrives. Loading is lazy: getFriendList starts an UrLoadFriendsTask only when isPrepared
 * (views and adapter built) and isVisible (set by the factories or by setUserVisibleHint) are both
 * true. The task is given the adapter, and FriendListAdapter.add stores the friends and hides the
 * loading layout.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Friend;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.UrLoadFriendsTask;
import com.miviria.challenge.views.FriendItemView;

import java.util.ArrayList;

public class FriendListFragment extends MWFragment {

    /**
     * Both flags must be true for getFriendList to start a load; whichever becomes true last
     * triggers it.
     */
    private boolean isVisible = false;
    private boolean isPrepared = false;

    private FriendListAdapter adapter;
    private Context mContext;
    private String queryId = null;

    private LinearLayout layoutLoading;
    private ListView list;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frag_friend_list, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        layoutLoading = (LinearLayout) view.findViewById(R.id.friendListFrag_loadingLayout);
        list = (ListView) view.findViewById(R.id.friendListFrag_list);
    }

    private void initViews() {
        // Stays visible until the adapter's add is first called.
        layoutLoading.setVisibility(View.VISIBLE);

        adapter = new FriendListAdapter();
        list.setAdapter(adapter);

        // Set before the call so the gate in getFriendList can pass now that the list and adapter
        // exist.
        isPrepared = true;
        getFriendList();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    public FriendListFragment() {
    }

    /**
     * Marks the fragment visible so the load starts as soon as its view is built. The bare
     * constructor leaves it waiting for setUserVisibleHint(true).
     */
    public static FriendListFragment newInstance(String fid) {

        FriendListFragment fragment = new FriendListFragment();
        if (fid != null) {
            fragment.queryId = fid;
        }
        fragment.isVisible = true;
        return fragment;
    }

    /**
     * Same as newInstance(String), except that fid is stored even when null and the result is
     * typed as Fragment.
     */
    public static Fragment newInstanceForFriends(String fid) {
        FriendListFragment fragment = new FriendListFragment();
        fragment.queryId = fid;
        fragment.isVisible = true;
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint()) {
            isVisible = true;
            getFriendList();
        } else {
            isVisible = false;
        }
    }

    private void getFriendList() {
        if (isPrepared && isVisible) {
            // A fresh task is made per call and not stored, so it is never cancelled from here.
            UrLoadFriendsTask task = new UrLoadFriendsTask(mContext, adapter, queryId);
            task.execute();
        }
    }

    public class FriendListAdapter extends BaseAdapter {

        private ArrayList<Friend> _friend_list;

        /**
         * The first call adopts the given list itself and ignores isClear; later calls clear if
         * asked, then append. The loading layout is hidden on every call, even when the list is
         * null.
         */
        public void add(ArrayList<Friend> friendList, boolean isClear) {
            if (_friend_list == null) {
                _friend_list = friendList;
            } else {
                if (isClear) {
                    _friend_list.clear();
                }
                if (friendList != null)
                    _friend_list.addAll(friendList);
            }
            layoutLoading.setVisibility(View.GONE);
        }

        public void clear() {
            if (_friend_list != null)
                _friend_list.clear();
        }

        @Override
        public int getCount() {
            if (null != _friend_list) {
                return _friend_list.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Positions outside the stored list give null.
            if (position >= 0 && position < _friend_list.size())
                return _friend_list.get(position);
            else
                return null;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Friend f = (Friend) getItem(position);

            // A new FriendItemView is made per row, with convertView passed along, and getView
            // supplies the row.
            FriendItemView itemView = new FriendItemView(mContext, convertView, f);
            return itemView.getView();
        }
    }

    @Override
    public int msgId() {
        return 266752;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
