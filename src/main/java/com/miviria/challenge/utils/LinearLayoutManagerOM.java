package com.miviria.challenge.utils;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout manager for the online race status list on the home page, whose data is replaced
 * from background results. A layout pass that meets the adapter changed under it is logged and
 * skipped instead of crashing; the next pass lays the new data out.
 */
public class LinearLayoutManagerOM extends LinearLayoutManager {

    private static final String TAG = "LinearLayoutManagerOM";

    public LinearLayoutManagerOM(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "onLayoutChildren: " + e.toString());
        }
    }
}
