/*
 * Binds one Shoes record to a list row built from R.layout.item_shoes_view, using the view-holder
 * pattern. A new row is inflated and its child views are looked up once, while a recycled row
 * supplies its ViewHolder through its tag. initViews then resets every visibility and picks a
 * section header from the record's header type. It also fills the name, distance and time-owned
 * texts from the three private formatters. The context must be an MWMainActivity, whose
 * preferences give the distance unit, and taps on the content area go to the optional
 * ShoesItemListener.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.utils.MwTextView;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ShoesItemViewNew {
    private static final String TAG = ShoesItemViewNew.class.getSimpleName();
    private static final Boolean DEBUG = true;

    private Context mContext;
    private int unitType;

    private Shoes mShoes;
    private MwPref mwPref;

    private ViewHolder viewHolder;
    private RelativeLayout parentLayout;

    /**
     * Receives the bound Shoes when its row's content area is tapped; the listener field is read
     * at click time, so it can be set after construction.
     */
    public interface ShoesItemListener {
        void onClick(Shoes shoes);
    }

    private ShoesItemListener listener = null;
    public void setShoesItemListener(ShoesItemListener listener) {
        this.listener = listener;
    }

    /**
     * viewItem is either null, so a fresh row is inflated, or a row this class inflated earlier,
     * whose tag must already hold a ViewHolder.
     */
    public ShoesItemViewNew(Context context, View viewItem, Shoes shoes) {
        mContext = context;
        mShoes = shoes;

        // The cast throws ClassCastException for any context other than MWMainActivity; the unit
        // is read once here, so a later preference change shows only in rows bound afterwards.
        mwPref = ((MWMainActivity)mContext).getPref();
        unitType = mwPref.getUserDistanceUnit();

        if (viewItem == null) {
            viewItem = LayoutInflater.from(mContext).inflate(R.layout.item_shoes_view, null);

            viewHolder = new ViewHolder();
            // The layout root must be a RelativeLayout for this cast and for getView.
            parentLayout = (RelativeLayout) viewItem;
            findViews();

            // Storing the holder on the row is what lets the recycled branch skip findViews.
            viewItem.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) viewItem.getTag();
            parentLayout = (RelativeLayout) viewItem;
        }
        // Runs on both branches, so a recycled row is fully rebound to the new record.
        initViews();
    }

    public View getView() {
        return parentLayout;
    }

    void findViews() {
        viewHolder.layoutHeader = (LinearLayout) parentLayout.findViewById(R.id.itemShoesView_header);
        viewHolder.headerText = (TextView) parentLayout.findViewById(R.id.itemShoesView_headerText);
        viewHolder.layoutContent = (LinearLayout) parentLayout.findViewById(R.id.itemShoesView_content);
        viewHolder.layoutDetail = (LinearLayout) parentLayout.findViewById(R.id.itemShoesView_detail);
        viewHolder.shoesDefaultImage = (ImageView) parentLayout.findViewById(R.id.itemShoesView_image);
        viewHolder.textViewShoesName = (TextView) parentLayout.findViewById(R.id.itemShoesView_name);
        viewHolder.textViewValue = (MwTextView) parentLayout.findViewById(R.id.itemShoesView_value);
        viewHolder.textViewUseTime = (TextView) parentLayout.findViewById(R.id.itemShoesView_useTime);
    }

    void initViews() {
        viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(mShoes);
                }
            }
        });

        // Every visibility is reset first because a recycled row keeps whatever the previous
        // record set.
        viewHolder.layoutHeader.setVisibility(View.GONE);
        viewHolder.shoesDefaultImage.setVisibility(View.GONE);
        viewHolder.layoutContent.setVisibility(View.VISIBLE);
        viewHolder.layoutDetail.setVisibility(View.VISIBLE);

        // -1 means no header; 1 and 2 show the active or retired label, and any other value shows
        // the default label, shows the image and hides the detail block.
        int headerType = mShoes.getHeaderType();
        if (headerType != -1) {
            viewHolder.layoutHeader.setVisibility(View.VISIBLE);
            switch (headerType) {
                case 1:
                    viewHolder.headerText.setText(mContext.getString(R.string.tab_shoes_active));
                    break;
                case 2:
                    viewHolder.headerText.setText(mContext.getString(R.string.tab_shoes_retired));
                    break;
                default:
                    viewHolder.shoesDefaultImage.setVisibility(View.VISIBLE);
                    viewHolder.layoutDetail.setVisibility(View.GONE);
                    viewHolder.headerText.setText(mContext.getString(R.string.tab_shoes_default));
                    break;
            }
        }
        viewHolder.textViewShoesName.setText(getName());
        viewHolder.textViewValue.setText(getDistance());
        viewHolder.textViewUseTime.setText(getUseTime());
    }

    /**
     * Header type 3 rows show the shoe's own name; all others join brand and model name with a
     * space, which needs getModel to be non-null.
     */
    private String getName() {
        String name;
        if (mShoes.getHeaderType() == 3) {
            name = mShoes.getName();
        } else {
            name = mShoes.getModel().getBrandName() + " " + mShoes.getModel().getName();
        }
        return name;
    }

    /**
     * A null, empty or unparseable total leaves the distance at 0; e.g. "12.36" with any unit
     * other than 2 becomes "12.4km", while unit 2 scales by Consts.KM_TO_MI and appends "mi".
     */
    private String getDistance() {
        DecimalFormat df = new DecimalFormat("0.0");
        double distance = 0;
        if (mShoes.getTotalDist() != null && !TextUtils.isEmpty(mShoes.getTotalDist())) {
            try {
                distance = Double.parseDouble(mShoes.getTotalDist());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String ret = "";
        if (unitType == 2) {
            ret = df.format(distance * Consts.KM_TO_MI) + "mi";
        } else {
            ret = df.format(distance) + "km";
        }
        return ret;
    }

    /**
     * Computes elapsed time since the owner date by subtracting calendar fields and borrowing 12
     * months per year and 31 days per month. E.g. year difference 2, month fields 1 and 10, day
     * fields 10 and 20: month -9 becomes 3 and year 1, then day -10 becomes 21 and month 2. With a
     * year or more, days are left out; under a year, months and days both show.
     */
    private String getUseTime() {
        String useTime = mShoes.getOwnDate();
        String ret = "";

        // Only getOwnDate is null-checked, while the calendar is set from getOwnerDate.
        if (useTime != null) {
            Calendar calendarOwner = new GregorianCalendar();
            calendarOwner.setTime(mShoes.getOwnerDate());

            Calendar calendarToday = new GregorianCalendar();
            calendarToday.setTime(new Date());

            int year = calendarToday.get(Calendar.YEAR) - calendarOwner.get(Calendar.YEAR);
            int month = calendarToday.get(Calendar.MONTH) - calendarOwner.get(Calendar.MONTH);
            if (month < 0) {
                month += 12;
                year --;
            }
            int day = calendarToday.get(Calendar.DATE) - calendarOwner.get(Calendar.DATE);
            if (day < 0) {
                day += 31;
                month --;
                if (month < 0) {
                    month += 12;
                    year --;
                }
            }

            if (year >= 1) {
                ret = String.valueOf(year) + mContext.getString(R.string.year);
                if (month >= 1) {
                    ret += String.valueOf(month) + mContext.getString(R.string.months);
                }
            } else {
                if (month >= 1) {
                    ret = String.valueOf(month) + mContext.getString(R.string.months);
                }
                if (day >= 1) {
                    ret += String.valueOf(day) + mContext.getString(R.string.day);
                }
            }

            // ret still holds the initial literal only when nothing was appended, e.g. zero
            // elapsed months and days, which is then reported as one day.
            if (ret == "") {
                ret = "1" + mContext.getResources().getString(R.string.day);
            }
        }

        return ret;
    }

    /**
     * Caches the row's child views so that rebinding a recycled row skips findViewById.
     */
    class ViewHolder {
        LinearLayout layoutHeader;
        TextView headerText;
        LinearLayout layoutContent;
        LinearLayout layoutDetail;
        ImageView shoesDefaultImage;

        TextView textViewShoesName;
        MwTextView textViewValue;
        TextView textViewUseTime;
    }
}
