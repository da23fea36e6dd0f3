/*
 * Builds the rows of the all-time totals list. add turns a SportSummary into string maps through
 * parseSummary and addSport, and getView hands each map to a SummaryItemView with a null detail.
 * The row helper is package-visible and SummaryInfoAdapter builds its totals rows with it, so both
 * lists share one row format.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.challenge.R;
import com.miviria.challenge.contents.utils.StringUtils;
import com.miviria.challenge.views.SummaryItemView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A user's all-time totals: for running, cycling and swimming (each only when it has workouts or
 * distance) a header, then total distance, total time and number of workouts.
 */
public class SportSummaryAdapter extends BaseAdapter {

    private static final String TAG = "SportSummaryAdapter";

    private Context mContext;
    private ArrayList<HashMap<String, String>> mRows = new ArrayList<HashMap<String, String>>();

    public SportSummaryAdapter(Context context) {
        mContext = context;
    }

    /**
     * Shows these totals, after emptying the list when clear is true. A null summary adds nothing.
     */
    public void add(SportSummary summary, boolean clear) {
        // Rows are built here with mContext's string resources, so their titles are fixed at the
        // time add runs.
        if (clear) mRows.clear();
        if (summary != null) mRows.addAll(parseSummary(mContext, summary));
        notifyDataSetChanged();
    }

    /**
     * The rows of the three sports, in the order running, cycling, swimming.
     */
    static ArrayList<HashMap<String, String>> parseSummary(Context context, SportSummary s) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        addSport(context, rows, R.string.user_goal_running, s.runDist, s.runTime, s.runCount);
        addSport(context, rows, R.string.user_goal_cycling, s.bikeDist, s.bikeTime, s.bikeCount);
        addSport(context, rows, R.string.user_goal_swimming, s.swimDist, s.swimTime, s.swimCount);
        return rows;
    }

    private static void addSport(Context context, ArrayList<HashMap<String, String>> rows,
                                 int titleRes, double dist, long time, int count) {
        // A sport is skipped only when both its count and its distance are 0 or less; time alone
        // does not show it. Each shown sport adds exactly four rows: for run_count 60 and run_dist
        // 512.3 that is a header, a distance row with unit km, a time row and a count row reading
        // "60".
        if (count <= 0 && dist <= 0) return;
        HashMap<String, String> header = new HashMap<String, String>();
        header.put(Sport.HEADER, context.getString(titleRes));
        rows.add(header);
        rows.add(row(context.getString(R.string.summary_total_distance), SportBestAdapter.formatDouble(dist), "km"));
        // Seconds times 1000 gives milliseconds, so 180000 s is passed on as 180000000.
        rows.add(row(context.getString(R.string.summary_total_time), StringUtils.formatTime(time * 1000), null));
        rows.add(row(context.getString(R.string.summary_sport_count), String.valueOf(count), null));
    }

    static HashMap<String, String> row(String title, String value, String unit) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(Sport.TITLE, title);
        map.put(Sport.VALUE, value);
        // Rows without a unit get no UNIT key at all, rather than a null value.
        if (unit != null)
            map.put(Sport.UNIT, unit);
        return map;
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < mRows.size())
            return mRows.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, String> row = (HashMap<String, String>) getItem(position);
        // A new SummaryItemView wraps each call and reuses convertView; no item listener is set on
        // it here.
        return new SummaryItemView(mContext, convertView, row, null).getView();
    }
}
