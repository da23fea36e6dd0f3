/*
 * Feeds a spinner rows built from an icon resource array, each row showing the icon at its
 * position. The number of rows comes from the icon array alone, and the drop-down list reuses the
 * same row view as the closed spinner.
 */
package com.miviria.challenge.views.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviria.challenge.R;

public class IconSpinnerAdapter extends ArrayAdapter<String> {
    int _icon_size;
    int[] _res_ary;

    public IconSpinnerAdapter(Context cxt, int resId, String[] strAry, int[] resAry, int size) {
        super(cxt, resId, strAry);
        this._res_ary = resAry;
        _icon_size = size;
    }

    public int getCount() {
        // With no icon array the spinner has no rows, whatever text array was passed to the base
        // adapter.
        if (_res_ary != null) {
            return _res_ary.length;
        }
        return 0;
    }

    public String getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its icon is replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sport_spinner_icon_text, null);
        }
        TextView txt = convertView.findViewById(R.id.txt);
        ImageView img = convertView.findViewById(R.id.icon);


        img.setImageResource(_res_ary[position]);
        return convertView;
    }
}
