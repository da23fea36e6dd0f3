/*
 * Fills one list row with a distance and session-count summary, using the adapter view-holder
 * pattern: a new row is inflated and its widget lookups stored in a ViewHolder tag, while a
 * recycled row reuses that tag. initViews then picks which half of the row to show from the
 * summary type, takes the bike or run distance from the sport mode saved in preferences, and wires
 * row taps to the optional listener. The Context must be the MWMainActivity, since the preferences
 * come from it.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.RecordSummaryNew;
import com.miviria.challenge.utils.MwTextView;
import com.miviria.challenge.utils.prefs.MwPref;

public class RecordSummaryItemView {

    private static final String TAG = RecordSummaryItemView.class.getSimpleName();

    private Context mContext;
    private RelativeLayout parentLayout;
    private ViewHolder viewHolder;
    private RecordSummaryItemListener listener = null;
    private RecordSummaryNew recordSummaryNew;

    private MwPref mwPref;

    /**
     * Widget references cached on the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        LinearLayout layoutSummaryItem;
        ImageView imageViewSportMode;
        LinearLayout layoutSummaryYear;
        TextView textViewYearDate;
        MwTextView textViewYearValue;
        MwTextView textViewYearTimes;
        LinearLayout layoutSummaryMonth;
        TextView textViewMonthDate;
        MwTextView textViewMonthValue;
        MwTextView textViewMonthTimes;
        ImageView imageViewArrow;
    }

    public interface RecordSummaryItemListener {

        void onClick(RecordSummaryNew recordSummaryNew);
    }

    /**
     * A non-null view must be a RelativeLayout row made earlier by this class, since its tag is
     * cast straight to ViewHolder.
     */
    public RecordSummaryItemView(Context context, View view, RecordSummaryNew recordSummaryNew) {
        mContext = context;
        // This cast needs the Context to be MWMainActivity; its preferences supply the sport mode
        // read in initViews.
        mwPref = ((MWMainActivity)mContext).getPref();
        this.recordSummaryNew = recordSummaryNew;

        if (view == null) {
            View parentView = LayoutInflater.from(mContext).inflate(R.layout.item_record_summary_new, null);

            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) parentView;

            findViews();

            // Stored on the row so a later call passing this view back can reuse the lookups.
            parentView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)view.getTag();
            parentLayout = (RelativeLayout) view;
        }

        // Runs for new and recycled rows alike, so every shown field is rewritten each time.
        initViews();
    }

    public void setRecordSummaryItemListener(RecordSummaryItemListener listener){
        this.listener = listener;
    }

    public View getView(){
        return parentLayout;
    }

    void findViews(){
        if (parentLayout != null) {
            viewHolder.layoutSummaryItem = (LinearLayout) parentLayout.findViewById(R.id.itemRecordSummaryNew_item);
            viewHolder.imageViewSportMode = (ImageView) parentLayout.findViewById(R.id.itemRecordSummaryNew_monthIcon);

            viewHolder.layoutSummaryYear = (LinearLayout) parentLayout.findViewById(R.id.itemRecordSummaryNew_summaryYear);
            viewHolder.textViewYearDate = (TextView) parentLayout.findViewById(R.id.itemRecordSummaryNew_yearDate);
            viewHolder.textViewYearValue = (MwTextView) parentLayout.findViewById(R.id.itemRecordSummaryNew_yearValue);
            viewHolder.textViewYearTimes = (MwTextView) parentLayout.findViewById(R.id.itemRecordSummaryNew_yearTimes);

            viewHolder.layoutSummaryMonth = (LinearLayout) parentLayout.findViewById(R.id.itemRecordSummaryNew_summaryMonth);
            viewHolder.textViewMonthDate = (TextView) parentLayout.findViewById(R.id.itemRecordSummaryNew_monthDate);
            viewHolder.textViewMonthValue = (MwTextView) parentLayout.findViewById(R.id.itemRecordSummaryNew_monthValue);
            viewHolder.textViewMonthTimes = (MwTextView) parentLayout.findViewById(R.id.itemRecordSummaryNew_monthTimes);
            viewHolder.imageViewArrow = (ImageView) parentLayout.findViewById(R.id.itemRecordSummaryNew_monthArrow);
        }
    }

    void initViews(){
        // Both halves and the red background are reset first because a recycled row may still
        // carry another type's state, such as a hidden half or the yellow total background.
        viewHolder.layoutSummaryYear.setVisibility(View.VISIBLE);
        viewHolder.layoutSummaryMonth.setVisibility(View.VISIBLE);
        viewHolder.layoutSummaryYear.setBackgroundColor(mContext.getResources().getColor(R.color.red_challenge));

        int sportMode = mwPref.getUserSportMode();

        // Stays 0 for any mode other than bike, and then the icon step below is skipped.
        int resIcon = 0;
        int summaryType = recordSummaryNew.getSummaryType();
        // Run distance is the default; mode 1 swaps in the bike distance.
        double distance = recordSummaryNew.getRunDistance();
        // sport mode 1: bike
        if (sportMode == 1) {
            resIcon = R.drawable._ic_bike_goal;
            distance = recordSummaryNew.getBikeDistance();
        }

        // summary type 0: total, 1: year, otherwise year and month
        switch (summaryType) {
            case 1:
                viewHolder.layoutSummaryMonth.setVisibility(View.GONE);

                viewHolder.textViewYearDate.setText(recordSummaryNew.getYear() + "");
                // One decimal place, so 12.34 shows as 12.3; the count is printed as a plain
                // integer.
                viewHolder.textViewYearValue.setText(String.format("%.1f", distance));
                viewHolder.textViewYearTimes.setText(String.format("%d", recordSummaryNew.getSportCount()));
                break;
            default:
                viewHolder.layoutSummaryYear.setVisibility(View.GONE);

                viewHolder.textViewMonthDate.setText(getDateFormat(recordSummaryNew));
                viewHolder.textViewMonthValue.setText(String.format("%.1f", distance));
                viewHolder.textViewMonthTimes.setText(String.format("%d", recordSummaryNew.getSportCount()));
                //根據運動顯示圖示
                if (resIcon > 0) {
                    final int finalResId = resIcon;
                    // Posted to the main looper, so the icon is set on a later turn of the main
                    // thread rather than during this call.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.imageViewSportMode.setImageResource(finalResId);
                        }
                    });

                }

                break;
            case 0:
                viewHolder.layoutSummaryMonth.setVisibility(View.GONE);
                // The total row switches to a yellow background and a fixed summary label in place
                // of a year.
                viewHolder.layoutSummaryYear.setBackgroundColor(mContext.getResources().getColor(R.color.star_yellow));

                viewHolder.textViewYearDate.setText(mContext.getString(R.string.summary));
                viewHolder.textViewYearValue.setText(String.format("%.1f", distance));
                viewHolder.textViewYearTimes.setText(String.format("%d", recordSummaryNew.getSportCount()));

                break;
        }

        // The listener is read only when the row is tapped, so setting it after construction still
        // takes effect.
        viewHolder.layoutSummaryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClick(recordSummaryNew);
                }
            }
        });
    }

    /**
     * The year_and_month resource receives the year first, then the month.
     */
    private String getDateFormat(RecordSummaryNew rsn) {
        return String.format(mContext.getString(R.string.year_and_month), rsn.getYear(), rsn.getMonth());
    }
}
