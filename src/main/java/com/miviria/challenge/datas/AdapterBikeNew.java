/*
 * Shows a list of bikes in a RecyclerView, one row per Bike, where each row may open with a
 * section header chosen by the bike's header type. Each row shows the name, a ride-distance line
 * with the number enlarged and coloured, and the time since purchase worked out by getUseTime.
 * Tapping a row's content area passes that bike to the optional AdapterListener. The backing list
 * is the one given to the constructor, and add either appends to it or replaces its contents and
 * then redraws everything.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AdapterBikeNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = AdapterBleDevice.class.getSimpleName();

    /**
     * The constructor keeps this reference as given, so add changes the caller's list too.
     */
    private ArrayList<Bike> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Stays null until setupAdapterListener is called; clicks are ignored until then.
     */
    private AdapterListener adapterListener = null;

    public interface AdapterListener {
        public void onSelect(Bike bike);
    }

    public void setupAdapterListener(AdapterListener l) {
        adapterListener = l;
    }

    /**
     * A null list is allowed: getItemCount reports 0 and add creates a new list.
     */
    public AdapterBikeNew(Context context, ArrayList<Bike> shoe_setting) {
        mContext = context;
        mList = shoe_setting;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_view_bike, viewGroup, false);
        return new ViewHolderBike(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only ever creates ViewHolderBike, so this check always passes here.
        if (holder instanceof ViewHolderBike) {
            final Bike bike = mList.get(position);
            ViewHolderBike viewHolder = (ViewHolderBike) holder;

            int type = bike.getHeaderType();

            //regular case
            viewHolder.layoutHeader.setVisibility(View.GONE);
            // Rows are recycled, so every visibility is reset to the plain-row state before the
            // header type is applied; otherwise a header shown for one bike would stay on a later
            // bike.
            viewHolder.imageDefault.setVisibility(View.GONE);
            viewHolder.layoutContent.setVisibility(View.VISIBLE);
            // A new listener is set on each bind, which captures the bike now at this position, so
            // a recycled row reports the correct bike.
            viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapterListener != null) {
                        adapterListener.onSelect(bike);
                    }
                }
            });
            viewHolder.layoutDetail.setVisibility(View.VISIBLE);

            // -1 means no header; 1 active, 2 retired, anything else default
            if (type != -1) {
                // Types 1 and 2 only add a header above the normal content. Any other value except
                // -1, such as 0, shows the default image and hides the detail block.
                viewHolder.layoutHeader.setVisibility(View.VISIBLE);
                if (type == 1) {
                    viewHolder.headerText.setText(mContext.getString(R.string.tab_shoes_active));
                } else if (type == 2) {
                    viewHolder.headerText.setText(mContext.getString(R.string.tab_shoes_retired));
                } else {
                    viewHolder.imageDefault.setVisibility(View.VISIBLE);
                    viewHolder.layoutDetail.setVisibility(View.GONE);
                    viewHolder.headerText.setText(mContext.getString(R.string.tab_shoes_default));
                }
            }


            viewHolder.textViewName.setText(bike.getName());
            // The distance is rounded to a whole number, so 12.6 becomes "13" and the text reads
            // "<ride label> 13 <km label>".
            String string = String.format("%s %.0f %s", mContext.getString(R.string.item_bike_ride), bike.getDistance(), mContext.getString(R.string.km));
            String str2 = String.format("%.0f", bike.getDistance());
            SpannableString ss1 = new SpannableString(string);
            if (str2 != null) {
                // Both spans cover the first place the number text appears, which is normally the
                // distance in the middle. Flag 0 is the span-flags argument.
                ss1.setSpan(new RelativeSizeSpan(1.5f), string.indexOf(str2), string.indexOf(str2) + str2.length(), 0);
                ss1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.red_challenge)), string.indexOf(str2), string.indexOf(str2) + str2.length(), 0);
            }
            viewHolder.textViewDesc.setText(ss1);
            // Uses the current clock, so the text changes only when the row is bound again.
            viewHolder.textViewUseTime.setText(getUseTime(bike));

        }
    }

    /**
     * Looks up every view once when the holder is created, so binding does not have to search the
     * layout again.
     */
    public class ViewHolderBike extends RecyclerView.ViewHolder {
        protected TextView textViewName, textViewDesc, textViewUseTime, headerText;
        protected LinearLayout layoutHeader, layoutContent, layoutDetail;
        protected ImageView imageDefault;

        public ViewHolderBike(View view) {
            super(view);
            layoutHeader = (LinearLayout) view.findViewById(R.id.itemViewBike_header);
            headerText = (TextView) view.findViewById(R.id.itemViewBike_headerText);
            layoutContent = (LinearLayout) view.findViewById(R.id.itemViewBike_content);
            imageDefault = (ImageView) view.findViewById(R.id.itemViewBike_image);

            textViewName = (TextView) view.findViewById(R.id.itemViewBike_name);
            layoutDetail = (LinearLayout) view.findViewById(R.id.itemViewBike_detail);
            textViewDesc = (TextView) view.findViewById(R.id.itemViewBike_desc);
            textViewUseTime = (TextView) view.findViewById(R.id.itemViewBike_useTime);
        }
    }

    /**
     * Returns a whole-calendar difference from the purchase time until now: years and months when
     * at least a year has passed, otherwise months and days, and one day when nothing is left.
     */
    private String getUseTime(Bike bike) {
        Calendar startDate = new GregorianCalendar();
        // The stored purchase time is in seconds. The long literal keeps the multiplication in
        // long arithmetic before it becomes milliseconds.
        startDate.setTime(new Date(bike.getBuyDate() * 1000l));
        Calendar endData = new GregorianCalendar();
        Date date = new Date();
        endData.setTime(date);

        // Calendar months start at 0, but only the difference is used, so this is fine. A negative
        // month difference borrows a year: start month 10, end month 1 gives -9, so m becomes 3
        // and y drops by one.
        int y = endData.get(Calendar.YEAR) - startDate.get(Calendar.YEAR);
        int m = endData.get(Calendar.MONTH) - startDate.get(Calendar.MONTH);
        if (m < 0) {
            m += 12;
            y--;
        }
        int d = endData.get(Calendar.DAY_OF_MONTH) - startDate.get(Calendar.DAY_OF_MONTH);
        // A negative day difference borrows a month of 31 days whatever the real month length is.
        // For example, start day 20 and end day 5 give d = 16 and take one from m.
        if (d < 0) {
            d += 31;
            m--;
            if (m < 0 && y > 0) {
                m += 12;
                y--;
            }
        }
        String str = "";
        // Once a year or more has passed, days are left out, so 1 year 2 months 10 days shows only
        // the year and month parts.
        if (y >= 1) {

            str += String.valueOf(y) + mContext.getString(R.string.year);
            if (m >= 1) {
                str += String.valueOf(m) + mContext.getString(R.string.months);
            }
        } else {
            if (m >= 1) {
                str += String.valueOf(m) + mContext.getString(R.string.months);
            }
            if (d >= 1) {
                str += String.valueOf(d) + mContext.getString(R.string.day);
            }
        }
        // Reached when every part is below one, for example on the day of purchase, so the row
        // never shows empty text.
        if (str == "") {
            str = "1" + mContext.getResources().getString(R.string.day);
        }
        return str;

    }

    @Override
    public int getItemCount() {
        // A null list reports no rows instead of throwing.
        return (mList != null) ? mList.size() : 0;
    }

    /**
     * With isRefresh the existing rows are replaced; without it, users are appended. Either way
     * the whole list is redrawn.
     */
    public void add(ArrayList<Bike> users, boolean isRefresh) {

        if (mList == null) {
            mList = new ArrayList<>();
        }

        if (isRefresh) {
            mList.clear();
        }

        mList.addAll(users);
        notifyDataSetChanged();
    }
}
