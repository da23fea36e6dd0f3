package com.miviria.challenge.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.challenge.views.RaceRatingView;

import java.util.ArrayList;

/**
 * The ratings of one race, one RaceRatingView row each. A row's "modify" action is handed to the
 * screen with the rating it belongs to.
 */
public class RaceRatingAdapter extends BaseAdapter {

    private static final String TAG = "RaceRatingAdapter";

    private Context mContext;
    private ArrayList<RaceRating> mList = new ArrayList<RaceRating>();
    private RatingAdapterListener listener = null;

    public interface RatingAdapterListener {
        void onRatingModify(RaceRating rating);
    }

    public RaceRatingAdapter(Context context) {
        mContext = context;
    }

    public void setupRatingAdapterListener(RatingAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Appends the ratings, after emptying the list when isClear is true. A null list adds nothing.
     */
    public void add(ArrayList<RaceRating> ratings, boolean isClear) {
        if (isClear) mList.clear();
        if (ratings != null) mList.addAll(ratings);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public RaceRating getItem(int position) {
        if (position >= 0 && position < mList.size())
            return mList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RaceRating rating = getItem(position);
        RaceRatingView ratingView = new RaceRatingView(mContext, convertView, rating, position);
        // The listener is read at tap time, so one set after the rows were bound still gets taps.
        ratingView.setRatingViewListener(new RaceRatingView.RatingViewListener() {
            @Override
            public void onRatingModify() {
                if (listener != null)
                    listener.onRatingModify(rating);
            }
        });
        return ratingView.getView();
    }
}
