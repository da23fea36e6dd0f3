/*
 * Builds the overview list from a SummaryInfo. parseInfo walks running, cycling and swimming in
 * that fixed order; for each sport it first collects the personal-best rows, then lets addSport
 * decide whether the section appears. addDistance, addTime and addFastest skip non-positive values
 * and tag each best row with its Sport.TYPE_* key. getView passes each map to a SummaryItemView
 * and forwards its clicks to the listener.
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
 * A user's overview per sport (running, cycling, swimming, each only when it has data): a header,
 * the totals, then the personal bests. Tapping a personal best hands its type (Sport.TYPE_*) to
 * the screen, which opens that best's detail.
 */
public class SummaryInfoAdapter extends BaseAdapter {

    private static final String TAG = "SummaryInfoAdapter";

    private Context mContext;
    private ArrayList<HashMap<String, String>> mRows = new ArrayList<HashMap<String, String>>();
    private AdapterListener listener = null;

    public interface AdapterListener {
        void onClick(String type);
    }

    public SummaryInfoAdapter(Context context) {
        mContext = context;
    }

    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Shows this overview, after emptying the list when clear is true. A null one adds nothing.
     */
    public void add(SummaryInfo info, boolean clear) {
        // Rows are appended, so two calls to add without clear list every sport section twice.
        if (clear) mRows.clear();
        if (info != null) mRows.addAll(parseInfo(info));
        notifyDataSetChanged();
    }

    private ArrayList<HashMap<String, String>> parseInfo(SummaryInfo info) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        SportSummary s = info.summary;
        SportBest b = info.best;

        // Running
        ArrayList<HashMap<String, String>> bests = new ArrayList<HashMap<String, String>>();
        // The bests are gathered before addSport is called, because a sport with no totals is
        // still listed when it has any best.
        addDistance(bests, R.string.sport_best_longest_run_distance, b.getLongestRunDistance(), Sport.TYPE_LONGEST_RUN);
        addTime(bests, R.string.sport_best_longest_run_time, b.getLongestRunTime(), Sport.TYPE_LONGEST_RUN_TIME);
        addFastest(bests, R.string.sport_best_fastest_5k, b.getSpeedFastest5k(), 5, Sport.TYPE_RUN_FASTEST_5K);
        addFastest(bests, R.string.sport_best_fastest_10k, b.getSpeedFastest10k(), 10, Sport.TYPE_RUN_FASTEST_10K);
        addFastest(bests, R.string.sport_best_fastest_half_marathon, b.getSpeedFastest21k(), 21, Sport.TYPE_RUN_FASTEST_HALF_MARATHON);
        addFastest(bests, R.string.sport_best_fastest_marathon, b.getSpeedFastest42k(), 42, Sport.TYPE_RUN_FASTEST_MARATHON);
        addSport(rows, R.string.user_goal_running, s.runDist, s.runTime, s.runCount, bests);

        // Cycling
        bests = new ArrayList<HashMap<String, String>>();
        addDistance(bests, R.string.sport_best_longest_ride_distance, b.getLongestRideDistance(), Sport.TYPE_LONGEST_BIKE);
        addTime(bests, R.string.sport_best_longest_ride_time, b.getLongestRideTime(), Sport.TYPE_LONGEST_BIKE_TIME);
        addSport(rows, R.string.user_goal_cycling, s.bikeDist, s.bikeTime, s.bikeCount, bests);

        // Swimming
        bests = new ArrayList<HashMap<String, String>>();
        addDistance(bests, R.string.sport_best_longest_swim_distance, b.getLongestSwimDistance(), Sport.TYPE_LONGEST_SWIM);
        addTime(bests, R.string.sport_best_longest_swim_time, b.getLongestSwimTime(), Sport.TYPE_LONGEST_SWIM_TIME);
        addSport(rows, R.string.user_goal_swimming, s.swimDist, s.swimTime, s.swimCount, bests);

        return rows;
    }

    /**
     * A sport's section: shown when it has workouts, distance or a personal best.
     */
    private void addSport(ArrayList<HashMap<String, String>> rows, int titleRes, double dist, long time,
                          int count, ArrayList<HashMap<String, String>> bests) {
        // The section is skipped only when all three are empty. A sport with only a best still
        // shows its three totals rows, with 0 values.
        if (count <= 0 && dist <= 0 && bests.isEmpty()) return;
        HashMap<String, String> header = new HashMap<String, String>();
        header.put(Sport.HEADER, mContext.getString(titleRes));
        rows.add(header);
        rows.add(SportSummaryAdapter.row(mContext.getString(R.string.summary_total_distance), SportBestAdapter.formatDouble(dist), "km"));
        rows.add(SportSummaryAdapter.row(mContext.getString(R.string.summary_total_time), StringUtils.formatTime(time * 1000), null));
        rows.add(SportSummaryAdapter.row(mContext.getString(R.string.summary_sport_count), String.valueOf(count), null));
        // Best rows follow the header and the three totals rows, in the order they were collected.
        rows.addAll(bests);
    }

    private void addDistance(ArrayList<HashMap<String, String>> rows, int titleRes, double km, String type) {
        // Zero or negative distances add no row.
        if (km <= 0) return;
        HashMap<String, String> row = SportSummaryAdapter.row(mContext.getString(titleRes), SportBestAdapter.formatDouble(km), "km");
        // The TYPE entry sets a best row apart from a totals row, which has none.
        row.put(Sport.TYPE, type);
        rows.add(row);
    }

    private void addTime(ArrayList<HashMap<String, String>> rows, int titleRes, long seconds, String type) {
        if (seconds <= 0) return;
        // Seconds are multiplied by 1000 before formatting, so 3600 s is passed on as 3600000.
        HashMap<String, String> row = SportSummaryAdapter.row(mContext.getString(titleRes), StringUtils.formatTime(seconds * 1000), null);
        row.put(Sport.TYPE, type);
        rows.add(row);
    }

    /**
     * A fastest distance is given as a speed (km/h); the row shows the time it takes to cover the
     * distance at that speed, as SportBestAdapter does.
     */
    private void addFastest(ArrayList<HashMap<String, String>> rows, int titleRes, double speed, int km, String type) {
        // A speed of 0 or less is skipped, which also avoids a division by zero in the formula
        // below.
        if (speed <= 0) return;
        // speed / km is how many times the distance fits in an hour; 60 divided by that gives
        // minutes, and times 60 gives seconds. At 12 km/h over 5 km: 12 / 5 = 2.4, 60 / 2.4 = 25
        // min, 25 × 60 = 1500 s.
        double seconds = 60 / (speed / km) * 60;
        // The cast drops any fraction of a second, and a result under 1 s then becomes 0, which
        // addTime skips.
        addTime(rows, titleRes, (long) seconds, type);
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
        SummaryItemView itemView = new SummaryItemView(mContext, convertView, row, null);
        itemView.setSummaryItemListener(new SummaryItemView.SummaryItemListener() {
            @Override
            public void onClick(String type) {
                // The listener field is read when the row is tapped, so a listener set after the
                // list is drawn still receives the type; without one, the tap is ignored.
                if (listener != null)
                    listener.onClick(type);
            }
        });
        return itemView.getView();
    }
}
