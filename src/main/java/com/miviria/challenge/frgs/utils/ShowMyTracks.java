package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.miviria.challenge.datas.TrainingRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Hands a list of training maps to a map fragment for drawing. doInBackground does nothing but
 * return the list, so the work happens on the UI thread in onPostExecute. There the fragment's
 * view is made visible and showMyMap is called with the cleanMap and redraw flags. The fragment is
 * held weakly, so the task never keeps it alive.
 */
public class ShowMyTracks extends AsyncTask<Void, Void, ArrayList<TrainingRecord.Map>> {
    private ArrayList<TrainingRecord.Map> maps = null;
    private Context mContext = null;
    private boolean cleanMap = false;
    private boolean redraw = false;

    private static final String TAG = ShowMyTracks.class.getSimpleName();

    /**
     * Once the fragment is collected, or if it has no view yet, nothing is drawn and no error is
     * raised.
     */
    final WeakReference<GMapFragment> mapRef;

    public ShowMyTracks(Context context, GMapFragment mapFragment, ArrayList<TrainingRecord.Map> maps, boolean cleanMap, boolean redraw) {
        mContext = context;
        mapRef = new WeakReference<>(mapFragment);
        this.maps = maps;
        this.cleanMap = cleanMap;
        this.redraw = redraw;
    }

    @Override
    protected ArrayList<TrainingRecord.Map> doInBackground(Void... params) {
        // Returning the constructor's list unchanged keeps drawing on the UI thread.
        return maps;
    }

    @Override
    protected void onPostExecute(ArrayList<TrainingRecord.Map> maps) {
        super.onPostExecute(maps);
        final GMapFragment mapFragment = mapRef.get();
        View mf = null;
        if (mapFragment != null) {
            try {
                mf = mapFragment.getView();
                if (mf != null) {
                    // The view is made visible before drawing, so the map shows even if showMyMap
                    // is what fails.
                    mf.setVisibility(View.VISIBLE);
                    ((GMapFragment) mapFragment).showMyMap(maps, cleanMap, redraw);
                }
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
