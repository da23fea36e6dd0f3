/*
 * Renders one race item's info card at a fixed pixel width. The constructor stores the info, width
 * and shared ViewDisplayControl, inflates the layout and finds the views. initViews then hides
 * rows whose flag is off, fixes the width and fills the texts. The caller sets the flags across
 * all items, so a row hidden here is hidden on every card.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.RaceItemInfo;

public class RaceItemInfoView extends RelativeLayout {
    /**
     * Package-private flags set by RaceInfoView; each is true when at least one item has a
     * non-empty value for that field.
     */
    public static class ViewDisplayControl {
        boolean flagFee = false;
        boolean flagGifts = false;
        boolean flagStartTime = false;
        boolean flagCuttingTime = false;
    }

    private Context mContext;
    private RaceItemInfo itemInfo;
    private TextView textViewName, textViewFee,
            textViewGifts, textViewStartTime, textViewCuttingTime,
            textViewDistance;
    private LinearLayout layoutFrame;
    private ViewDisplayControl displayControl;
    private int viewWidth;

    public RaceItemInfoView(Context context, AttributeSet attrs,
                            RaceItemInfo info, int width, ViewDisplayControl control) {
        super(context, attrs);
        mContext = context;
        viewWidth = width;
        displayControl = control;
        itemInfo = info;
        inflate(context, R.layout.item_race_info_view, this);
        findViews();
        initViews();
    }

    private void findViews() {
        layoutFrame = (LinearLayout) findViewById(R.id.itemRaceInfoView_frame);
        textViewName = (TextView) findViewById(R.id.itemRaceInfoView_itemName);
        textViewFee = (TextView) findViewById(R.id.itemRaceInfoView_registerFee);
        textViewGifts = (TextView) findViewById(R.id.itemRaceInfoView_gifts);
        textViewStartTime = (TextView) findViewById(R.id.itemRaceInfoView_startTime);
        textViewCuttingTime = (TextView) findViewById(R.id.itemRaceInfoView_cuttingTime);
        textViewDistance = (TextView) findViewById(R.id.itemRaceInfoView_itemDistance);
    }

    private void initViews() {
        // A null info leaves the inflated views as they are, with no rows hidden and no width set.
        if (itemInfo != null) {
            String name, startTime, fee, limitTime, gift;
            refreshViewControl();
            setupWidth();

            name = itemInfo.getName();
            startTime = itemInfo.getTimeStart();
            fee = itemInfo.getFare();
            limitTime = itemInfo.getTimeLimit();
            gift = itemInfo.getGift();
            double distance = itemInfo.getDistance();
            if (startTime != null && !TextUtils.isEmpty(startTime)) {
                // Keeps the first two colon-separated parts, so "07:30:00" becomes "07:30"; a
                // value without a colon throws ArrayIndexOutOfBoundsException.
                String timeTemp[] = startTime.split(":");
                startTime = String.format(mContext.getString(R.string.item_race_start_time),
                        String.format("%1$s:%2$s", timeTemp[0], timeTemp[1]));
            }

            if (limitTime != null && !TextUtils.isEmpty(limitTime)) {
                String timeTemp[] = limitTime.split(":");
                limitTime = String.format(mContext.getString(R.string.item_race_limit_time),
                        String.format("%1$s:%2$s", timeTemp[0], timeTemp[1]));
            }

            // Wrapped in the fare template only when non-empty; otherwise the raw null or empty
            // value is set.
            if (fee != null && !TextUtils.isEmpty(fee))
                fee = String.format(mContext.getString(R.string.item_race_fare), fee);

            textViewName.setText(name);
            // Always shown to one decimal place, so 42.195 becomes "42.2km".
            textViewDistance.setText(String.format("%.1fkm", distance));
            textViewFee.setText(fee);
            textViewGifts.setText(gift);
            textViewStartTime.setText(startTime);
            textViewCuttingTime.setText(limitTime);
        }
    }

    /**
     * A row whose flag is on stays visible even when this item's own value is empty, which keeps
     * rows aligned across cards.
     */
    private void refreshViewControl() {
        if (!displayControl.flagFee) {
            textViewFee.setVisibility(GONE);
        }

        if (!displayControl.flagGifts) {
            textViewGifts.setVisibility(GONE);
        }

        if (!displayControl.flagStartTime) {
            textViewStartTime.setVisibility(GONE);
        }

        if (!displayControl.flagCuttingTime) {
            textViewCuttingTime.setVisibility(GONE);
        }
    }

    /**
     * The width is in pixels, as computed by the caller; the height wraps its content.
     */
    private void setupWidth() {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(viewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
    }
}
