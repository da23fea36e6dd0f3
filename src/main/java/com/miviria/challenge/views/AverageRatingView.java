/*
 * Shows a race's rating summary: the average as stars and text, the number of raters, and five
 * per-star bars that all share the largest star count as their maximum. The constructor inflates
 * the layout, looks up the child views and fills them straight away, so the Race must be non-null
 * at construction. An "add new" row appears when the race has no record or no rating. Tapping that
 * row calls the registered listener.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.views.utils.CustomRatingBar;

import java.util.ArrayList;
import java.util.Collections;

public class AverageRatingView extends RelativeLayout
{

    /* Param */

    private Context mContext;

    /* Views */

    private TextView textViewAverageStars;
    private TextView textViewRaters;
    private RatingBar ratingBar;
    private CustomRatingBar customRatingBar5;
    private CustomRatingBar customRatingBar4;
    private CustomRatingBar customRatingBar3;
    private CustomRatingBar customRatingBar2;
    private CustomRatingBar customRatingBar1;
    private LinearLayout layoutAddNew;

    /* Class */

    private Race mRace;

    /* Listener */

    private RatingViewListener listener = null;

    /**
     * Callback for the add-new row. Each tap calls at most one of these methods: addRecord when
     * there is no record, otherwise addRating.
     */
    public interface RatingViewListener
    {
        public void addRating();

        public void addRecord();
    }

    public AverageRatingView(Context context, AttributeSet aSet, Race race)
    {
        super(context, aSet);
        // The layout is inflated with this view as its root, so the lookups in findViews can find
        // its children.
        RaceInfoView.inflate(getContext(), R.layout.view_rating_header, this);

        this.mContext = context;
        this.mRace = race;

        // findViews must run before initViews, because initViews uses every field that findViews
        // sets.
        findViews();
        initViews();
    }

    /**
     * Can be called at any time after construction, because the click handler reads this field
     * when the row is tapped. While it is null, taps do nothing.
     */
    public void setupRatingViewListener(RatingViewListener listener)
    {
        this.listener = listener;
    }

    private void findViews()
    {
        textViewAverageStars = (TextView) findViewById(R.id.viewRatingHeader_averageStars);
        textViewRaters = (TextView) findViewById(R.id.viewRatingHeader_raters);
        ratingBar = (RatingBar) findViewById(R.id.viewRatingHeader_rating);
        customRatingBar5 = (CustomRatingBar) findViewById(R.id.viewRatingHeader_progress5);
        customRatingBar4 = (CustomRatingBar) findViewById(R.id.viewRatingHeader_progress4);
        customRatingBar3 = (CustomRatingBar) findViewById(R.id.viewRatingHeader_progress3);
        customRatingBar2 = (CustomRatingBar) findViewById(R.id.viewRatingHeader_progress2);
        customRatingBar1 = (CustomRatingBar) findViewById(R.id.viewRatingHeader_progress1);
        layoutAddNew = (LinearLayout) findViewById(R.id.viewRatingHeader_addNew);
    }

    private void initViews()
    {
        initProgress();

        float averageRating = mRace.getAvgScore();
        ratingBar.setRating(averageRating);
        // Concatenation uses Java's float text, so 4.5f shows as "4.5" and 4f shows as "4.0".
        textViewAverageStars.setText(averageRating + "");
        textViewRaters.setText(String.format(mContext.getString(R.string.item_number_of_people),
                mRace.getTotalRatingCount()));

        checkHasRecordOrRating();
    }

    private void initProgress()
    {
        // The list exists only so that Collections.max can find the largest count. With counts 10,
        // 5, 0, 0 and 2 the shared maximum is 10, and the 4-star bar receives star 4, max 10 and
        // count 5.
        ArrayList<Integer> maxList = new ArrayList<Integer>();
        maxList.add(mRace.getRating5Count());
        maxList.add(mRace.getRating4Count());
        maxList.add(mRace.getRating3Count());
        maxList.add(mRace.getRating2Count());
        maxList.add(mRace.getRating1Count());

        int max = Collections.max(maxList);
        customRatingBar5.setupRatingInfo(5, max, mRace.getRating5Count());
        customRatingBar4.setupRatingInfo(4, max, mRace.getRating4Count());
        customRatingBar3.setupRatingInfo(3, max, mRace.getRating3Count());
        customRatingBar2.setupRatingInfo(2, max, mRace.getRating2Count());
        customRatingBar1.setupRatingInfo(1, max, mRace.getRating1Count());
    }

    private void checkHasRecordOrRating()
    {
        // The row is hidden first, so a race that has both a record and a rating shows no row.
        layoutAddNew.setVisibility(GONE);

        // These are final so the anonymous listener can capture them. The values are read once
        // here, so later changes to the Race do not change what a tap does.
        final long hasRecord = mRace.getHasRecord();
        final long hasRating = mRace.getHasRating();

        if (hasRecord == 0 || hasRating == 0)
        {
            layoutAddNew.setVisibility(VISIBLE);
            layoutAddNew.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        // A missing record takes precedence: when both values are 0, only
                        // addRecord is called.
                        if (hasRecord == 0) listener.addRecord();
                        else if (hasRating == 0) listener.addRating();
                    }
                }
            });
        }
    }
}
