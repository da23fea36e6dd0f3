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
 * Coupon spinner of the cart: the prompt row (id -1), the "no coupon" row (id 0), then the user's coupons, each shown by its number.
 */
public class AdapterSpinnerCoupon extends BaseAdapter {
    private static final String TAG = AdapterSpinnerCoupon.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MyCoupon> mList;

    /**
     * The list is held by reference, so entries the owning view inserts later are shown too.
     */
    public AdapterSpinnerCoupon(Context context, ArrayList<MyCoupon> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public MyCoupon getItem(int position) {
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

    private String label(MyCoupon item) {
        if (item == null)
            return "";
        String number = item.getNumber();
        return (number != null) ? number : "";
    }
}
