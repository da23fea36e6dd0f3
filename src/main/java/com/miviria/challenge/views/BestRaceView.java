/*
 * Displays one best-record entry. It picks an icon and a description string from the item's race
 * type, then shows the item's value. Any type without its own case keeps the max-distance icon and
 * text. Only type 30 adds a "km" suffix to the value.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.BestRaceItem;
import com.miviria.challenge.utils.MwTextView;

public class BestRaceView extends RelativeLayout
{
    private static final String TAG = "BestRaceView";

    private Context mContext;

    /* Views */
    LinearLayout bestRecordItem;
    ImageView bestRecordIcon;
    TextView bestRecordDescription;
    MwTextView bestRecordValue;

    private BestRaceItem bestRaceItem;

    public BestRaceView(Context context, AttributeSet aSet, BestRaceItem bestRaceItem)
    {
        super(context, aSet);
        inflate(getContext(), R.layout.item_best_record, this);

        this.mContext = context;
        this.bestRaceItem = bestRaceItem;

        findViews();
        initViews();
    }

    private void findViews()
    {
        bestRecordItem = findViewById(R.id.itemBestRecord_item);
        bestRecordIcon = findViewById(R.id.itemBestRecord_icon);
        bestRecordDescription = findViewById(R.id.itemBestRecord_description);
        bestRecordValue = findViewById(R.id.itemBestRecord_value);

    }

    private void initViews()
    {
        // These defaults stay in place for every type the switch does not list, including 30 and
        // any unknown code.
        int drawable = R.drawable.ic_race_best_max_distance;
        int description = R.string.home_best_record_max_distance;

        // Codes 31, 32, 33, 2 and 1 each select their own icon and string. There is no default
        // branch, so any other code keeps the values set above.
        int raceYype = bestRaceItem.getRaceType();
        switch (raceYype)
        {
            case 31:
                drawable = R.drawable.ic_race_best_longest_time;
                description = R.string.home_best_record_longest_time;
                break;
            case 32:
                drawable = R.drawable.ic_race_best_fastest_5k;
                description = R.string.home_best_record_fastest_5k;
                break;
            case 33:
                drawable = R.drawable.ic_race_best_fastest_10k;
                description = R.string.home_best_record_fastest_10k;
                break;
            case 2:
                drawable = R.drawable.ic_race_best_pb_hm;
                description = R.string.home_best_record_pb_half_marathon;
                break;
            case 1:
                drawable = R.drawable.ic_race_best_pb_m;
                description = R.string.home_best_record_pb_marathon;
                break;
        }

        bestRecordIcon.setImageResource(drawable);
        bestRecordDescription.setText(mContext.getString(description));

        // Only type 30 appends the unit, so a value of "12.5" is shown as "12.5km".
        if (raceYype == 30)
        {
            bestRecordValue.setText(bestRaceItem.getRaceValue() + "km");
        }
        else
        {
            // Every other type shows the value as it is, with no unit added.
            bestRecordValue.setText(bestRaceItem.getRaceValue());
        }
    }
}
