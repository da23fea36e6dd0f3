/*
 * Turns one SportBestDetail into string-map rows for SummaryItemView. add builds the rows once
 * with parseDetail and keeps the detail in mDetail; getView passes each row and that shared detail
 * to a SummaryItemView, and relays its clicks to the listener from setAdapterListener.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.challenge.contents.utils.StringUtils;
import com.miviria.challenge.views.SummaryItemView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The detail of one personal-best type: the monthly chart first, then one row per best record
 * (its day and value). Tapping a record row hands its record id to the screen.
 */
public class SportBestDetailAdapter extends BaseAdapter {

    private static final String TAG = "SportBestDetailAdapter";

    private Context mContext;
    /**
     * Every row view gets this same detail; only a clearing add resets it to null.
     */
    private SportBestDetail mDetail = null;
    private ArrayList<HashMap<String, String>> mRows = new ArrayList<HashMap<String, String>>();
    private AdapterListener listener = null;

    public interface AdapterListener {
        void onClick(String id);
    }

    public SportBestDetailAdapter(Context context) {
        mContext = context;
    }

    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Shows this detail, after emptying the list when clear is true. A null detail adds nothing.
     */
    public void add(SportBestDetail detail, boolean clear) {
        if (clear) {
            mRows.clear();
            mDetail = null;
        }
        if (detail != null) {
            // Without clear, a new detail replaces mDetail while the earlier rows stay.
            mDetail = detail;
            mRows.addAll(parseDetail(detail));
        }
        notifyDataSetChanged();
    }

    private ArrayList<HashMap<String, String>> parseDetail(SportBestDetail detail) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        // The chart row is a map whose only entry is Sport.CHART, added only when there is at
        // least one monthly value.
        if (detail.getMonthlies() != null && detail.getMonthlies().size() > 0) {
            HashMap<String, String> chart = new HashMap<String, String>();
            chart.put(Sport.CHART, Sport.CHART);
            rows.add(chart);
        }
        for (SportBestDetail.Record record : detail.records) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put(Sport.TITLE, record.date);
            // A distance of exactly 0 still counts as a distance. Only negative values, the -1 of
            // time types, take the else branch, whose row has no UNIT. A time of 6900 s is passed
            // on as 6900000 after the ×1000.
            if (record.dist >= 0) {
                row.put(Sport.VALUE, SportBestAdapter.formatDouble(record.dist));
                row.put(Sport.UNIT, "km");
            } else {
                row.put(Sport.VALUE, StringUtils.formatTime(record.time * 1000));
            }
            // Every record row carries its record id; the chart row has none.
            row.put(Sport.RECORD_ID, record.recordId);
            rows.add(row);
        }
        return rows;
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
        SummaryItemView itemView = new SummaryItemView(mContext, convertView, row, mDetail);
        itemView.setSummaryItemListener(new SummaryItemView.SummaryItemListener() {
            @Override
            public void onClick(String id) {
                // The listener field is read at tap time, so a listener set after the rows are
                // drawn still gets the id; with none set, the tap is dropped.
                if (listener != null)
                    listener.onClick(id);
            }
        });
        return itemView.getView();
    }
}
