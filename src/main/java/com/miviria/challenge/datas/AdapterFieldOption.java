/*
 * Feeds BillingInfo.FieldOption values to an AdapterView, showing each option's value as one text
 * row. Position 0 acts as a header: isEnabled reports it as not selectable and getView draws it
 * disabled in gray, while every other row is enabled and white. Rows reuse convertView with a
 * tagged ViewHolder, so the text view lookup runs only when a row is first inflated.
 */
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

public class AdapterFieldOption extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<BillingInfo.FieldOption> arrayList;

    public AdapterFieldOption(Context context, ArrayList<BillingInfo.FieldOption> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        arrayList = list;
    }

    @Override
    public int getCount() {
        return (arrayList != null ? arrayList.size() : 0);
    }

    @Override
    public BillingInfo.FieldOption getItem(int position) {
        return (arrayList != null ? arrayList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only position 0 reports disabled; every other position reports enabled.
        boolean isEnabled = position != 0;
        super.isEnabled(position);
        return isEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.text_right_white, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BillingInfo.FieldOption fieldOption = getItem(position);

        holder.textView.setText(fieldOption.getValue());
        // Color and enabled state are set again on every call because a recycled convertView may
        // come from the gray, disabled row 0.
        holder.textView.setTextColor(Color.WHITE);
        convertView.setEnabled(true);
        if (position == 0) {
            convertView.setEnabled(false);
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.gray_bg));
        }
        return convertView;
    }

    private class ViewHolder {
        TextView textView;
    }
}
