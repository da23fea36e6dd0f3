package com.miviria.challenge.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.RecordItemView;

import java.util.ArrayList;

/**
 * The participants' training records of a past race, one RecordItemView row each in list mode
 * (likes, comments and the detail page are handled by the row).
 */
public class RaceRecordAdapter extends BaseAdapter {

    private static final String TAG = "RaceRecordAdapter";

    private Context mContext;
    private MwPref mwPref;
    private ArrayList<TrainingRecord> mList = new ArrayList<TrainingRecord>();

    public RaceRecordAdapter(Context context, MwPref pref) {
        mContext = context;
        mwPref = pref;
    }

    /**
     * Appends the records, after emptying the list when isClear is true. A null list adds nothing.
     */
    public void add(ArrayList<TrainingRecord> records, boolean isClear) {
        if (isClear) mList.clear();
        if (records != null) mList.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public TrainingRecord getItem(int position) {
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
        UserProfile user = mwPref.getUserProfile();
        long userId = 0;
        try {
            userId = Long.parseLong(user.uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecordItemView itemView = new RecordItemView(null, parent, convertView, getItem(position),
                userId, user.name, user.img_url, user.unit, mwPref.getStrMgr(), false);
        return itemView.getView();
    }
}
