/*
 * A fragment that lists races month by month under sticky headers, filtered by a country spinner,
 * a two-column filter dialog and a month picker, or by a free-text search. Each filter change
 * clears the adapter through resetAdapterAndListView and then calls getRacesNew, which runs one
 * GetRacesTask at a time. When a month returns fewer than ten races and the list is still short,
 * getRacesNew chains on to the next month until continueGetRaces says stop. Scrolling to the end
 * and pulling to refresh both pass through prepareRaces, which derives the next cursor from the
 * last or first row and picks a search or a month fetch. The fields queryMillis, loading,
 * previousTotal and getNextCount are shared by all these paths.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.EventRaceAdapter;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.datas.mgrs.CountryMgr;
import com.miviria.challenge.frgs.utils.GetRacesTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.SearchRaceTask;
import com.miviria.challenge.frgs.utils.UrLoadCountryTask;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.DatePickerView;
import com.miviria.challenge.views.dlgs.SimpleDlg;
import com.miviria.challenge.views.utils.CustomEditText;

import java.util.ArrayList;
import java.util.Calendar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RaceListFragment extends MWFragment {

	private final static String TAG = RaceListFragment.class.getSimpleName();
	private final static Boolean DEBUG = true;

	private LinearLayout layoutSpinners;
	private SwipeRefreshLayout layoutSwipeRefresh;
	private CustomEditText searchRace;
	private TextView textViewDate;
	private TextView layoutFilterItems;
	private Spinner spinnerRaceLocation;
	private StickyListHeadersListView listView;
	/**
	 * Holds every row shown; its row count drives the chaining threshold in getRacesNew and the
	 * choice between add and insert in refreshList.
	 */
	EventRaceAdapter eventRaceAdapter;
	View mLoadingView;
	View mNoNetworkView;
	View mNoDataView;
	private View currentView;

	/**
	 * Stays empty unless newInstance got a target; when set, initViews reads the first four
	 * characters as the year and the last two as a 1-based month.
	 */
	private String targetDate = "";
	/**
	 * Starts at 1 until a fetch or refreshCountry replaces it; the spinner listener compares
	 * against it to detect a real change of country.
	 */
	int queryCountryId = 1;
	/**
	 * These are indices into filterItems and filterApply as picked in the dialog; getRaceType maps
	 * the first, and the second is sent reduced by one.
	 */
	int filterIndex1 = 0;
	int filterIndex2 = 0;
	private String[] filterItems;
	private String[] filterApply;


	/**
	 * Row count, footer included, seen once the last page arrived; the scroll listener waits until
	 * the total grows past it before allowing another page.
	 */
	private int previousTotal = 0;
	/**
	 * While true the scroll listener will not request a page; it is set when a request starts and
	 * cleared once new rows have grown the list.
	 */
	private boolean loading = true;
	/**
	 * Set by every reset so that the first search result afterwards scrolls the list back to the
	 * top.
	 */
	private boolean isReSearch = false; 

	private Calendar calendar;
	long currentTime = 0; 
	/**
	 * Shared cursor for the next fetch, written by getRaceByCalendar, prepareRaces, swipeRefresh
	 * and the month chain in getRacesNew.
	 */
	long queryMillis = 0;

	private CountryMgr mgr;	
	private Context mContext;
	private InputMethodManager inputMethodManager;
	private MwPref mwPref;

	/**
	 * Guards getRacesNew so only one GetRacesTask runs; calls made while it is set are dropped,
	 * not queued, and only onFinish clears it.
	 */
	private boolean isTaskRun = false;
	/**
	 * Counts continueGetRaces calls since the last reset, capping how many months one query may
	 * chain through.
	 */
	private int getNextCount = 0; 

	public RaceListFragment()
	{}
	public static RaceListFragment newInstance()
	{
		RaceListFragment frag = new RaceListFragment();

		return frag;
	}

	public static RaceListFragment newInstance(String target)
	{
		RaceListFragment frag = new RaceListFragment();
		// A null or empty target leaves targetDate empty, so initViews uses the current month.
		if(target!=null && !target.isEmpty())
			frag.targetDate = target;
		return frag;
	}


	@Override
	public int msgId() {
		return 598034;
	}

	@Override
	public void msgDispatch(Message msg) {

	}

	@Override
	public void onResume() {
		// The fragment is registered with the host activity while resumed and removed in onPause;
		// the cast assumes the host is MWMainActivity.
		super.onResume();
		((MWMainActivity) getActivity()).addFrag(this);
	}


	@Override
	public void onPause() {
		super.onPause();
		((MWMainActivity) getActivity()).removeFrag(this);
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		mContext = activity;
		// mContext, mwPref and inputMethodManager are set here, before onViewCreated, because
		// findViews and initViews use mContext.
		mwPref = ((MWMainActivity) mContext).getPref();
		inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View pictureListView = inflater.inflate(R.layout.frag_race_list, container, false);
		return pictureListView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Kept so checkSearchName can take its window token when hiding the keyboard.
		currentView = view;
		findViews(currentView);
		initViews();
	}

	private void findViews(View view)
	{
		layoutSpinners = (LinearLayout) view.findViewById(R.id.fragRaceList_layoutSpinners);
		
		layoutSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.fragRaceList_swipeLayout);
		searchRace = (CustomEditText) view.findViewById(R.id.fragRaceList_search);
		textViewDate = (TextView) view.findViewById(R.id.fragRaceList_date);
		spinnerRaceLocation = (Spinner) view.findViewById(R.id.fragRaceList_spinnerLocation);
		listView = (StickyListHeadersListView) view.findViewById(R.id.fragRaceList_stickyListView);

		layoutFilterItems = (TextView) view.findViewById(R.id.fragRaceList_filterItem);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The three status views are inflated without a parent because they are only ever used as
		// list footers.
		mLoadingView = inflater.inflate(R.layout.view_small_loading, null);
		mNoNetworkView = inflater.inflate(R.layout.item_no_network, null);
		mNoDataView = inflater.inflate(R.layout.item_no_data, null);
	}
	private void initViews()
	{
		calendar = Calendar.getInstance();
		if(!targetDate.isEmpty())
		{
			// Year comes from the first four characters; the month comes from the last two, so
			// "03" becomes Calendar month 2.
			int year = Integer.valueOf(targetDate.substring(0, 4)); 
			int month = Integer.valueOf(targetDate.substring(targetDate.length() - 2)) - 1;
			// The day is pinned to 1 while the time of day stays at now, so the query starts at
			// the first of the target month.
			calendar.set(year, month, 1);
		}
		currentTime = System.currentTimeMillis()/1000;

		// load country array
		loadCountryList();

		initRaceFilter();

		layoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				swipeRefresh();
			}
		});

		searchRace.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

					checkSearchName();
					return true;
				}
				return false;
			}
		});

		searchRace.setDrawableClickListener(new CustomEditText.DrawableClickListener() {

			@Override
			public void onClick(CustomEditText.DrawableClickListener.DrawablePosition target) {
				switch (target) {
				case RIGHT:

					checkSearchName();
					break;

				default:
					break;
				}
			}
		});

		eventRaceAdapter = new EventRaceAdapter(mContext);
		// All three footers are added before setAdapter so the list can wrap its adapter with
		// footer support; the next lines then detach all but the loading footer.
		listView.addFooterView(mLoadingView);
		listView.addFooterView(mNoNetworkView);
		listView.addFooterView(mNoDataView);
		listView.setAdapter(eventRaceAdapter);
		listView.removeFooterView(mNoNetworkView);
		listView.removeFooterView(mNoDataView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// load the next page once the end of the list is reached
				if(loading && totalItemCount > previousTotal + 1){

					// After a page arrives, e.g. 10 rows plus the loading footer give a total of
					// 11, which exceeds 0 + 1, so loading is cleared and 11 is remembered.
					loading = false;
					previousTotal = totalItemCount; 
				}
				// With loading cleared, reaching the last item, e.g. first 5 plus 6 visible equals
				// a total of 11, starts the next page and sets loading again.
				if(!loading && (firstVisibleItem + visibleItemCount == totalItemCount))
				{
					loading = true;
					prepareRaces();
				}

			}
		});

		mNoNetworkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping either status footer forces loading on and retries with the current
				// cursor.
				loading = true;
				prepareRaces();

			}
		});

		mNoDataView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loading = true;
				prepareRaces();
			}
		});

		spinnerRaceLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View row, int pos, long id) {
				// mgr exists only after the country task has filled the spinner, which is what
				// first triggers this listener.
				int currentCountryId = mgr.pos2Id(pos);

				// Reselecting the country already queried does nothing; refreshCountry sets
				// queryCountryId before setSelection, so when the id maps back to the same
				// position its own selection starts no fetch.
				if(queryCountryId != currentCountryId)
				{
					resetAdapterAndListView();  
					getRacesNew(calendar.getTimeInMillis()/1000, currentCountryId, filterIndex1, filterIndex2);  
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		layoutFilterItems.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				prepareFilters();
			}
		});

		textViewDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDatePicker();
			}
		});

		getRaceByCalendar(calendar);

	}

	private void prepareFilters()
	{
		FragmentTransaction mFragTransaction = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
		DialogFragmentTextPickers dialog = new DialogFragmentTextPickers();	
		dialog.setupPickerSource(filterItems, filterApply, filterIndex1, filterIndex2);
		dialog.setTextPickersListener(new DialogFragmentTextPickers.TextPickersListener(){

			@Override
			public void onConfirm(final int itemId, final int timeId) {
				// The country stays as it is, and the picked indices become filterIndex1 and
				// filterIndex2 inside getRacesNew.
				int checkFilterInt = queryCountryId;

				layoutFilterItems.setText(String.format("%1$s/%2$s", filterItems[itemId], filterApply[timeId]));

				resetAdapterAndListView();
				getRacesNew(calendar.getTimeInMillis()/1000, checkFilterInt, itemId, timeId);  
			}

		});
		dialog.show(mFragTransaction, TAG);
	}

	private void showDatePicker()
	{
		DatePickerView datePickerView = new DatePickerView(getActivity());

		int year = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based, so one is added before the value goes to the picker.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);

		datePickerView.setDate(year, month, day);
		datePickerView.hideDate();

		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");

		// Any fragment tagged "simple_dlg_tag" is removed in the same transaction before this
		// dialog is shown.
		if (prev != null)
			ft.remove(prev);

		ft.addToBackStack(null);
		SimpleDlg fragDlg = new SimpleDlg(getActivity());
		fragDlg.setTitle(R.string.date);
		fragDlg.setView(datePickerView.getView());
		fragDlg.setOnOkClick(new SimpleDlg.onOKClick() {
			@Override
			public void okClick(View view) {
				// The picker comes from the tag of the clicked view; with no tag the OK press
				// starts no fetch.
				DatePickerView mView = (DatePickerView) view.getTag();
				if (mView != null) {
					getRaceByCalendar(mView.getCalendar());
				}
			}
		});
		fragDlg.show(ft, TAG);
	}

	private void getRaceByCalendar(Calendar queryCalendar)
	{

		// The chosen calendar replaces the field, so later spinner and filter changes query the
		// same month.
		calendar = queryCalendar;
		queryMillis = queryCalendar.getTimeInMillis()/1000;

		// Shows only the year and month of the new query.
		textViewDate.setText(Consts.getDateFormatWithType(queryMillis, Consts.DATEFORMAT_YM));
		resetAdapterAndListView();

		getRacesNew(queryMillis, queryCountryId, filterIndex1, filterIndex2);

	}

	private void swipeRefresh()
	{
		String str = searchRace.getText().toString();

		// Pull-to-refresh works only without search text and with rows present; otherwise the
		// spinner is stopped at once.
		if(TextUtils.isEmpty(str) && eventRaceAdapter != null && eventRaceAdapter.getCount() > 0)
		{
			layoutSwipeRefresh.setRefreshing(true);
			// The cursor is the first row's date moved back one month, so refreshing loads the
			// month before the top of the list.
			queryMillis = Consts.getDateToLong(eventRaceAdapter.getItem(0).getDate());
			queryMillis = Consts.getPreviousMonth(queryMillis, -1);  
			// prepareRaces sees the spinner running, so it keeps this cursor and adds no footer,
			// and refreshList then inserts the result at the top.
			prepareRaces();

		}else{
			layoutSwipeRefresh.setRefreshing(false);
		}
	}

	private void checkSearchName()
	{
		// Non-empty text hides the country and date controls and restarts the list as a search;
		// empty text only shows them again without refetching.
		if(!TextUtils.isEmpty(searchRace.getText().toString()))
		{
			layoutSpinners.setVisibility(View.GONE);
			resetAdapterAndListView();
			prepareRaces();
		}
		else
		{
			layoutSpinners.setVisibility(View.VISIBLE);
		}	
		// The keyboard is hidden in both cases.
		inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
	}

	private void prepareRaces(){

		String str = searchRace.getText().toString();

		if(!TextUtils.isEmpty(str))
		{
			// During a refresh the cursor set by swipeRefresh is used as it is, and no loading
			// footer is added.
			if(!layoutSwipeRefresh.isRefreshing())
			{
				if(eventRaceAdapter != null && eventRaceAdapter.getCount() > 0)
				{
					int pos = eventRaceAdapter.getCount() - 1; 
					Race race = eventRaceAdapter.getItem(pos);
					// The search resumes from the date of the last row, in seconds; with an empty
					// list the search starts from 0.
					queryMillis = Consts.getDateToLong(race.getDate())/1000;
				}else{
					queryMillis = 0; 
				}
				// A page asked for while one still loads keeps the single loading footer.
				listView.removeFooterView(mLoadingView);
				listView.addFooterView(mLoadingView);
			}
			searchRace(str, queryMillis);
		}
		else
		{
			if(!layoutSwipeRefresh.isRefreshing())
			{
				if(eventRaceAdapter != null && eventRaceAdapter.getCount() > 0)
				{
					int pos = eventRaceAdapter.getCount() - 1; 
					Race race = eventRaceAdapter.getItem(pos);
					// A month fetch resumes one month after the last row; with an empty adapter
					// the current queryMillis is reused unchanged.
					queryMillis = Consts.getDateToLong(race.getDate());
					queryMillis = Consts.getNextMonth(queryMillis, 1);
				}
				// A page asked for while one still loads keeps the single loading footer.
				listView.removeFooterView(mLoadingView);
				listView.addFooterView(mLoadingView);
			}

			// The stored country and filters are reused, so paging keeps the query that produced
			// the rows.
			getRacesNew(queryMillis, queryCountryId, filterIndex1, filterIndex2);
		}
	}

	private boolean continueGetRaces(long queryMillis)
	{
		boolean checkLoop = false;
		// getNextCount is reset with the list, so its limit of 6 covers one query.
		getNextCount++;  
		Calendar currentDay = Calendar.getInstance();
		// Each date is turned into a month index, year times 12 plus month, so the distance works
		// across year boundaries.
		int currentMonth = currentDay.get(Calendar.YEAR) * 12 + currentDay.get(Calendar.MONTH);
		Calendar queryDay = Calendar.getInstance();
		queryDay.setTimeInMillis(queryMillis*1000);
		int queryMonth = queryDay.get(Calendar.YEAR) * 12 + queryDay.get(Calendar.MONTH);
		// Months are counted across years; with the current month December and the query month
		// the next April the gap is 4, so fetching goes on.
		int absMonth = Math.abs(currentMonth - queryMonth);

		// Only a gap of under six months continues; a query month six months away from now stops
		// the chain.
		if(absMonth < 6)
			checkLoop = true;

		// The seventh call since a reset returns false whatever the gap, so one query fetches at
		// most seven months in a row.
		if(getNextCount > 6)
			checkLoop = false; 

		Log.d(TAG, "continueGetRaces>> " + absMonth + ", getNextCount>> " + getNextCount);
		return checkLoop; 
	}

	private void getRacesNew(final long millis, final int countryId, final int index, final int index2)
	{
		if(isTaskRun)
			return ;

		isTaskRun = true; 

		if(DEBUG)
			Log.d(TAG, "getRacesNew millis>> " + millis + ", countryId>> " + countryId + ", index>> " + index + ", index2>> " + index2);

		// The arguments are stored before the task starts so that scrolling, refreshing and the
		// month chain reuse them.
		queryCountryId = countryId;
		filterIndex1 = index;
		filterIndex2 = index2; 

		int type = getRaceType(filterIndex1);  

		// index2 is reduced by one, so the first apply option is sent as -1.
		GetRacesTask task = new GetRacesTask(mContext, millis, queryCountryId, type, index2-1);
		task.setTaskCallback(new GetRacesTask.TaskCallback() {

			@Override
			public void onResult25() {
				// The loading footer is removed and any refresh spinner stopped, while the adapter
				// is left as it is.
				listView.removeFooterView(mLoadingView);
				if(layoutSwipeRefresh.isRefreshing())
					layoutSwipeRefresh.setRefreshing(false);
			}

			@Override
			public void onFinish(ArrayList<Race> races) {
				// races must not be null, as its size is read at once.
				int val = races.size();
				// The flag is cleared before the chained getRacesNew below, or that call would be
				// dropped.
				isTaskRun = false; 
				Log.d(TAG, "getRacesNew>> " + val);
				if(val < 10)
				{
					// The adapter count is checked before this month is added; e.g. 3 rows with an
					// empty list are appended and the next month is fetched, and a later month
					// with 12 rows goes through refreshList.
					if(eventRaceAdapter.getCount() < 10 && continueGetRaces(millis))
					{
						// The next month is computed from this call's own millis, not from the
						// shared cursor, which other paths may have changed meanwhile.
						queryMillis = Consts.getNextMonth(millis*1000, 1);
						eventRaceAdapter.add(races, false);
						getRacesNew(queryMillis, queryCountryId, filterIndex1, filterIndex2);

					}else{
						refreshList(races);
					}

				}else{
					refreshList(races);
				}
			}
		});
		task.execute();
	}

	private void refreshList(ArrayList<Race> races)
	{
		listView.removeFooterView(mLoadingView);
		int val = races.size();
		// A refresh result goes to the top, and selecting its last row keeps in view the rows that
		// were on screen before.
		if(layoutSwipeRefresh.isRefreshing())
		{
			layoutSwipeRefresh.setRefreshing(false);
			eventRaceAdapter.insert(races);
			listView.setSelection((val-1));

		}else{
			// The add flag is true only for the first page, when previousTotal is still 0 and no
			// earlier month of the same query has added rows.
			if(previousTotal > 0 || eventRaceAdapter.getCount() > 0)

			{
				eventRaceAdapter.add(races, false);

			}else{
				eventRaceAdapter.add(races, true);

			}
		}
	}

	private void searchRace(final String str, final long mills)
	{
		// Searches do not use isTaskRun, so a search can run alongside a month fetch.
		final SearchRaceTask task = new SearchRaceTask(mContext, str, mills);
		task.setTaskCallback(new SearchRaceTask.TaskCallback() {

			@Override
			public void onResult25() {
				listView.removeFooterView(mLoadingView);
				if(layoutSwipeRefresh.isRefreshing())
					layoutSwipeRefresh.setRefreshing(false);
			}

			@Override
			public void onFinish(ArrayList<Race> races) {

				refreshList(races);

				// Only the first result after a reset scrolls to the top; later search pages keep
				// the scroll position.
				if(isReSearch)
				{
					isReSearch = false; 
					listView.setSelection(0);
				}
			}
		});
		task.execute();
	}

	private void loadCountryList()
	{
		UrLoadCountryTask task = new UrLoadCountryTask(mContext);
		task.setTaskCallback(new UrLoadCountryTask.TaskCallback() {

			@Override
			public void onFinish(String str) {
				refreshCountry(str);
			}
		});
		task.execute();
	}

	private void refreshCountry(String str)
	{
		// The country table is built from the string the task returns, and the spinner's positions
		// and ids come from it.
		mgr = new CountryMgr(str);

		// The country from the user profile becomes the default query country and the initial
		// spinner selection.
		queryCountryId = mwPref.getUserProfile().country_id;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				R.layout.text_spinner_race, mgr.getCountryNameArray());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerRaceLocation.setAdapter(adapter);
		spinnerRaceLocation.setSelection(mgr.id2pos(queryCountryId));
	}

	private void initRaceFilter()
	{
		filterItems = mContext.getResources().getStringArray(R.array.race_item_filter);
		filterApply = mContext.getResources().getStringArray(R.array.race_item_filter_second);
		// The label starts at the first entry of each array, matching filterIndex1 and
		// filterIndex2 of 0.
		layoutFilterItems.setText(String.format("%1$s/%2$s", filterItems[0], filterApply[0]));
	}

	private void resetAdapterAndListView()
	{
		// Setting loading makes the scroll listener wait for the new first page before it may
		// request another.
		loading = true;
		isReSearch = true;

		eventRaceAdapter.clear();
		previousTotal = 0;
		// Counters restart so the new query gets a fresh chain limit and the add flag for its
		// first page; isTaskRun is left as it is.
		getNextCount = 0;
	}

	// maps the filter index to the race type sent to the server
	private int getRaceType(int index)
	{
		// Index 0 and any index above 7 send -1; the others map as listed, e.g. index 3 gives 0
		// and index 6 gives 11.
		int type = -1;

		switch (index)
		{
		case 1:
			type = 1;
			break;
		case 2:
			type = 2;
			break;
		case 3:
			type = 0;
			break;
		case 4:
			type = 4;
			break;
		case 5:
			type = 5;
			break;
		case 6:
			type = 11;
			break;
		case 7:
			type = 8;
			break;
		}
		return type;
	}

}
