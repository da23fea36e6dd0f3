/*
 * Fills a spinner from a list of Shoes. ArrayAdapter inflates or reuses the TextView rows, then
 * both getView and getDropDownView overwrite the row text with label, so the closed spinner and
 * its drop-down show the same string.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter of shoes: each entry shows "brand model". The item and drop-down layouts must
 * have a TextView as their root.
 */
public class AdapterShoes extends ArrayAdapter<Shoes> {

    private static final String TAG = "AdapterShoes";

    public AdapterShoes(Context context, int resource, ArrayList<Shoes> shoes) {
        super(context, resource, shoes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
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
     * With a model, null parts become empty and trim drops the leftover space; for example, a
     * brand with no model name gives just the brand. Without a model, the shoe's own name is used.
     */
    private static String label(Shoes shoes) {
        if (shoes == null) return "";
        if (shoes.getModel() == null) return shoes.getName() == null ? "" : shoes.getName();
        String brand = shoes.getModel().getBrandName() == null ? "" : shoes.getModel().getBrandName();
        String model = shoes.getModel().getName() == null ? "" : shoes.getModel().getName();
        return (brand + " " + model).trim();
    }
}
