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
 * Spinner of the stores used before; the last row is the "new store" entry the owning view appends.
 */
public class AdapterSpinnerShippingStore extends BaseAdapter {
    private static final String TAG = AdapterSpinnerShippingStore.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ShippingStore> mList;

    /**
     * The list is held by reference, so entries the owning view inserts later are shown too.
     */
    public AdapterSpinnerShippingStore(Context context, ArrayList<ShippingStore> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public ShippingStore getItem(int position) {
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
     * Every row is a real choice here, so the text is black.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) ((convertView instanceof TextView) ? convertView
                : mInflater.inflate(R.layout.sport_spinner_text, parent, false));
        textView.setText(label(getItem(position)));
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) ((convertView instanceof TextView) ? convertView
                : mInflater.inflate(R.layout.sport_spinner_dropdown_text, parent, false));
        textView.setText(label(getItem(position)));
        return textView;
    }

    private String label(ShippingStore item) {
        if (item == null)
            return "";
        String name = (item.getStoreName() != null) ? item.getStoreName() : "";
        String address = item.getStoreAddress();
        // "name, address" for a stored pickup store; the appended "new store" row has no address.
        return (address != null && address.length() > 0) ? name + ", " + address : name;
    }
}
