/*
 * Fills one event grid row from a Race, reusing a recycled row view when one is given. The row's
 * background alpha alternates by position, and the race date is shown as month/day. The city is
 * looked up in CityMgr by the race's city id, and the race items are joined into one line. The
 * signup window is parsed from two GMT timestamps, shown as month/day in the device's time zone,
 * and turned into one of four texts by which timestamps parsed and whether the end has passed.
 * Each shown field is set again on every bind, so a reused row does not keep the previous race's
 * values.
 */
package com.miviria.challenge.views;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.datas.RaceItem;
import com.miviria.challenge.datas.mgrs.CityMgr;
import com.miviria.challenge.utils.MWStringMgr;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Event grid view item.
 * */
public class EventItemView {
    // Example : Race race -> Get properties from race and display.
    Race _race;
    int _gridIdx = 0; // Grid item index, used to recolor.

    MWStringMgr _str_mgr; // For accessing to String-in-Java.
    CityMgr _cityMgr;
    // View
    RelativeLayout _parent_layout; // Ref layout
    // Component var here..
    RelativeLayout _event_table;
    TextView _race_name_txt;
    TextView _race_date_txt, _race_place_txt;
    TextView _race_item_txt, _race_signup_txt;
    ImageView signupIcon;

    boolean _is_detail = false;

    public EventItemView(final ViewGroup parent, View convertView,
                         Race race, boolean is_clicked, MWStringMgr mgr, CityMgr cityMgr, int position) {
        _race = race;
        _is_detail = is_clicked;
        _str_mgr = mgr; // Get localize string rescource ref.
        _cityMgr = cityMgr;
        _gridIdx = position;
        // Init view
        if (convertView == null) {
            _parent_layout = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_event, null);
        }
        else {
            // A recycled view is cast straight to RelativeLayout, so convertView must come from
            // the same item layout.
            _parent_layout = (RelativeLayout) convertView;
        }
        findViews();
        initViews();
    }

    public View getView() {
        return _parent_layout;
    }

    void findViews() {
        // Link with xml views
        _event_table = (RelativeLayout) _parent_layout.findViewById(R.id.eventItem);
        _race_date_txt = (TextView) _parent_layout.findViewById(R.id.event_date_txt);
        _race_name_txt = (TextView) _parent_layout.findViewById(R.id.event_name_txt);
        _race_place_txt = (TextView) _parent_layout.findViewById(R.id.event_place_txt);
        _race_item_txt = (TextView) _parent_layout.findViewById(R.id.event_item_txt);
        _race_signup_txt = (TextView) _parent_layout.findViewById(R.id.event_signup_txt);

        signupIcon = (ImageView) _parent_layout.findViewById(R.id.eventSignupIcon);
    }

    void initViews() {
        // Alternate background alpha by grid index
        if (_gridIdx % 2 == 0)
            _event_table.getBackground().setAlpha(50);
        else
            _event_table.getBackground().setAlpha(80);

        // Update date txt, format -> 01/23
        String cal_date = "";
        String[] parts = _race.getDate().split("-");
        // A value whose parts are a year, 01 and 23 shows "01/23"; any other number of parts
        // leaves the text empty, and a non-numeric part makes Integer.parseInt throw out of this
        // method.
        if (parts != null && parts.length == 3)
        {
            Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            cal_date = String.format("%02d/%02d", month, day);
        }
        _race_date_txt.setText(cal_date);
        // Update name txt
        _race_name_txt.setText(_race.getName());
        // Update Place txt
        _race.getPlace();
        String cityName = _cityMgr.getCityById(_race.getCityId());
        // TextUtils.isEmpty also treats null as empty; the view is hidden when no city name is
        // found and made visible again explicitly for a reused row.
        if (cityName != null && !TextUtils.isEmpty(cityName)) {
            _race_place_txt.setVisibility(View.VISIBLE);
            _race_place_txt.setText(cityName);
        }
        else {
            _race_place_txt.setVisibility(View.GONE);
        }
        // Update item txt

        _race_item_txt.setText("");
        List<RaceItem> items = _race.getRaceItems();
        if (items != null && items.size() > 0) {
            String sItem = "";
            for (int i=0; i<items.size(); i++) {
                RaceItem item = items.get(i);

                // Null items and items with intervalNo() of zero or less add nothing.
                if (item == null || item.intervalNo() <= 0)
                    continue;

                sItem += _race.getRaceItemString(item.getId());

                // A space follows each added entry unless it sits at the last index, so three kept
                // items a, b and c give "a b c".
                if (i<items.size()-1 && sItem != null)
                    sItem += " ";
            }
            _race_item_txt.setText(sItem);
        }
        // Update signup date text.
        String signupStartDate = _race.getSignupDate();
        String signupEndDate = _race.getSignupEnd();
        long nowSeconds = System.currentTimeMillis()/1000;
        long signupStart=0, signupEnd=0;
        _race_signup_txt.setText(signupEndDate);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Both signup strings are read as GMT in the form year-month-day hour:minute:second and
        // kept as epoch seconds.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // If either string fails to parse, that value stays 0.
        try
        {
            signupStart = dateFormat.parse(signupStartDate).getTime()/1000;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try
        {
            signupEnd = dateFormat.parse(signupEndDate).getTime()/1000;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd");
        // Display uses the device's zone, so an end at 20:00 GMT on a month's last day shows as
        // the next month's first day on a device at GMT+8.
        formatter.setTimeZone(Calendar.getInstance().getTimeZone());
        String startFormatTime = formatter.format(new Date(signupStart*1000));
        String endFormatTime = formatter.format(new Date(signupEnd*1000));


        // Hidden by default and shown only for an open window, so a recycled row does not keep the
        // icon.
        signupIcon.setVisibility(View.GONE);
        // Set the text..
        String preString = _str_mgr.getString(R.string.event_signup)+":";
        String signText = "";
        // Zero means that string failed to parse, so the branches cover both parsed, only the
        // start, only the end, and neither, which shows just the prefix.
        if (signupStart > 0 && signupEnd > 0)
        {
            // An end already past shows the prefix with the closed text; otherwise the open window
            // shows only "start~end" without the prefix, such as "03/01~03/31".
            if (signupEnd < nowSeconds) {
                // Has set signup date, but dismiss(already over date)
                signText = preString + _str_mgr.getString(R.string.event_signup_closed);
            } else {
                // Normal
                signupIcon.setVisibility(View.VISIBLE);
                signText = startFormatTime+"~"+endFormatTime;
            }
        }
        else if (signupStart > 0 && signupEnd <= 0){
            // from sStart
            signText = preString + startFormatTime + "~";
        }
        else if (signupStart <= 0 && signupEnd > 0){
            // to sEnd
            signText = preString + "~" + endFormatTime;
        }
        else {
            // Close not set
            signText += preString;
        }
        _race_signup_txt.setText(signText);
    }

}
