/*
 * Shows a ranking for one period at a time. onCreate reads the user id from the arguments, and
 * onViewCreated wires the four period buttons and the list, then loads the default period through
 * selectDate. Each selectDate cancels the previous task, installs a fresh RankingAdapter and
 * starts a GetFriendRankingTaskNew that fills it. The task reports back through the TaskCallback
 * methods onFinish, onSelection and updateRankingUI. runningTask is the state these steps share,
 * and onDestroyView cancels it as well.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.RankingAdapter;
import com.miviria.challenge.datas.RankingItem;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetFriendRankingTaskNew;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TaskResult;

import java.util.ArrayList;

/**
 * The ranking of a user and their friends for one period: last month, this month, last week or
 * this week (ranking dates 2, 1, 4, 3, as in GroupRankingFragment). Opens on this month. Tapping a
 * row opens that user's home. Shown by both friend hubs (FriendFragment's pager and
 * FriendFragmentNew's frame).
 */
public class FriendRankingFragmentNew extends MWFragment implements GetFriendRankingTaskNew.TaskCallback {
    private static final String TAG = FriendRankingFragmentNew.class.getSimpleName();
    private static final String ARG_QUERY_ID = "query_id";

    /** Ranking dates of the four period buttons, in button order. */
    private static final int[] RANKING_DATES = {2, 1, 4, 3};

    private Context mContext;
    private String queryId;
    /**
     * Starts at 1, this month; it must be one of RANKING_DATES for a button to show as selected.
     */
    private int rankingDate = 1;

    private Button[] dateButtons;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView textViewEmpty;
    private RankingAdapter rankingAdapter;
    private GetFriendRankingTaskNew runningTask;

    public FriendRankingFragmentNew() { }

    /**
     * queryId is the user whose friends are ranked; null ranks the signed-in user's friends.
     */
    public static FriendRankingFragmentNew newInstance(String queryId) {
        FriendRankingFragmentNew f = new FriendRankingFragmentNew();
        Bundle args = new Bundle();
        args.putString(ARG_QUERY_ID, queryId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            queryId = getArguments().getString(ARG_QUERY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_friend_ranking_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View v) {
        // The array order must match RANKING_DATES: index 0 (last month) pairs with 2, index 1
        // (this month) with 1, index 2 (last week) with 4 and index 3 (this week) with 3.
        dateButtons = new Button[]{
                (Button) v.findViewById(R.id.fragFriendRankingNew_lastMonth),
                (Button) v.findViewById(R.id.fragFriendRankingNew_thisMonth),
                (Button) v.findViewById(R.id.fragFriendRankingNew_lastWeek),
                (Button) v.findViewById(R.id.fragFriendRankingNew_thisWeek)};
        listView = (ListView) v.findViewById(R.id.fragFriendRankingNew_list);
        progressBar = (ProgressBar) v.findViewById(R.id.fragFriendRankingNew_loading);
        textViewEmpty = (TextView) v.findViewById(R.id.fragFriendRankingNew_empty);
    }

    private void initViews() {
        for (int i = 0; i < dateButtons.length; i++) {
            // Copied into a final local so that each listener keeps its own button's date.
            final int date = RANKING_DATES[i];
            dateButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the period already shown does nothing, so it does not reload.
                    if (date != rankingDate) {
                        selectDate(date);
                    }
                }
            });
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // Only RankingItem rows open a home; the cast of the context requires the host
                // activity to be MWMainActivity.
                if (item instanceof RankingItem) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, item);
                }
            }
        });
        textViewEmpty.setVisibility(View.GONE);
        // Loads the default period and selects its button.
        selectDate(rankingDate);
    }

    /**
     * A new adapter per period, so rows of the previous period never mix with the new ones.
     */
    private void selectDate(int date) {
        rankingDate = date;
        for (int i = 0; i < dateButtons.length; i++) {
            // Marks exactly one button, since the dates are distinct: date 4 selects index 2, last
            // week.
            dateButtons[i].setSelected(RANKING_DATES[i] == date);
        }
        if (runningTask != null) {
            // cancel(false) does not interrupt a fetch that is already running, but AsyncTask then
            // skips onPostExecute for that task.
            runningTask.cancel(false);
        }
        textViewEmpty.setVisibility(View.GONE);
        rankingAdapter = new RankingAdapter(mContext, progressBar, 0);
        // Set before the task starts, so the adapter the task fills is the one the list shows.
        listView.setAdapter(rankingAdapter);
        progressBar.setVisibility(View.VISIBLE);

        runningTask = new GetFriendRankingTaskNew(mContext, rankingAdapter, date, queryId);
        // The callback is set before execute so that no result can arrive before it.
        runningTask.setCallback(this);
        runningTask.execute();
    }

    @Override
    public void onFinish(TaskResult taskResult) {
        // A result that arrives after the fragment has left its activity is dropped, since the
        // views and the context may be gone.
        if (!isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // OK_NO_DATA shows the empty text, NG and NG_NO_NETWORK show a toast, and any other result
        // leaves the list as the adapter filled it.
        switch (taskResult) {
            case OK_NO_DATA:
                textViewEmpty.setVisibility(View.VISIBLE);
                break;
            case NG_NO_NETWORK:
            case NG:
                Toast.makeText(mContext, R.string.frgs_load_failed, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelection(int index) {
        if (isAdded()) {
            // Scrolls the list to the row index the task passes.
            listView.setSelection(index);
        }
    }

    @Override
    public void updateRankingUI(ArrayList<RankingItem> rankingItems) {
        // The rows are already in the adapter; nothing else on this screen depends on them.
    }

    @Override
    public void onDestroyView() {
        // Cancelled so that a late result does not reach this view; the field is cleared so the
        // next view starts without it.
        if (runningTask != null) {
            runningTask.cancel(false);
            runningTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {
    }
}
