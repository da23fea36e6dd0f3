/*
 * Feeds a list view with a user's personal bests. add turns a SportBest into a flat list of row
 * maps through parseBest, keyed by the Sport constants, and getView hands each map to a
 * SummaryItemView to render. Rows are either section headers or content rows. Click callbacks from
 * SummaryItemView are forwarded with their type string to the AdapterListener, if one is set.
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
 * 運動自身成果紀錄Adapter
 */
public class SportBestAdapter extends BaseAdapter {

    private static final String TAG = "SportBestAdapter";

    private Context mContext;
    /**
     * Null until the first add; getCount reports 0 until then.
     */
    private ArrayList<HashMap<String, String>> arrayList;
    private AdapterListener listener = null;

    /**
     * Overwritten on every getView call, so it refers only to the most recently built row.
     */
    private SummaryItemView summaryItemView;

    public SportBestAdapter(Context context) {
        this.mContext = context;
    }

    public void setAdapterListener(AdapterListener listener){
        this.listener = listener;
    }

    /**
     * The first call creates the list from sportBest, or an empty list when sportBest is null.
     * Later calls clear the list first when asked and then append, so passing clear as false adds
     * a second set of rows. The view is notified in every case.
     */
    public void add(SportBest sportBest, boolean clear) {
        if (arrayList == null) {
            arrayList = sportBest != null ? parseBest(sportBest) : new ArrayList<HashMap<String, String>>();

        } else {
            if (clear)
                arrayList.clear();

            if (sportBest != null)
                arrayList.addAll(parseBest(sportBest));
        }
        notifyDataSetChanged();
    }

    /**
     * Emits rows in a fixed order: running, then cycling, then swimming. A section header is added
     * only together with its distance row, so a user with a run time but no run distance gets the
     * run-time and fastest rows with no running header above them.
     */
    private ArrayList<HashMap<String, String>> parseBest(SportBest sportBest) {
        ArrayList<HashMap<String, String>> parseArray = new ArrayList<HashMap<String, String>>();

        double longestRunDist = sportBest.getLongestRunDistance();
        long longestRunTime = sportBest.getLongestRunTime();
        double longestRideDist = sportBest.getLongestRideDistance();
        long longestRideTime = sportBest.getLongestRideTime();
        double longestSwimDist = sportBest.getLongestSwimDistance();
        long longestSwimTime = sportBest.getLongestSwimTime();

        if (longestRunDist > 0) {
            parseArray.add(createHeader(mContext.getString(R.string.user_goal_running)));
            HashMap<String, String> mapContent = createContent(mContext.getString(R.string.sport_best_longest_run_distance),
                    formatDouble(longestRunDist), "km", Sport.TYPE_LONGEST_RUN);
            parseArray.add(mapContent);
        }

        // Stored seconds are scaled by 1000 before formatting, and the ride and swim times below
        // are handled the same way.
        if (longestRunTime > 0) {
            HashMap<String, String> mapContent = createContent(mContext.getString(R.string.sport_best_longest_run_time),
                    StringUtils.formatTime(longestRunTime * 1000), null, Sport.TYPE_LONGEST_RUN_TIME);
            parseArray.add(mapContent);
        }

        if(sportBest != null) {

            if (sportBest.getSpeedFastest5k() > 0) {
                // Turns a speed per hour into seconds for the distance: 60 / (speed / 5) * 60. At
                // 12 per hour this is 60 / 2.4 * 60 = 1500. The cast binds to value before the
                // multiply, so fractional seconds are dropped before scaling by 1000.
                double value = 60 / (sportBest.getSpeedFastest5k() / 5) * 60;
                HashMap<String, String> mapContent = createContent(mContext.getString(R.string.sport_best_fastest_5k),
                        StringUtils.formatTime((long) value * 1000), null, Sport.TYPE_RUN_FASTEST_5K);

                parseArray.add(mapContent);
            }

            if (sportBest.getSpeedFastest10k() > 0) {
                // Uses the same formula with 10 as the divisor; the rows below use 21 and 42.
                double value = 60 / (sportBest.getSpeedFastest10k() / 10) * 60;
                HashMap<String, String> mapContent = createContent(mContext.getString(R.string.sport_best_fastest_10k),
                        StringUtils.formatTime((long) value * 1000), null, Sport.TYPE_RUN_FASTEST_10K);

                parseArray.add(mapContent);
            }

            if (sportBest.getSpeedFastest21k() > 0) {
                double value = 60 / (sportBest.getSpeedFastest21k() / 21) * 60;
                HashMap<String, String> mapContent = createContent(mContext.getString(R.string.sport_best_fastest_half_marathon),
                        StringUtils.formatTime((long) value * 1000), null, Sport.TYPE_RUN_FASTEST_HALF_MARATHON);

                parseArray.add(mapContent);
            }

            if (sportBest.getSpeedFastest42k() > 0) {
                double value = 60 / (sportBest.getSpeedFastest42k() / 42) * 60;
                HashMap<String, String> mapContent = createContent(mContext.getString(R.string.sport_best_fastest_marathon),
                        StringUtils.formatTime((long) value * 1000), null, Sport.TYPE_RUN_FASTEST_MARATHON);

                parseArray.add(mapContent);
            }

        }

        if (longestRideDist > 0) {

            parseArray.add(createHeader(mContext.getString(R.string.user_goal_cycling)));
            HashMap<String, String> mapContent = createContent(mContext.getString(R.string.sport_best_longest_ride_distance),
                    formatDouble(longestRideDist), "km", Sport.TYPE_LONGEST_BIKE);
            parseArray.add(mapContent);
        }

        if (longestRideTime > 0) {
            HashMap<String, String> mapContent = createContent(mContext.getString(R.string.sport_best_longest_ride_time),
                    StringUtils.formatTime(longestRideTime * 1000), null, Sport.TYPE_LONGEST_BIKE_TIME);
            parseArray.add(mapContent);
        }

        if (longestSwimDist > 0) {
            parseArray.add(createHeader(mContext.getString(R.string.user_goal_swimming)));
            HashMap<String, String> mapContent = createContent(mContext.getString(R.string.sport_best_longest_swim_distance),
                    formatDouble(longestSwimDist), "km", Sport.TYPE_LONGEST_SWIM);
            parseArray.add(mapContent);
        }

        if (longestSwimTime > 0) {
            HashMap<String, String> mapContent = createContent(mContext.getString(R.string.sport_best_longest_swim_time),
                    StringUtils.formatTime(longestSwimTime * 1000), null, Sport.TYPE_LONGEST_SWIM_TIME);
            parseArray.add(mapContent);
        }

        return parseArray;
    }

