/*
 * Lets the user pick members and send them a group invitation. ClubGetInfoTask fills
 * clubInfoListAdapter, typing filters it, and the search footer fetches more users by the typed
 * name. Tapping a row adds or removes that member in inviteList, which drives the horizontal strip
 * and the count on the invite label. Tapping the invite layout writes the selected ids onto mGroup
 * and runs ClubInviteTask, whose callback leaves the screen. Both tasks read mGroup, and onAttach
 * must run before the views are built because it sets mContext and inputMethodManager.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.ClubInfoListAdapter;
import com.miviria.challenge.datas.ClubInviteAdapter;
import com.miviria.challenge.datas.ClubMember;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.frgs.utils.ClubGetInfoTask;
import com.miviria.challenge.frgs.utils.ClubInviteTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TaskResult;
import com.miviria.challenge.views.MyHorizontalListView;
import com.miviria.challenge.views.utils.CustomEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * GroupInviteFragment
 * - Select members and invite to a group
 */
public class GroupInviteFragment extends MWFragment implements ClubInviteTask.TaskCallback, ClubGetInfoTask.TaskCallback {

    private final static String TAG = "GroupInviteFragment";

    private final static Boolean DEBUG = false;

    private View currentView;

    private Context mContext;

    private Group mGroup;

    //---  Invite  ---
    private MyHorizontalListView horizontalListView;

    private LinearLayout layoutInvite;

    private TextView textViewInvite;

    private ListView listView;

    private CustomEditText editTextSearchFriend;

    private ProgressBar loadBar;

    // list
    private ClubInfoListAdapter clubInfoListAdapter;

    // invite list
    private ClubInviteAdapter clubInviteAdapter;

    // invite list
    private int numberOfSelect = 0;
    /**
     * Current selection, toggled in onSelectNew; contains and remove match members by ClubMember
     * equality, and its size is the number shown on the invite label.
     */
    private ArrayList<ClubMember> inviteList = new ArrayList<>();

    //---  list  ---
    // For display list
    private int previousTotal = 0;      // previous total count
    /**
     * Paging bookkeeping for onScroll: while loading is true, a growth of the list past
     * previousTotal plus tempFriendCount plus one is recorded and the flag drops; reaching the
     * last row raises it again.
     */
    private boolean loading = true;     // flag for loading
    private CharSequence tempChar = null;
    /**
     * Set only while no text has ever been typed, so it holds the unfiltered list size.
     */
    private int tempFriendCount = 0;    // temp friend count for search

    View mLoadingView;
    View mNoNetworkView;
    View mNoDataView;
    View searchMoreView;

    private InputMethodManager inputMethodManager;

