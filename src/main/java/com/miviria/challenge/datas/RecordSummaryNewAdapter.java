package com.miviria.challenge.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.challenge.views.RecordSummaryItemView;

import java.util.ArrayList;

/**
 * The rows of the record summary list (overall, years, months), one RecordSummaryItemView each. A
 * tapped row is handed to the screen.
 */
public class RecordSummaryNewAdapter extends BaseAdapter {

    private static final String TAG = "RecordSummaryNewAdapter";

    private Context mContext;
    private ArrayList<RecordSummaryNew> mList = new ArrayList<RecordSummaryNew>();
    private AdapterListener listener = null;

    public interface AdapterListener {
        void onClick(RecordSummaryNew recordSummaryNew);
    }

    public RecordSummaryNewAdapter(Context context) {
        mContext = context;
    }

    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Appends the rows, after emptying the list when isClear is true. A null list adds nothing.
     */
    public void add(ArrayList<RecordSummaryNew> summaries, boolean isClear) {
        if (isClear) mList.clear();
        if (summaries != null) mList.addAll(summaries);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public RecordSummaryNew getItem(int position) {
        if (position >= 0 && position < mList.size())
            return mList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordSummaryItemView itemView = new RecordSummaryItemView(mContext, convertView, getItem(position));
        // Read at tap time, so a listener set after binding still gets the taps.
        itemView.setRecordSummaryItemListener(new RecordSummaryItemView.RecordSummaryItemListener() {
            @Override
            public void onClick(RecordSummaryNew recordSummaryNew) {
                if (listener != null)
                    listener.onClick(recordSummaryNew);
            }
        });
        return itemView.getView();
    }
}
