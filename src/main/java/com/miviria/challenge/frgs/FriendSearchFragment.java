/*
 * Provides a nickname search that shows matching friends in a list and loads further pages as the
 * user scrolls. Tapping the search icon resets the list state and starts a SearchFriendSimpleTask
 * with an offset of 0. Scrolling to the bottom, or tapping the no-data or no-network footer,
 * starts another task at offset previousTotal. Each result arrives in refreshList, which either
 * replaces or appends the adapter's data. Two fields coordinate the tasks: searchSerial makes
 * results from superseded searches be ignored, and isTaskRun keeps a second task from starting
 * while one is pending.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.Friend;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.SearchFriendSimpleTask;
import com.miviria.challenge.views.FriendItemView;

import java.util.ArrayList;

public class FriendSearchFragment extends MWFragment{

    private Context mContext;
    private View currentView;
    private LinearLayout searchLayout;
    private ImageView searchImage;
    private EditText searchText;
    private InputMethodManager inputMethodManager;
    private ListView list;
    private FriendSearchAdapter adapter;
    private ProgressBar loadBar;
    View mLoadingView;
    View mNoDataView;
    View mNoNetworkView;
    /**
     * Item count the list had when the last page arrived, footers included. It is also the offset
     * sent to the search task, and refreshList appends when it is above 0 and replaces when it is
     * 0.
     */
    private int previousTotal = 0;
    /**
     * True while a page is awaited. onScroll starts another page only after the growing item count
     * has cleared this flag.
     */
    private boolean loading = true;
    /**
     * Set by a fresh search so that its first result set scrolls the list back to the top.
     */
    private boolean isReSearch = false;
    /**
     * Guards against overlapping searches. It is cleared when a result (even null) comes back,
     * or when a new search starts.
     */
    private boolean isTaskRun = false;
    /**
     * Bumped by each new search so results from tasks started before it are ignored.
     */
    private int searchSerial = 0;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.mContext = context;
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_friend_search, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the window token of the view saved in onViewCreated, so onViewCreated must have run
        // before the fragment pauses.
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    }

    public static FriendSearchFragment newInstance() {
        return new FriendSearchFragment();
    }

    private void findViews(View view) {
        loadBar =(ProgressBar)view.findViewById(R.id.friendSearchFrag_loadBar);
        searchLayout = (LinearLayout)view.findViewById(R.id.friendSearchFrag_searchLayout);
        searchImage = (ImageView)view.findViewById(R.id.friendSearchFrag_searchImage);
        searchText = (EditText)view.findViewById(R.id.friendSearchFrag_searchText);
        list = (ListView) view.findViewById(R.id.friendSearchFrag_list);
        // The three footers are inflated once, without a parent, and are then added to and removed
        // from the list as the search state changes.
        LayoutInflater inflater = (LayoutInflater)list.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoadingView = inflater.inflate(R.layout.item_loading,null);
        mNoNetworkView = inflater.inflate(R.layout.item_no_network,null);
        mNoDataView = inflater.inflate(R.layout.item_no_data,null);
    }

    private void initViews() {
        adapter = new FriendSearchAdapter();
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = searchText.getText().toString();
                // Empty text is ignored. Otherwise the keyboard is hidden and the state is reset
                // so that old rows and any pending task are dropped. The progress bar then
                // replaces the search row until refreshList restores it.
                if(!TextUtils.isEmpty(nickname)) {
                    inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                    resetAdapterAndListView();
                    loadBar.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                    searchFriend(nickname);
                }
            }
        });
        // Footers are attached before setAdapter and removed right after, so they can be shown later on demand
        list.addFooterView(mLoadingView);
        list.addFooterView(mNoNetworkView);
        list.addFooterView(mNoDataView);
        list.setAdapter(adapter);
        list.removeFooterView(mLoadingView);
        list.removeFooterView(mNoNetworkView);
        list.removeFooterView(mNoDataView);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(loading) {
                    // The +1 keeps the loading footer alone from counting as new data. For
                    // example, with previousTotal 20 the footer makes the total 21, which leaves
                    // loading true. When 20 more rows arrive and the footer is removed, the total
                    // is 40, so previousTotal becomes 40.
                    if (totalItemCount > previousTotal+1) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // The last visible item is the last item, so the user has reached the bottom of
                // the loaded rows.
                if(!loading && (firstVisibleItem + visibleItemCount) == totalItemCount) {
                    String nickname = searchText.getText().toString();
                    if(!TextUtils.isEmpty(nickname)) {
                        list.addFooterView(mLoadingView);
                        searchFriend(nickname);
                        // Set again so that further scroll events start nothing until the item
                        // count grows past previousTotal+1.
                        loading = true;
                    }
                }
            }
        });
        // The no-network and no-data footers act as retry buttons. They swap themselves for the
        // loading footer and repeat the search at the current offset.
        mNoNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = searchText.getText().toString();
                if(!TextUtils.isEmpty(nickname)) {
                    list.removeFooterView(mNoNetworkView);
                    list.removeFooterView(mNoDataView);
                    list.addFooterView(mLoadingView);
                    searchFriend(nickname);
                }
            }
        });
        mNoDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = searchText.getText().toString();
                if(!TextUtils.isEmpty(nickname)) {
                    list.removeFooterView(mNoNetworkView);
                    list.removeFooterView(mNoDataView);
                    list.addFooterView(mLoadingView);
                    searchFriend(nickname);
                }
            }
        });
    }

    /**
     * Called only for a new search from the icon. It empties the rows and restarts paging from
     * offset 0.
     */
    private void resetAdapterAndListView() {
        loading = true;
        isReSearch = true;
        adapter.clear();
        adapter.notifyDataSetChanged();
        previousTotal = 0;
        // Any task still running captured the old serial, so its result will fail the check in
        // onFinish.
        searchSerial++;
        // Lets the new search start at once even if an older task is still pending. That older
        // result is then dropped by the serial check.
        isTaskRun = false;
    }

    private void searchFriend(String nickname) {
        // Only one task runs at a time, and a request made while one is pending is simply dropped.
        if(isTaskRun) return;
        isTaskRun = true;
        final int serial = searchSerial;
        SearchFriendSimpleTask task = new SearchFriendSimpleTask(mContext,nickname,previousTotal);
        task.setupTaskCallback(new SearchFriendSimpleTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<Friend> friendList) {
                // The result is discarded if a new search began after this task started.
                if (serial != searchSerial) return;
                refreshList(friendList);
            }
        });
        task.execute();
    }

    private void refreshList(ArrayList<Friend> friendList) {
        // Clearing the flag here lets a new page or retry start even when the result is null.
        isTaskRun = false;
        list.removeFooterView(mLoadingView);
        loadBar.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        // A null result shows the no-data footer, which retries when tapped. The rows already
        // loaded stay.
        if(friendList==null) {
            list.addFooterView(mNoDataView);
        } else {
            // Offset 0 means this is the first page, so it replaces any rows. A later page is
            // appended.
            if (previousTotal > 0) {
                adapter.add(friendList, false);
            } else {
                adapter.add(friendList, true);
            }
            adapter.notifyDataSetChanged();
            if (isReSearch) {
                isReSearch = false;
                list.setSelection(0);
            }
        }
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 0;
    }

    public class FriendSearchAdapter extends BaseAdapter {

        private ArrayList<Friend> _friend_list;

        public FriendSearchAdapter() {
        }

        /**
         * The first non-null list becomes the backing list itself, not a copy, and later lists are
         * appended to it. isRemoveAll clears the old rows before adding. A null list leaves the
         * contents unchanged.
         */
        public void add(ArrayList<Friend> friendList, boolean isRemoveAll) {
            if(_friend_list==null) {
                _friend_list = friendList;
            } else {
                if (isRemoveAll && friendList!=null) {
                    _friend_list.clear();
                }
                if(friendList!=null) {
                    _friend_list.addAll(friendList);
                }
            }
        }

        public void clear(){
            if(_friend_list!=null) {
                _friend_list.clear();
            }
        }

        @Override
        public int getCount() {
            int count = 0;
            if(_friend_list != null) {
                count = _friend_list.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            Object object = null;
            if((position >= 0) && (position < _friend_list.size())) {
                object = _friend_list.get(position);
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convert, ViewGroup parent) {
            View view;
            Friend friend = (Friend) getItem(position);
            FriendItemView itemView = new FriendItemView(mContext, convert, friend);
            view = itemView.getView();
            return view;
        }
    }
}
