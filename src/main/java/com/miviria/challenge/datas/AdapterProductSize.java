package com.miviria.challenge.datas;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviria.challenge.R;

import java.util.ArrayList;

/**
 * Size spinner of a product header. Position 0 is the "select an option" placeholder (id -1).
 */
public class AdapterProductSize extends BaseAdapter {
    private static final String TAG = AdapterProductSize.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MallProductSize> mList;

    /**
     * The list is held by reference, so entries the owning view inserts later are shown too.
     */
    public AdapterProductSize(Context context, ArrayList<MallProductSize> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public MallProductSize getItem(int position) {
        if (mList != null && position >= 0 && position < mList.size())
            return mList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The closed spinner shows a TextView (the owning view recolours child 0 as a TextView).
     * Position 0 holds the prompt row inserted by the owning view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) ((convertView instanceof TextView) ? convertView
                : mInflater.inflate(R.layout.sport_spinner_text, parent, false));
        textView.setText(label(getItem(position)));
        // Position 0 is the prompt row and starts grey; picking a real entry turns it black.
        textView.setTextColor(position == 0 ? Color.GRAY : Color.BLACK);
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) ((convertView instanceof TextView) ? convertView
                : mInflater.inflate(R.layout.sport_spinner_dropdown_text, parent, false));
        textView.setText(label(getItem(position)));
        return textView;
    }

    private String label(MallProductSize item) {
        if (item == null)
            return "";
        String name = item.getName();
        return (name != null) ? name : "";
    }
}