    /**
     * Whole numbers print without decimals, and anything else prints with one decimal place in the
     * default locale: 42.0 gives "42" and 12.34 gives "12.3".
     */
    public static String formatDouble(double value) {
        long v = (long) value;
        if (value == v) {
            return String.format("%d", v);
        } else {
            return String.format("%.1f", value);
        }
    }

    // 內部方式，用來填滿使用在資訊型態作為標題的元件
    private HashMap<String, String> createHeader(String title) {
        // A header row carries only the HEADER key, which is what tells it apart from a content
        // row.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(Sport.HEADER, title);
        return map;
    }

    // 內部方式，用來填滿作為內容型的元件
    private HashMap<String, String> createContent(String title, String value,
                                                  String unit, String type) {
        // UNIT and TYPE are left out when null, so time rows have no unit entry.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(Sport.TITLE, title);
        map.put(Sport.VALUE, value);

        if (unit != null)
            map.put(Sport.UNIT, unit);

        if (type != null)
            map.put(Sport.TYPE, type);

        return map;
    }

    /**
     * Empties the rows without notifying the view, so call notifyDataSetChanged afterwards or
     * follow with add.
     */
    public void clear() {
        if (arrayList != null)
            arrayList.clear();
    }

    @Override
    public int getCount() {
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list give null instead of throwing.
        if (position < 0 || position >= arrayList.size())
            return null;

        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id, so ids are not stable across add calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The map may be a header row or a content row. SummaryItemView receives it together with
        // the recycled convertView.
        HashMap<String, String> hashMap = (HashMap<String, String>) getItem(position);

        // A new SummaryItemView wraps the row on every call.
        summaryItemView = new SummaryItemView(mContext, convertView, hashMap, null);
        summaryItemView.setSummaryItemListener(new SummaryItemView.SummaryItemListener() {
            @Override
            public void onClick(String type) {
                // listener is read when the click happens, so a listener set after the rows were
                // built still receives the click.
                if(listener != null)
                    listener.onClick(type);
            }
        });

        return summaryItemView.getView();
    }

    /**
     * Receives the type string passed up from SummaryItemView's click callback.
     */
    public interface AdapterListener{
        void onClick(String type);
    }

}
