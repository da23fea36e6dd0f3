/*
 * A race detail screen: a RaceInfoView header above a list that pages in more rows as the user
 * scrolls. The race is either passed in or fetched by id with GetRaceByIdTask before the views are
 * filled. A race dated at or before now lists training records, and any other race lists training
 * plans. The scroll listener, prepareList and the two refresh methods share the paging state:
 * previousTotal, loading and isTaskRun.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.datas.RacePlan;
import com.miviria.challenge.datas.RacePlanAdapter;
import com.miviria.challenge.datas.RaceRecordAdapter;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetRaceByIdTask;
import com.miviria.challenge.frgs.utils.LoadRacePlanTaskNew;
import com.miviria.challenge.frgs.utils.LoadRaceRecordTaskNew;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.RaceInfoView;

import java.util.ArrayList;

public class RaceDetailFragmentNew extends MWFragment {
    private static final String TAG = RaceDetailFragmentNew.class.getSimpleName();
    /**
     * Picks which screen addRaceRecord opens; true selects RACE_RECORD_NEW.
     */
    private static final Boolean NEW_RECORD = true;
    private Context mContext;
    private MwPref mwPref;

    private TextView textViewRaceName;
    private ListView listView;
    private ProgressBar progressReload;

    private RaceRecordAdapter raceRecordAdapter;
    private RacePlanAdapter racePlanAdapter;
    private RaceInfoView raceInfoView;
    private Race mRace;
    /**
     * The empty string means no id was given, and onViewCreated then uses mRace directly.
     */
    private String raceId = "";

    private boolean isShowRacePlan = false;
    private TrainingRecord record;
    /**
     * The list's item count, header included, recorded once a page has arrived. It is 0 until the
     * first page.
     */
    private int previousTotal = 0;
    /**
     * True while the list waits for a page; the scroll listener fetches only when this is false.
     */
    private boolean loading = true;
    /**
     * Set while a load task is running and cleared in the refresh methods, so only one page
     * request runs at a time.
     */
    private boolean isTaskRun = false;

    public static RaceDetailFragmentNew newInstance(String raceId) {
        RaceDetailFragmentNew raceDetailFragmentNew = new RaceDetailFragmentNew();

        // A null or empty id keeps the default "". The fragment then shows "Something wrong..."
        // because mRace is also null.
        if (raceId != null && !raceId.isEmpty())
            raceDetailFragmentNew.raceId = raceId;

        return raceDetailFragmentNew;
    }

    public static RaceDetailFragmentNew newInstance(Race mRace) {
        RaceDetailFragmentNew raceDetailFragmentNew = new RaceDetailFragmentNew();

        if (mRace != null)
            raceDetailFragmentNew.mRace = mRace;

        return raceDetailFragmentNew;
    }

    @Override
    public void onResume() {
        super.onResume();
        MWMainActivity activity = (MWMainActivity) getActivity();
        activity.addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MWMainActivity activity = (MWMainActivity) getActivity();
        activity.removeFrag(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mwPref = ((MWMainActivity) mContext).getPref();
    }

    @Override
    public void msgDispatch(Message paramMessage) {

    }

    @Override
    public int msgId() {
        return 598035;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.frag_race_detail_new, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);

        if (!raceId.isEmpty()) {
            getRace(raceId);
        } else {
            initViews();
        }
    }

    private void getRace(String raceId) {
        GetRaceByIdTask getRaceByIdTask = new GetRaceByIdTask(mContext, raceId);
        getRaceByIdTask.setTaskCallback(new GetRaceByIdTask.TaskCallback() {

            @Override
            public void onFinish(Race race) {
                // The fetched race may be null, and initViews then shows the fallback text.
                RaceDetailFragmentNew.this.mRace = race;
                initViews();
            }
        });
        getRaceByIdTask.execute();
    }

    private void findViews(View view) {
        textViewRaceName = view.findViewById(R.id.fragRaceDetailNew_raceName);
        listView = view.findViewById(R.id.fragRaceDetailNew_list);
        progressReload = view.findViewById(R.id.fragRaceDetailNew_reloadBar);
    }

    private void initViews() {
        if (mRace != null) {
            textViewRaceName.setText(mRace.getName());
            initRaceInfoView();
            initRaceDetailList();
        } else {
            textViewRaceName.setText("Something wrong...");
        }
    }

    private void initRaceInfoView() {
        raceInfoView = new RaceInfoView(mContext, null, mRace);
        raceInfoView.setRaceViewListener(new RaceInfoView.RaceViewListener() {

            @Override
            public void addRaceRecord(Race race) {
                if (NEW_RECORD) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_RECORD_NEW, false, true, mRace);
                } else {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_RECORD, false, true, mRace);
                }
            }
        });
        // Added before initRaceDetailList sets the adapter, the order older ListView versions
        // require. The header also counts in totalItemCount.
        listView.addHeaderView(raceInfoView);
    }

    private void initRaceDetailList() {
        // Resets paging so the first result is treated as the first page in the refresh methods.
        previousTotal = 0;
        loading = true;
        //check if show race plan or record
        long current = System.currentTimeMillis() / 1000;
        // Both times are compared in seconds. For example, a race dated yesterday lists records
        // and one dated tomorrow lists plans. A date that converts to 0 or less also takes the
        // plan branch.
        long raceDate = Consts.getDateToLong(mRace.getDate()) / 1000;
        if (raceDate > 0 && raceDate <= current) {
            isShowRacePlan = false;
            raceRecordAdapter = new RaceRecordAdapter(mContext, mwPref);
            listView.setAdapter(raceRecordAdapter);
        } else {
            isShowRacePlan = true;
            racePlanAdapter = new RacePlanAdapter(mContext, mRace);
            listView.setAdapter(racePlanAdapter);
        }

        //set the list view listener
        if (listView.getAdapter() != null) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The +1 skips the header row. With only the header, total 1 is not greater
                    // than 1, so loading stays true. A 20-row first page makes the total 21, so
                    // previousTotal becomes 21 and loading turns false. An empty later page leaves
                    // the total at 21, which is not above 22, so loading stays true and fetching
                    // stops.
                    if (loading && totalItemCount > previousTotal + 1) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }

                    // True once the last row, here index 20 of 21, is on screen.
                    if (!loading && firstVisibleItem + visibleItemCount == totalItemCount) {
                        loading = true;
                        progressReload.setVisibility(View.VISIBLE);
                        prepareList();
                    }
                }
            });
        }

        progressReload.setVisibility(View.VISIBLE);
        // The first page is requested at once, without waiting for a scroll.
        prepareList();
    }

    private void prepareList() {
        Log.d(TAG, "prepareList isTaskRun>> " + isTaskRun + ", isShowRacePlan>> " + isShowRacePlan + ", previousTotal>> " + previousTotal);
        // Overlapping requests are dropped. If a task never calls back, isTaskRun stays set and no
        // further pages load.
        if (isTaskRun) return;
        isTaskRun = true;

        if (isShowRacePlan) {
            // Plans page by offset, using the number of plans already in the adapter as the
            // offset.
            LoadRacePlanTaskNew loadRacePlanTaskNew = new LoadRacePlanTaskNew(mContext, mRace.getId(), racePlanAdapter.getCount());
            loadRacePlanTaskNew.setTaskCallback(new LoadRacePlanTaskNew.TaskCallback() {

                @Override
                public void onFinish(ArrayList<RacePlan> mList) {
                    refreshPlanList(mList);
                }
            });
            loadRacePlanTaskNew.execute();
        } else {
            // Records page by the _create_time of the last loaded item, with 0 for the first page.
            // Plans page by the number of plans already loaded.
            long offset = 0;
            int count = raceRecordAdapter.getCount();
            if (count > 0) {
                // The last loaded record's _create_time becomes the starting point for the next
                // page.
                record = raceRecordAdapter.getItem(count - 1);
                offset = record._create_time;
            }

            LoadRaceRecordTaskNew loadRaceRecordTaskNew = new LoadRaceRecordTaskNew(mContext, mRace.getId(), offset);
            loadRaceRecordTaskNew.setTaskCallback(new LoadRaceRecordTaskNew.TaskCallback() {

                @Override
                public void onFinish(ArrayList<TrainingRecord> mList) {
                    refreshTrainingRecordList(mList);
                }
            });
            loadRaceRecordTaskNew.execute();
        }
    }

    private void refreshPlanList(ArrayList<RacePlan> mList) {
        // The second argument is true only for the first page, while previousTotal is still the 0
        // set in initRaceDetailList. A later page is requested only after onScroll has raised
        // previousTotal.
        if (previousTotal > 0) {
            racePlanAdapter.add(mList, false);
        } else {
            racePlanAdapter.add(mList, true);
        }

        // Clearing the flag lets the next scroll-triggered prepareList start a task.
        isTaskRun = false;
        progressReload.setVisibility(View.GONE);
    }

    private void refreshTrainingRecordList(ArrayList<TrainingRecord> mList) {
        if (previousTotal > 0) {
            raceRecordAdapter.add(mList, false);
        } else {
            raceRecordAdapter.add(mList, true);
        }

        isTaskRun = false;
        progressReload.setVisibility(View.GONE);
    }
}
