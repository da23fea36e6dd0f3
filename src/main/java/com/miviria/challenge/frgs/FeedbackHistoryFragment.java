/*
 * Shows the user's feedback reports in a list that fetches another page whenever it is scrolled to
 * the bottom. onCreateView gives the list three footer rows (loading, no network, no data), starts
 * the first fetch and installs a scroll listener that starts later fetches. Each fetch is a
 * GetFeedbackReportTask that is handed the adapter, with this fragment as its delegate. onFinish
 * then swaps the loading footer for a no-data or no-network footer, and tapping either footer
 * retries. The loading flag and previousTotal are shared by the scroll listener and onCreateView,
 * and keep one fetch running until the list grows.
 */
package com.miviria.challenge.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.FeedbackReport;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.GetFeedbackReportTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TaskResult;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.FeedbackItemView;

import java.util.ArrayList;

public class FeedbackHistoryFragment extends MWFragment implements GetFeedbackReportTask.TaskCallback {
    private static final String TAG = FeedbackHistoryFragment.class.getSimpleName();
    private static final Boolean DEBUG = true;
    View view;
    MwPref mwPref;
    UserProfile _user;
    private Context mContext;
    private ListView listViewHistory;
    FeedbackReportAdapter feedbackReportAdapter;
    View mLoadingView;
    View mNoNetworkView;
    View mNoDataView;

    /**
     * Total row count, footers included, recorded when the last fetch was judged done; the scroll
     * listener only allows a new fetch once the total passes this by more than one.
     */
    private int previousTotal = 0;
    //True if still loading data from server
    private boolean loading = true;

    /**
     * Only the most recent task is kept, so onDestroyView can cancel it; starting a fetch
     * overwrites any earlier reference.
     */
    private GetFeedbackReportTask getFeedbackReportTask;

    public FeedbackHistoryFragment() {
    }

    public static FeedbackHistoryFragment newInstance() {
        return new FeedbackHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host activity is an MWMainActivity; _user stays null when it has no
        // preferences object.
        mwPref = ((MWMainActivity) getActivity()).getPref();
        if (mwPref != null) {
            _user = mwPref.getUserProfile();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view left from an earlier onCreateView call is detached from its old parent before a
        // new one is inflated.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.frag_feedback_history, container, false);
            listViewHistory = (ListView) view.findViewById(R.id.listViewHistory);
            mContext = listViewHistory.getContext();
        } catch (InflateException e) { }

        feedbackReportAdapter = new FeedbackReportAdapter();
        // Paging state is reset for each new view, so the first scroll callbacks act as if nothing
        // has loaded yet.
        previousTotal = 0;
        loading = true;
        LayoutInflater inflater2 = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoadingView = inflater2.inflate(R.layout.item_loading, null);
        mNoNetworkView = inflater2.inflate(R.layout.item_no_network, null);
        mNoDataView = inflater2.inflate(R.layout.item_no_data, null);
        // All three footers are added before setAdapter so the ListView wraps the adapter for
        // footer support, which older platform versions require; two are then removed so only the
        // loading footer shows at first.
        listViewHistory.addFooterView(mLoadingView);
        listViewHistory.addFooterView(mNoNetworkView);
        listViewHistory.addFooterView(mNoDataView);
        listViewHistory.setAdapter(feedbackReportAdapter);
        listViewHistory.removeFooterView(mNoNetworkView);
        listViewHistory.removeFooterView(mNoDataView);
        listViewHistory.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with previousTotal 0, a lone loading footer gives a total of 1, which
                // does not count; ten reports plus the footer give 11 > 1, so loading clears and
                // previousTotal becomes 11. The +1 margin means a single extra row, such as the
                // loading footer re-added below, is not taken for new data.
                if (loading) {
                    if (totalItemCount > (previousTotal + 1) ) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // When the last row is on screen, the loading footer is re-added and the next page
                // is requested; setting loading blocks repeat requests until the count grows
                // again.
                if (!loading && ((firstVisibleItem + visibleItemCount) == totalItemCount)) {
                    listViewHistory.addFooterView(mLoadingView);
                    getFeedbackReport(feedbackReportAdapter);
                    loading = true;
                }
            }
        });

        getFeedbackReport(feedbackReportAdapter);
        // Both error footers behave alike: clear both, then refetch through
        // refreshFeedbackReports, which restores the loading footer.
        mNoNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewHistory.removeFooterView(mNoNetworkView);
                listViewHistory.removeFooterView(mNoDataView);
                refreshFeedbackReports();
            }
        });
        mNoDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewHistory.removeFooterView(mNoNetworkView);
                listViewHistory.removeFooterView(mNoDataView);
                refreshFeedbackReports();
            }
        });
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels only the latest fetch, the one still referenced, when the view is torn down.
        if (getFeedbackReportTask != null) {
            getFeedbackReportTask.cancel(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The fragment is registered with the host activity only between onResume and onPause.
     */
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

    private void getFeedbackReport(FeedbackReportAdapter feedbackReportAdapter) {
        // A new task is built for every fetch. The delegate is set before execute so that onFinish
        // can be reached.
        getFeedbackReportTask = new GetFeedbackReportTask(mContext, feedbackReportAdapter);
        getFeedbackReportTask.delegate = this;
        getFeedbackReportTask.execute();
    }

    public void refreshFeedbackReports() {
        listViewHistory.addFooterView(mLoadingView);
        getFeedbackReport(feedbackReportAdapter);
    }

    @Override
    public void onFinish(TaskResult result) {
        if (DEBUG) Log.d(TAG, "onFinish: " + result);
        // The loading footer is removed for every result; results other than the two below leave
        // only the list rows.
        listViewHistory.removeFooterView(mLoadingView);

        switch (result) {
            case OK_NO_DATA:
                listViewHistory.addFooterView(mNoDataView);
                break;
            case NG_NO_NETWORK:
                listViewHistory.addFooterView(mNoNetworkView);
                break;
        }
    }

    /**
     * Holds the reports shown in the list. The first add adopts the caller's list object itself,
     * and later adds clear and/or append to it.
     */
    public class FeedbackReportAdapter extends BaseAdapter {

        private ArrayList<FeedbackReport> reports;

        @Override
        public int getCount() {
            // Null-safe, so the list shows nothing before the first add; getItem and getView are
            // only reached for positions below this count.
            return reports == null ? 0 : reports.size();
        }

        @Override
        public Object getItem(int position) {
            if (position >= 0 && position < reports.size()) {
                return reports.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FeedbackReport data = reports.get(position);

            FeedbackItemView feedbackItemView = new FeedbackItemView(convertView, parent, _user, data);
            // The last report hides its dashed separator: with five reports, only position 4 does.
            if (position == reports.size() - 1) {
                feedbackItemView.hideDashedLine(true);
            } else {
                feedbackItemView.hideDashedLine(false);
            }

            return feedbackItemView.getView();
        }

        public void clear() {
            if (reports != null)
                reports.clear();
        }

        /**
         * On the first call isClear is ignored and the given list, even null, becomes the store.
         * After that, isClear empties the store first, and a null argument then adds nothing.
         */
        public void add(ArrayList<FeedbackReport> reports, boolean isClear) {
            if (this.reports == null) {
                this.reports = reports;
            } else {
                if (isClear) {
                    this.reports.clear();
                }
                if (reports != null)
                    this.reports.addAll(reports);
            }
        }
    }

    @Override
    public int msgId() {
        return 262162;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

}
