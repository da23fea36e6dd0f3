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
 * The shop's spinners: one text row an item of a list that the owning view keeps filling.
 * Where position 0 is the owning view's prompt row, the closed spinner shows it grey.
 */
public abstract class SpinnerTextAdapter<T> extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<T> mList;
    private boolean mPromptFirst;

    /**
     * The list is held by reference, so entries the owning view inserts later are shown too.
     */
    protected SpinnerTextAdapter(Context context, ArrayList<T> list, boolean promptFirst) {
        mInflater = LayoutInflater.from(context);
        mList = list;
        mPromptFirst = promptFirst;
    }

    /** The row's text; never null. */
    protected abstract String label(T item);

    @Override
    public int getCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public T getItem(int position) {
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
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) ((convertView instanceof TextView) ? convertView
                : mInflater.inflate(R.layout.sport_spinner_text, parent, false));
        textView.setText(text(position));
        // The prompt row starts grey; picking a real entry turns it black.
        textView.setTextColor(mPromptFirst && position == 0 ? Color.GRAY : Color.BLACK);
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) ((convertView instanceof TextView) ? convertView
                : mInflater.inflate(R.layout.sport_spinner_dropdown_text, parent, false));
        textView.setText(text(position));
        return textView;
    }

    private String text(int position) {
        T item = getItem(position);
        return (item != null) ? label(item) : "";
    }
}
