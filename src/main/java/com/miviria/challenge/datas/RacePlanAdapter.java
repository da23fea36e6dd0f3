package com.miviria.challenge.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.challenge.views.RacePlanItemViewNew;

import java.util.ArrayList;

/**
 * The other users' plans for one race, one RacePlanItemViewNew row each (like and comment are
 * handled by the row).
 */
public class RacePlanAdapter extends BaseAdapter {

    private static final String TAG = "RacePlanAdapter";

    private Context mContext;
    private Race mRace;
    private ArrayList<RacePlan> mList = new ArrayList<RacePlan>();

    public RacePlanAdapter(Context context, Race race) {
        mContext = context;
        mRace = race;
    }

    /**
     * Appends the plans, after emptying the list when isClear is true. A null list adds nothing.
     */
    public void add(ArrayList<RacePlan> plans, boolean isClear) {
        if (isClear) mList.clear();
        if (plans != null) mList.addAll(plans);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public RacePlan getItem(int position) {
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
        return new RacePlanItemViewNew(mContext, convertView, mRace, getItem(position)).getView();
    }
}
