/*
 * Feeds a list of Medal objects to an Android list view, building each row through MedalView and
 * forwarding link clicks to an optional AdapterListener. Data comes in through add, which adopts,
 * clears or appends to the backing list and then notifies observers so the view redraws.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.challenge.views.MedalView;

import java.util.ArrayList;

public class MedalAdapter extends BaseAdapter {
    private static final String TAG = "MedalAdapter";
    private ArrayList<Medal> medalArrayList;
    private Context mContext;
    private AdapterListener listener = null;

    public static interface AdapterListener {
        public void onClick(String link);
    }

    public MedalAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * On the first call the passed list object itself becomes the backing list, so later clear or
     * addAll calls also change the caller's list. After that, isClear empties the current items
     * before the new ones are appended. A null argument on the first call leaves the adapter
     * empty, and the next call adopts its list instead.
     */
    public void add(ArrayList<Medal> medalArrayList, boolean isClear) {
        if(this.medalArrayList == null) this.medalArrayList = medalArrayList;
        else {
            if(isClear) this.medalArrayList.clear();

            if(medalArrayList != null)
                this.medalArrayList.addAll(medalArrayList);
        }

        notifyDataSetChanged();
    }

    /**
     * Empties the list without calling notifyDataSetChanged, so the view refreshes only after a
     * later add or an explicit notify.
     */
    public void clear() {
        if(this.medalArrayList != null) this.medalArrayList.clear();
    }

    @Override
    public int getCount() {
        return (medalArrayList != null) ? medalArrayList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if(position >= 0 && position < medalArrayList.size())
            return medalArrayList.get(position);

        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot rather than a particular medal
        // once add reorders or replaces items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        final Medal medal = (Medal) getItem(position);

        // A fresh MedalView wraps every row and is handed convertView, leaving any reuse of the
        // recycled view to MedalView.
        MedalView medalView = new MedalView(mContext, convertView, medal, false, 0, 0);

        medalView.setMedalViewListener(new MedalView.MedalViewListener() {
            @Override
            public void onClick(String link) {
                // The listener is read at click time, so calling setAdapterListener after rows
                // exist still takes effect; with none set, clicks are dropped.
                if(MedalAdapter.this.listener != null)
                    MedalAdapter.this.listener.onClick(link);
            }
        });

        view = medalView.getView();

        return view;
    }
}
