package com.miviria.challenge.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.challenge.views.RaceItemView;

import java.util.ArrayList;

/**
 * A user's race list: section headers and race results, one RaceItemView row each. A race row
 * opens its record itself (see RaceItemView).
 */
public class RaceAdapter extends BaseAdapter {

    private static final String TAG = "RaceAdapter";

    private Context mContext;
    private ArrayList<RaceItemNew> mList = new ArrayList<RaceItemNew>();

    public RaceAdapter(Context context) {
        mContext = context;
    }

    /**
     * Appends the rows, after emptying the list when isClear is true. A null list adds nothing.
     */
    public void add(ArrayList<RaceItemNew> races, boolean isClear) {
        if (isClear) mList.clear();
        if (races != null) mList.addAll(races);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public RaceItemNew getItem(int position) {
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
        return new RaceItemView(mContext, convertView, getItem(position)).getView();
    }
}
