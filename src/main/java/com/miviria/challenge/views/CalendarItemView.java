/*
 * Draws one calendar cell. The background depends on whether the day is a race day, the icon
 * depends on the sport type, and the distance text is shown as given. All three values come from
 * the constructor and are applied once.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.challenge.R;
import com.miviria.challenge.utils.MwTextView;

public class CalendarItemView extends RelativeLayout
{
    /**
     * RUN has no case in the switch below, so it uses the default run icon.
     */
    public enum SportType
    {
        RUN, BIKE, SWIM, WORKOUT, HIKE, YOGA, OTHERS
    }

    /* Params */

    private Context mContext;

    private boolean isRace;
    private SportType mSportType;
    private String distance;

    /* Views */

    private LinearLayout layoutFrame;
    private ImageView imageViewIcon;
    private MwTextView textViewDistance;

    public CalendarItemView(Context context, AttributeSet aSet, boolean isRace, SportType sport, String distance)
    {
        super(context, aSet);
        inflate(context, R.layout.view_calendar_item, this);

        this.mContext = context;

        this.isRace = isRace;
        this.mSportType = sport;
        this.distance = distance;

        findViews();
        initViews();
    }

    private void findViews()
    {
        layoutFrame = findViewById(R.id.viewCalendarItem_frame);
        imageViewIcon = (ImageView) findViewById(R.id.viewCalendarItem_icon);
        textViewDistance = (MwTextView) findViewById(R.id.viewCalendarItem_distance);
    }

    private void initViews()
    {
        // isRace only chooses the frame background; true selects the race background and false the
        // normal one.
        int frame = isRace ? R.drawable.bg_calendar_race : R.drawable.bg_calendar_normal;
        int resource = R.drawable.ic_calendar_run;
        // Switching on a null enum throws NullPointerException, so a non-null sport must be passed
        // to the constructor.
        switch (mSportType)
        {
            case BIKE:
                resource = R.drawable.ic_calendar_bike;
                break;
            case SWIM:
                resource = R.drawable.ic_calendar_swim;
                break;
            case WORKOUT:
                resource = R.drawable.ic_calendar_workout;
                break;
            case HIKE:
                resource = R.drawable.ic_calendar_hike;
                break;
            case YOGA:
                resource = R.drawable.ic_calendar_yoga;
                break;
            case OTHERS:
                resource = R.drawable.ic_calendar_others;
                break;
        }

        layoutFrame.setBackgroundResource(frame);
        imageViewIcon.setImageResource(resource);
        // The distance string is shown exactly as passed; no formatting happens here.
        textViewDistance.setText(distance);
    }
}