    public GroupInviteFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // currentView is set in onViewCreated, so this assumes the view was created before the
        // pause.
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // Kept for the three places that hide the keyboard: onPause, prepareInvite and the search
        // footer click.
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_invite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;
        findViews(view);
        initViews();
    }

    private void findViews(View currentView) {

        editTextSearchFriend = (CustomEditText)currentView.findViewById(R.id.fragGroupInvite_searchFriend);
        listView = (ListView)currentView.findViewById(R.id.fragGroupInvite_friendList);
        loadBar = (ProgressBar)currentView.findViewById(R.id.fragGroupInvite_progressBar);

        // for invite
        layoutInvite = (LinearLayout)currentView.findViewById(R.id.fragGroupInvite_invite);
        textViewInvite = (TextView)currentView.findViewById(R.id.fragGroupInvite_inviteText);

        // horizontalList
        horizontalListView = (MyHorizontalListView)currentView.findViewById(R.id.fragGroupInvite_horizontalList);

        // list more
        LayoutInflater inflater = (LayoutInflater) listView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so they can be attached later as list footers.
        mLoadingView = inflater.inflate(R.layout.item_loading, null);
        mNoNetworkView = inflater.inflate(R.layout.item_no_network, null);
        mNoDataView = inflater.inflate(R.layout.item_no_data, null);
        searchMoreView = inflater.inflate(R.layout.item_search_mw_user, null);
    }

    private void initViews() {

        loadBar.setVisibility(View.VISIBLE);

        layoutInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareInvite();
            }
        });

        // init edit text
        editTextSearchFriend.setDrawableClickListener(new CustomEditText.DrawableClickListener() {

            @Override
            public void onClick(CustomEditText.DrawableClickListener.DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        editTextSearchFriend.getText().clear();
                        break;

                    default:
                        break;
                }

            }

        });

        editTextSearchFriend.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Fires for any edit at position 0 that inserts nothing. Examples are the right
                // drawable clearing all text (start 0, before = old length, count 0) and deleting
                // the first character. Either one starts a reload that is not filtered by name.
                if(start == 0 && count == 0) {
                    searchMoreUser(null);
                }

                // Kept for onFinish to re-apply the filter after a fetch; after the first edit it
                // is never null again, even when the text is empty.
                tempChar = s;
                clubInfoListAdapter.getFilter().filter(s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        clubInfoListAdapter = new ClubInfoListAdapter(mContext, loadBar, ClubInfoListAdapter.ClubInfoType.CLUB_INVITE, null);
        clubInfoListAdapter.setClubInfoAdapterListener(new ClubInfoListAdapter.ClubInfoAdapterListener() {
            @Override
            public void onSelectNew(ClubMember clubMember) {

                // add/remove user from inviteList
                if(inviteList.contains(clubMember)) {
                    inviteList.remove(clubMember);
                }else {
                    inviteList.add(clubMember);
                }

                // For example, two selected members give the formatted label with 2 and make the
                // invite layout clickable; deselecting both hides the strip and restores the plain
                // label.
                numberOfSelect = inviteList.size();
                if(numberOfSelect > 0) {
                    // If there are a number of friends to select,
                    // set "INVITE (n)" and show horizontalListView
                    horizontalListView.setVisibility(View.VISIBLE);
                    layoutInvite.setClickable(true);
                    textViewInvite.setText(String.format(mContext.getString(R.string.mwgroup_tab_invite_with_number), numberOfSelect));
                }else {
                    // If there are no any friend to select,
                    // set "INVITE" and hide horizontalListView.
                    horizontalListView.setVisibility(View.GONE);
                    layoutInvite.setClickable(false);
                    textViewInvite.setText(mContext.getString(R.string.mwgroup_tab_invite));
                }

                // To change invite friend's list.
                clubInviteAdapter.add(inviteList, true);
                clubInviteAdapter.notifyDataSetChanged();
            }

            @Override
            public void kickSelect(ClubMember clubMember) {

            }
        });

        // add list footer view
        listView.addFooterView(mLoadingView);
        // Footers are added before setAdapter so ListView wraps the adapter with footer support,
        // which older Android versions need for adding footers later. Both are removed straight
        // away and shown again only by the search footer click and onFinish.
        listView.addFooterView(searchMoreView);
        listView.setAdapter(clubInfoListAdapter);
        listView.removeFooterView(mLoadingView);
        listView.removeFooterView(searchMoreView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if(loading) {
                    // Trace: with previousTotal 0 and tempFriendCount 0, a list of 21 rows exceeds
                    // 1. loading becomes false and previousTotal 21; if no text was ever typed,
                    // tempFriendCount also becomes 21, so the next step needs more than 43 rows.
                    if (totalItemCount > (previousTotal+tempFriendCount+1)) {
                        loading = false;
                        previousTotal = totalItemCount;

                        if(tempChar == null) {
                            tempFriendCount = totalItemCount;
                        }
                    }
                }

                // This only re-arms the flag; no fetch is started from scrolling.
                if (!loading && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    loading = true;
                }
            }
        });

        // friend invite
        searchMoreUser(null);

        // invite smooth horizontal list view
        clubInviteAdapter = new ClubInviteAdapter(mContext);
        horizontalListView.setAdapter(clubInviteAdapter);

        searchMoreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String nameId = editTextSearchFriend.getText().toString();

                if(!TextUtils.isEmpty(nameId)) {
                    inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

                    listView.removeFooterView(searchMoreView);
                    listView.addFooterView(mLoadingView);
                    searchMoreUser(nameId);
                }
            }
        });
    }

    /**
     * Starts an asynchronous fetch into clubInfoListAdapter, passing the typed name (null for no
     * name) and previousTotal; completion arrives in onFinish(TaskResult).
     */
    private void searchMoreUser(String nameId) {

        // invite search more friend
        ClubGetInfoTask clubGetInfo = new ClubGetInfoTask(mContext, mGroup, clubInfoListAdapter, nameId, previousTotal);
        clubGetInfo.callback = this;
        clubGetInfo.execute();
    }

    private void prepareInvite() {

        loadBar.setVisibility(View.VISIBLE);

        // clear focus
        editTextSearchFriend.clearFocus();

        // hide soft keyboard if shown
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

        List<String> validInviteList = new ArrayList<String>();
        for(ClubMember user: inviteList) {
            validInviteList.add(user.getUserId());
        }
        // List.toString gives a bracketed, comma-and-space list, so ids a and b become "[a, b]"
        // and an empty selection becomes "[]".
        mGroup.setInvite_ids(validInviteList.toString());

        ClubInviteTask clubInvite = new ClubInviteTask(mContext, mGroup);
        clubInvite.delegate = this;
        clubInvite.execute();
    }

    /**
     * mGroup is held only in the field, not in fragment arguments, so it stays null when group is
     * null, when the no-argument factory is used, or after the system recreates the fragment.
     */
    public static Fragment newInstance(Group group) {
        GroupInviteFragment fragment = new GroupInviteFragment();
        if(group != null) {
            fragment.mGroup = group;
        }
        return fragment;
    }

    public static Fragment newInstance() {
        GroupInviteFragment fragment = new GroupInviteFragment();
        return fragment;
    }

    @Override
    public void onFinish(boolean inviteDone) {

        // inviteDone is not examined; the screen is popped whatever the outcome.
        loadBar.setVisibility(View.GONE);

        // Invite finished, go back to the previous fragment, unless the user has already left.
        if (isAdded()) getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onFinish(TaskResult taskResult) {
        // This reverses the footer swap made by the search footer click; a reload without that
        // swap finds the search footer already there, so it is taken off before it is added.
        listView.removeFooterView(mLoadingView);
        listView.removeFooterView(searchMoreView);
        listView.addFooterView(searchMoreView);

        // With search text, the new rows are filtered the same way; without it, the paging count
        // starts over at 0 and the list returns to the top.
        if(tempChar != null && tempChar.length() > 0) {
            clubInfoListAdapter.getFilter().filter(tempChar);
        }else {
            previousTotal = 0;
            listView.setSelection(0);
        }
    }

    @Override
    public int msgId() {
        return 589840;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
