package com.miviria.challenge.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.challenge.views.ShoesItemViewNew;

import java.util.ArrayList;

/**
 * The user's shoes list (default, in use, retired sections), one ShoesItemViewNew row each. A
 * tapped row is handed to the screen; without a listener rows do nothing.
 */
public class ShoesAdapter extends BaseAdapter {

    private static final String TAG = "ShoesAdapter";

    private Context mContext;
    private ArrayList<Shoes> mList = new ArrayList<Shoes>();
    private ShoesAdapterListener listener = null;

    public interface ShoesAdapterListener {
        void onClick(Shoes shoes);
    }

    public ShoesAdapter(Context context) {
        mContext = context;
    }

    public void setAdapterListener(ShoesAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Appends the shoes, after emptying the list when isClear is true. A null list adds nothing.
     */
    public void add(ArrayList<Shoes> shoes, boolean isClear) {
        if (isClear) mList.clear();
        if (shoes != null) mList.addAll(shoes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Shoes getItem(int position) {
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
        ShoesItemViewNew itemView = new ShoesItemViewNew(mContext, convertView, getItem(position));
        itemView.setShoesItemListener(new ShoesItemViewNew.ShoesItemListener() {
            @Override
            public void onClick(Shoes shoes) {
                if (listener != null)
                    listener.onClick(shoes);
            }
        });
        return itemView.getView();
    }
}
