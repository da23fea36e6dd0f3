/*
 * Fills a spinner from Bike objects. Both the closed view and the drop-down rows are overridden so
 * they show the bike's name instead of the item's toString() text.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter of bikes: each entry shows the bike's name. The item and drop-down layouts must
 * have a TextView as their root.
 */
public class AdapterBike extends ArrayAdapter<Bike> {

    private static final String TAG = "AdapterBike";

    public AdapterBike(Context context, int resource, ArrayList<Bike> bikes) {
        super(context, resource, bikes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates or reuses the row and fills it from toString(). The cast relies on
        // the TextView root, and the text is then replaced.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(label(getItem(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(label(getItem(position)));
        return view;
    }

    /**
     * A null bike, or one without a name, gives empty text.
     */
    private static String label(Bike bike) {
        return (bike == null || bike.getName() == null) ? "" : bike.getName();
    }
}
