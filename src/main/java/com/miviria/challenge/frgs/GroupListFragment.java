/*
 * Shows the user's clubs in a list, with a web-view ad header, a name search box and several
 * buttons that open club creation. onAttach caches the host activity's context, preferences and
 * input method manager. onViewCreated then finds the views, wires the search listeners, adds the
 * ad header, attaches the adapter and starts a full load with searchGroup(null). Each load resets
 * the section-header state, clears the adapter and runs UrLoadClubsTask with the adapter. The
 * adapter's add() hides the progress bar and, depending on isSearchAction, shows a toast or the
 * empty-club layout. While the fragment is resumed, a local "PREF_REFRESH_CLUBINFO" broadcast
 * reloads the full list.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdsBoard;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.ShowAdsBoardTask;
import com.miviria.challenge.frgs.utils.TaskResult;
import com.miviria.challenge.frgs.utils.UrLoadClubsTask;
import com.miviria.challenge.utils.internets.GdInternet;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.GroupItemView;
import com.miviria.challenge.views.PlatformWebView;
import com.miviria.challenge.views.utils.CustomEditText;
import com.miviria.challenge.views.utils.NewClubView;

import java.util.ArrayList;

public class GroupListFragment extends MWFragment
{
	private static final String TAG = "GroupListFragment";
	private static final Boolean DEBUG = Boolean.FALSE;
	
	private Context mContext;
	private MwPref mwPref;
	private LinearLayout groupAdd;
	private InputMethodManager inputMethodManager;
	private View currentView;
	private ProgressBar loadBar;
	private CustomEditText searchGroup;
	private ListView list;
	private GroupListAdapter adapter;
	/**
	 * True while a named search is pending. The adapter's add() reads it to choose between a
	 * "cannot find" toast and the empty-club layout, and sets it back to false after an empty
	 * result.
	 */
	private boolean isSearchAction = false;
	/**
	 * Together with headerIndex, marks the first level-2 club that getView draws. headerIndex -1
	 * means no header row yet, and both are reset before every load.
	 */
	private boolean hasInviteClub = false;
	private int headerIndex = -1;

	private LinearLayout layoutAdsBoard;
	private LinearLayout layoutClubEmpty;
	private NewClubView createFamily;
	private NewClubView createFriends;
	private NewClubView createColleague;
	private NewClubView createRunGroup;
	private PlatformWebView platformWebView=null;
	
	private BroadcastReceiver clubUpdateReceiver;
	/**
	 * Lets unregisterVerifyReceiver skip the unregister call when no receiver is registered.
	 * onResume builds and registers a new receiver each time.
	 */
	private boolean isRegisterClubUpdateReceiver = false;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.mContext = activity;
		// This cast requires the host activity to be an MWMainActivity, or it throws
		// ClassCastException.
		mwPref = ((MWMainActivity)activity).getPref();
		inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.frag_group_list, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		currentView = view;
		findViews(view);
		initViews();
	}
	
	private void findViews(View view)
	{
		loadBar = (ProgressBar)view.findViewById(R.id.fragMwGroupList_loadBar);
		list = (ListView)view.findViewById(R.id.fragMwGroupList_listView);
		groupAdd = (LinearLayout)view.findViewById(R.id.fragMwGroup_add);
		searchGroup = (CustomEditText)view.findViewById(R.id.fragMwGroupList_search);
		layoutAdsBoard = (LinearLayout)view.findViewById(R.id.fragMwGroupList_adsBoard);
		layoutClubEmpty = (LinearLayout)view.findViewById(R.id.fragMwGroupList_empty);
		createFamily = (NewClubView)view.findViewById(R.id.fragMwGroupList_emptyFamily);
		createFriends = (NewClubView)view.findViewById(R.id.fragMwGroupList_emptyFriend);
		createColleague = (NewClubView)view.findViewById(R.id.fragMwGroupList_emptyColleague);
		createRunGroup = (NewClubView)view.findViewById(R.id.fragMwGroupList_emptyRunGroup);
	}

	private void initViews()
	{
		searchGroup.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
			@Override
			public void onClick(CustomEditText.DrawableClickListener.DrawablePosition target) {
				// Tapping the right drawable runs the same search as pressing Enter; taps on the
				// other drawables are ignored.
				switch(target) {
					case RIGHT:
						getSearchName();
						break;
						
					default:
						break;
				}
			}
		});
		
		searchGroup.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN half of Enter triggers, so one key press starts one search.
				// Returning true consumes Enter, and every other key passes through to the field.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					getSearchName();
					return true;
				}
				else {
					return false;
				}
			}
		});
		
		searchGroup.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Matches any change at index 0 that inserts nothing. Clearing "run" to "" gives
				// start 0 and count 0, and so does deleting only the "r". Each such change reloads
				// every club.
				if (start == 0 && count == 0) {
					searchGroup(null);  // If searchText none, return data
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// Runs before setAdapter because ListView on older platforms accepts header views only
		// before an adapter is set.
		addAdsBoard();
		
		adapter = new GroupListAdapter();
		list.setAdapter(adapter);
		// Initial unfiltered load; the null name also leaves isSearchAction false.
		searchGroup(null);
		
		createNewClubHandle(groupAdd);
		createNewClubHandle(createFamily);
		createNewClubHandle(createFriends);
		createNewClubHandle(createColleague);
		createNewClubHandle(createRunGroup);
	}
	
	private void addAdsBoard(){
		platformWebView=new PlatformWebView(mContext, null);
		//header will only add when header count == 0
		if(list.getHeaderViewsCount()==0){
			list.addHeaderView(platformWebView);
		}

		showAdsBoard();
	}
	
	private void showAdsBoard(){

		ShowAdsBoardTask showAdsBoardTask = new ShowAdsBoardTask(mContext, "ads_on_group");
		showAdsBoardTask.setTaskCallback(new ShowAdsBoardTask.TaskCallback() {
			
			@Override
			public void onFinish(boolean isSuccess, AdsBoard aBoard) {
				if(isSuccess){

					displayAdsBoard(aBoard);
				}else{
					platformWebView.setVisibility(View.GONE);
				}
			}
		});
		showAdsBoardTask.execute();

	}

	private void displayAdsBoard(AdsBoard aBoard){
		// A null board or a height of zero or less hides the platform view, and only a positive
		// height refreshes it with the board.
		if(aBoard!=null && aBoard.getBoardHeight()>0){
			platformWebView.refreshWebView(aBoard);
		}else{
			platformWebView.hidePlatform();
		}

	}

	private void createNewClubHandle(View v){
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a connection, a toast is shown and no navigation happens.
				if (!GdInternet.isConnect(mContext)) {
					Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
					return;
				}

				// Hides the keyboard first so it does not stay open over the club-creation screen.
				inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
				
				((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.GROUP_CREATE, false, true, null);
			}
		});
	}
	
	/**
	 * A null name loads every club, and a non-null name loads a filtered search. The adapter is
	 * cleared and notified before the task starts, so old rows disappear at once. Resetting the
	 * header fields lets getView find the section header again in the new rows.
	 */
	private void searchGroup(String searchName) {
		
		headerIndex = -1;
		hasInviteClub = false;
		isSearchAction = searchName != null;
		
		adapter.clear();
		adapter.notifyDataSetChanged();
		
		UrLoadClubsTask urLoadClubsTask = new UrLoadClubsTask(mContext, adapter, searchName);
		urLoadClubsTask.setTaskCallback(new UrLoadClubsTask.TaskCallback() {
			@Override
			public void onFinish(TaskResult result) {
				// Only an empty result and the two failure results are handled here; every other
				// result falls to default and does nothing.
				switch (result) {
				case OK_NO_DATA:
					Log.d(TAG, "OK_NO_DATA");
					break;

				case NG:
				case NG_NO_NETWORK:
					Toast.makeText(mContext, "NG_NO_NETWORK", Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
		});
		urLoadClubsTask.execute();
	}
	
	private void getSearchName()
	{
		// Moves focus to the add button so the search field can give up focus before the keyboard
		// is hidden.
		groupAdd.requestFocus();

		isSearchAction = true;

		String searchText = searchGroup.getText().toString();

		searchGroup.clearFocus();
		inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

		// Empty text starts no search and leaves the current list shown.
		if (!TextUtils.isEmpty(searchText))
		{
			hasInviteClub = false;
			headerIndex = -1;
			
			loadBar.setVisibility(View.VISIBLE);
			searchGroup(searchText);
		}
	}
	
	/**
	 * Row source for the club list. It shares isSearchAction, hasInviteClub, headerIndex, loadBar
	 * and the empty layout with the enclosing fragment.
	 */
	public class GroupListAdapter extends BaseAdapter
	{
		private ArrayList<Group> groupArrayList;
		
		public void add(ArrayList<Group> groupList, boolean hasCLear) {
			
			// Hidden first, so the bar also goes away for null and empty results.
			loadBar.setVisibility(View.GONE);
			
			if (groupList == null) return;
			
			if (groupList.size() == 0) {
				
				// A named search with no hits shows a toast, while an empty full load shows the
				// empty-club layout instead.
				if (isSearchAction)
					Toast.makeText(mContext, mContext.getString(R.string.toast_msg_cannot_find_club), Toast.LENGTH_LONG).show();
				else
					displayEmptyClubLayout(true);					
				
				isSearchAction = false;
			} else {
				
				// The first non-empty batch is kept by reference, and later batches are copied
				// into that list. With 3 rows held, adding 2 gives 5 rows when hasCLear is false
				// and 2 rows when it is true.
				if (groupArrayList == null) {
					groupArrayList = groupList;
				} else {
					if (hasCLear) {
						groupArrayList.clear();
					}
					
					if (groupList != null) {
						groupArrayList.addAll(groupList);
					}
				}
				displayEmptyClubLayout(false);
			}
		}
		
		/**
		 * Keeps the list instance; the caller must call notifyDataSetChanged itself.
		 */
		public void clear()
		{
			if (groupArrayList != null)
			{
				groupArrayList.clear();
			}
		}
		
		@Override
		public int getCount() {
			if (groupArrayList != null) return groupArrayList.size();
			else return 0;
		}

		@Override
		public Object getItem(int position) {
			if (position >= 0 && position < groupArrayList.size()) {
				return groupArrayList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they do not follow a club across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Group group = (Group)getItem(position);
			GroupItemView groupItemView = new GroupItemView(mContext, convertView, group);
			View view = groupItemView.getView();
			
			// The first club with level 2 starts the section header
			if (group.getLevel_in_club() == 2 && !hasInviteClub) {
				// For levels [10, 1, 2, 2], the first draw of position 2 sets headerIndex to 2.
				// hasInviteClub then stops later rows from moving it.
				hasInviteClub = true;
				headerIndex = position;
			}
			
			// Set on every row, including false, because a recycled convertView may come from the
			// header row.
			if (headerIndex == position) {
				groupItemView.sectionHeader(true);
			} else {
				groupItemView.sectionHeader(false);
			}
			
			return view;
		}
	}
	
	@Override
	public void onResume()
	{
		// Paired with removeFrag in onPause, so the activity lists this fragment only while it is
		// resumed.
		super.onResume();
		((MWMainActivity)getActivity()).addFrag(this);		
		// The receiver lives only from onResume to onPause, so refresh broadcasts that arrive
		// while paused are not seen.
		initClubUpdateReceiver();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		((MWMainActivity)getActivity()).removeFrag(this);
		inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
		unregisterVerifyReceiver();
	}
	
	@Override
	public int msgId() {
		// msgDispatch below ignores every message it receives.
		return 589825;
	}

	@Override
	public void msgDispatch(Message msg) {
	}
	
	public static Fragment newInstance() {
		GroupListFragment groupListFragment = new GroupListFragment();
		return groupListFragment;
	}
	
	private void displayEmptyClubLayout(boolean isEmptyLayout) {
		if (isEmptyLayout) {
			layoutClubEmpty.setVisibility(View.VISIBLE);
		} else {
			layoutClubEmpty.setVisibility(View.GONE);
		}
	}
	
	private void initClubUpdateReceiver() {
		
		clubUpdateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				
				if (DEBUG) Log.d(TAG, "onReceive: " + action);
				
				if (action != null) {
					// Must match the action in the IntentFilter in registerClubUpdateReceiver; a
					// match reloads the unfiltered list.
					if (action.equals("PREF_REFRESH_CLUBINFO")) {
						searchGroup(null);
					}
				}
			}
		};
		
		registerClubUpdateReceiver();
	}
	
	private void registerClubUpdateReceiver()
	{
		// LocalBroadcastManager delivers only broadcasts sent inside this app's process.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(clubUpdateReceiver,
			    new IntentFilter("PREF_REFRESH_CLUBINFO"));
		isRegisterClubUpdateReceiver = true;
	}
	
	private void unregisterVerifyReceiver()
	{
		// The flag stops a second unregister call and a call before any registration.
		if (isRegisterClubUpdateReceiver)
		{
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(clubUpdateReceiver);
			isRegisterClubUpdateReceiver = false;
		}
	}
}
