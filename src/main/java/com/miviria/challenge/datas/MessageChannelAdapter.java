/*
 * Supplies MyMessageChannel items to a list view, rendering each row with MessageChannelItemView.
 * Items arrive through add, which adopts the first list passed, later optionally clears before
 * appending, and then notifies observers.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.challenge.views.MessageChannelItemView;

import java.util.ArrayList;

public class MessageChannelAdapter extends BaseAdapter {
    private static final String TAG = "MessageChannelAdapter";
    private ArrayList<MyMessageChannel> mList;
    private Context mContext;

    public MessageChannelAdapter(Context ctx) {
        mContext = ctx;
    }

    /**
     * When mList is null the argument object becomes the backing list itself; otherwise isClear
     * empties it first and non-null input is appended.
     */
    public void add(ArrayList<MyMessageChannel> messageChannelList, boolean isClear) {
        if(mList == null) mList = messageChannelList;
        else {
            if(isClear) mList.clear();
            if(messageChannelList != null) mList.addAll(messageChannelList);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged; the view updates on the next add or an explicit notify.
     */
    public void clear() {
        if(mList != null) mList.clear();
    }

    @Override
    public int getCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public MyMessageChannel getItem(int position) {
        // Out-of-range positions return null rather than throwing, and that null is what getView
        // then passes to the item view.
        if(position >= 0 && position < mList.size())
            return mList.get(position);

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyMessageChannel mc = getItem(position);
        // Each row gets a new MessageChannelItemView, which receives convertView so it can reuse a
        // recycled row.
        MessageChannelItemView ciView = new MessageChannelItemView(mContext, convertView, mc);
        View view = ciView.getView();

        return view;
    }
}
