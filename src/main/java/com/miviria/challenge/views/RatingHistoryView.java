/*
 * Shows one past-score entry for a race as a row with its year, a star rating and a formatted
 * score description, and reports taps on the row frame. The constructor inflates the layout into
 * this view, binds the widgets and fills them from the PastScoreHistory straight away. A listener
 * set later through setupListener still receives clicks, because the click handler reads the field
 * only when the frame is tapped.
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

public class RatingHistoryView extends RelativeLayout {

    private Context mContext;
    private Race.PastScoreHistory pastScoreHistory;
    private RatingHistoryListener listener = null;

    private LinearLayout layoutFrame;
    private TextView textViewYear;
    private RatingBar ratingBar;
    private TextView textViewRatingDescription;

    public interface RatingHistoryListener {

        void onClick(Race.PastScoreHistory pastScoreHistory);
    }

    /**
     * The history is read during construction by initViews, so a null history fails here rather
     * than later.
     */
    public RatingHistoryView(Context context, AttributeSet attrs, Race.PastScoreHistory pastScoreHistory) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_rating_history, this);

        this.mContext = context;
        this.pastScoreHistory = pastScoreHistory;

        findViews();
        initViews();
    }

    public void setupListener(RatingHistoryListener listener) {
        this.listener = listener;
    }

    private void findViews() {
        layoutFrame = (LinearLayout) findViewById(R.id.viewRatingHistory_frame);
        textViewYear = (TextView) findViewById(R.id.viewRatingHistory_year);
        ratingBar = (RatingBar) findViewById(R.id.viewRatingHistory_rating);
        textViewRatingDescription = (TextView) findViewById(R.id.viewRatingHistory_scoreDescription);
    }

    private void initViews() {
        Race.PastScore pastScore = this.pastScoreHistory.getPastScore();

        textViewYear.setText(pastScore.getYear());
        ratingBar.setRating(pastScore.getScore());
        // The description resource is filled with the score first and the count second, so its
        // format must take them in that order.
        textViewRatingDescription.setText(String.format(mContext.getString(R.string.item_score_description), pastScore.getScore(), pastScore.getCount()));

        layoutFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onClick(pastScoreHistory);
                }
            }
        });
    }
}
