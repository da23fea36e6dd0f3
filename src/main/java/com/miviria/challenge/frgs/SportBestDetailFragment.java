/*
 * Shows the list of records behind one personal-best category, identified by queryId and
 * queryType. Either newInstance overload copies these two values from its info object, and
 * onSaveInstanceState and onCreate carry them across recreation. initViews sets a title from
 * queryType, then runs GetPersonalBestDetailTask, whose callback fills SportBestDetailAdapter
 * through refreshList. Tapping an entry opens the record fragment for that entry's id.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.SportBestDetail;
import com.miviria.challenge.datas.SportBestDetailAdapter;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetPersonalBestDetailTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;

public class SportBestDetailFragment extends MWFragment {
    private final static String TAG = "SportBestDetailFragment";
    private Context mContext;
    private MwPref mwPref;

    private TextView textViewTitle;
    private ListView listView;
    private LinearLayout layoutLoading;
    private SportBestDetailAdapter detailAdapter;

    private String queryId;
    private String queryType;

    /**
     * A null info leaves queryId and queryType null.
     */
    public static SportBestDetailFragment newInstance(SportBestFragment.GetBestDetail info) {
        SportBestDetailFragment f = new SportBestDetailFragment();
        if (null != info) {
            f.queryId = info.queryId;
            f.queryType = info.queryType;
        }

        return f;
    }

    public static SportBestDetailFragment newInstance(SummaryInfoFragment.InfoDetail info) {
        SportBestDetailFragment f = new SportBestDetailFragment();
        if (null != info) {
            f.queryId = info.queryId;
            f.queryType = info.queryType;
        }

        return f;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the query saved in onSaveInstanceState, which fills the fields of a fragment
        // the system recreated without going through newInstance.
        if (null != savedInstanceState) {
            queryId = savedInstanceState.getString("queryId");
            queryType = savedInstanceState.getString("queryType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("queryId", queryId);
        outState.putString("queryType", queryType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sport_best_detail, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        // initViews runs each time the view is created, so every fresh view starts a new detail
        // task.
        initViews();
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

    @Override
    public int msgId() {
        return 0x92008;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private void findViews(View view) {
        textViewTitle = (TextView)view.findViewById(R.id.fragSportBestDetail_title);
        listView = (ListView)view.findViewById(R.id.fragSportBestDetail_list);
        layoutLoading = (LinearLayout)view.findViewById(R.id.fragSportBestDetail_loading);
    }

    private void initViews() {
        layoutLoading.setVisibility(View.VISIBLE);

        // Maps queryType codes 2 to 10 to specific titles; for example "7" gives the fastest 5K
        // title. Any other value, such as "1", gets the longest run distance title. queryType must
        // be non-null because equals is called on it.
        String title = queryType.equals("3") ? mContext.getString(R.string.sport_best_longest_swim_distance) :
                queryType.equals("2") ? mContext.getString(R.string.sport_best_longest_ride_distance) :
                        queryType.equals("4") ? mContext.getString(R.string.sport_best_longest_run_time) :
                                queryType.equals("5") ? mContext.getString(R.string.sport_best_longest_ride_time) :
                                        queryType.equals("6") ? mContext.getString(R.string.sport_best_longest_swim_time) :
                                                queryType.equals("7") ? mContext.getString(R.string.sport_best_fastest_5k) :
                                                        queryType.equals("8") ? mContext.getString(R.string.sport_best_fastest_10k) :
                                                                queryType.equals("9") ? mContext.getString(R.string.sport_best_fastest_half_marathon) :
                                                                        queryType.equals("10") ? mContext.getString(R.string.sport_best_fastest_marathon) :
                                                                                mContext.getString(R.string.sport_best_longest_run_distance);
        textViewTitle.setText(title);

        detailAdapter = new SportBestDetailAdapter(mContext);
        listView.setAdapter(detailAdapter);

        // The clicked id string is parsed with Integer.valueOf, which throws NumberFormatException
        // for a non-numeric id, and is passed to the RECORD fragment.
        detailAdapter.setAdapterListener(new SportBestDetailAdapter.AdapterListener() {
            @Override
            public void onClick(String id) {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.RECORD, false, true, Integer.valueOf(id));
            }
        });
        // The loading layout stays visible until the task's callback reaches refreshList.
        GetPersonalBestDetailTask detailTask = new GetPersonalBestDetailTask(mContext, queryId, queryType);
        detailTask.setTaskCallback(new GetPersonalBestDetailTask.TaskCallback() {
            @Override
            public void onFinish(SportBestDetail detail) {
                refreshList(detail);
            }
        });
        detailTask.execute();
    }

    private void refreshList(SportBestDetail data) {
        // Hands the whole result to the adapter and only then hides the loading layout.
        detailAdapter.add(data, true);
        layoutLoading.setVisibility(View.GONE);
    }
}
