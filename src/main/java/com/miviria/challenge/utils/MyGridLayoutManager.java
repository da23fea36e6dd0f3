/*
 * A grid layout manager that makes the list as tall as all of its rows by measuring every item and
 * adding up the height of the first item in each row. If anything in that pass throws, onMeasure
 * falls back to GridLayoutManager's own measuring. Only the two-argument constructor turns on
 * auto-measure.
 */
package com.miviria.challenge.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyGridLayoutManager extends GridLayoutManager {
    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }

    public MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        try {
            int width = View.MeasureSpec.getSize(widthSpec);
            int height = View.MeasureSpec.getSize(heightSpec);
            Log.i("msg", "onMeasure---MeasureSpec-" + height);
            int scaledHeight = 0;
            // Example: 7 items with span 3 count positions 0, 3 and 6. That gives three rows, and
            // each adds its first item's measured height plus its bottom decoration.
            int itemCount = getItemCount();
            for ( int i = 0; i < itemCount; ++i) {
                // Every position is fetched and bound from the recycler, so the cost grows with
                // itemCount.
                View view = recycler.getViewForPosition(i);
                // Zero extra width and height used, so only the decoration insets and the layout
                // params shape the measure.
                measureChild( view, 0, 0 );
                // only the first item of each row adds to the height
                if ( i % getSpanCount() == 0) {
                    scaledHeight += view.getMeasuredHeight()+getBottomDecorationHeight(view);

                }

            }
            Log.i("msg", "onMeasure---height-" + scaledHeight);
            // The width is the spec's size whatever its mode. The height ignores heightSpec and
            // uses the summed rows.
            setMeasuredDimension(width, scaledHeight);
       }
        catch (Exception e){
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }
}
