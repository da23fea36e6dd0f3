/*
 * Keeps a Calendar in step with three number pickers for year, month and day, inflated from one
 * layout. The pickers show months 1 to 12 while Calendar counts from 0, so every read and write
 * adds or subtracts one. A year or month change recomputes the month's length, clamps the stored
 * day and narrows the day picker. setDate and setToToday push the calendar back into the pickers
 * through updatePickers.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.miviria.challenge.R;
import com.miviria.challenge.views.numberPicker.NumberPicker;

import java.util.Calendar;

/**
 * A date picker built from year, month and day number pickers.
 * */
public class DatePickerView {
    // Context ref
    Context _cxt;
    LinearLayout _parent_view;
    Calendar _c;
    /**
     * Years shown on either side of the calendar's year; 10 around 2024 gives 2014 to 2034.
     */
    int _year_range = 10;
    NumberPicker _year_picker;
    NumberPicker _month_picker;
    NumberPicker _day_picker;

    // Constructor
    public DatePickerView(Context context){
        _cxt = context;
        _c =  Calendar.getInstance();
        _parent_view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_date_select, null);
        _year_picker = (NumberPicker) _parent_view.findViewById(R.id.year_picker);
        _month_picker = (NumberPicker) _parent_view.findViewById(R.id.month_picker);
        _day_picker = (NumberPicker) _parent_view.findViewById(R.id.day_picker);
        // The tag lets code holding only the inflated view get back this object.
        _parent_view.setTag(this);

        setToToday();

        _year_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (oldVal != newVal)
                {
                    // Day 1 is set first so a lenient Calendar cannot roll into the next month; 29
                    // February 2024 changed to 2023 gives a maximum of 28, so the calendar holds
                    // 28 February 2023.
                    _c.set(newVal, _month_picker.getValue()-1, 1);
                    int max = _c.getActualMaximum(Calendar.DAY_OF_MONTH);
                    _c.set(Calendar.DAY_OF_MONTH, Math.min(_day_picker.getValue(), max));
                    _day_picker.setMaxValue(max);
                }
            }
        });
        _month_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (oldVal != newVal)
                {
                    // Same clamp for a month change: day 31 moved to April gives a maximum of 30,
                    // so the stored day becomes 30.
                    _c.set(_year_picker.getValue(), newVal-1, 1);
                    int max = _c.getActualMaximum(Calendar.DAY_OF_MONTH);
                    _c.set(Calendar.DAY_OF_MONTH, Math.min(_day_picker.getValue(), max));
                    _day_picker.setMaxValue(max);
                }
            }
        });
        _day_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (oldVal != newVal)
                {
                    _c.set(_year_picker.getValue(), _month_picker.getValue()-1, newVal);
                }
            }
        });
    }

    public LinearLayout getView(){
        return _parent_view;
    }

    /**
     * Reset this picker to today, year, month, day.
     * */
    public void setToToday(){
        // Replaces the calendar object, so a Calendar taken earlier from getCalendar no longer
        // follows the pickers.
        _c =  Calendar.getInstance();
        updatePickers();
    }

    /**
     * Update this date picker to a given date.
     * */
    public void setDate(int year, int month, int day){
        // month is 1-based here; passing 2 means February.
        _c.set(year, month-1, day);
        updatePickers();
    }


    /**
     * updatePickers resets the year range to ten years around the calendar's year, so a range set
     * here lasts only if set after setDate or setToToday.
     */
    public void setYearPickerRange(int min, int max)
    {
        _year_picker.setMinValue(min);
        _year_picker.setMaxValue(max);
    }

    /**
     * Hide the 'day of month' picker.
     * */
    public void hideDate() {
        // Only hides the picker; the calendar still keeps a day of month.
        if (_day_picker != null)
            _day_picker.setVisibility(View.GONE);
    }

    /**
     * Return the calendar object this view maintains.
     * */
    public Calendar getCalendar(){
        return _c;
    }

    void updatePickers(){
        // The range follows the calendar's year on every call, and the day picker's maximum is the
        // length of the calendar's current month.
        _year_picker.setMinValue(_c.get(Calendar.YEAR)-_year_range);
        _year_picker.setMaxValue(_c.get(Calendar.YEAR)+_year_range);
        _year_picker.setValue(_c.get(Calendar.YEAR));

        _month_picker.setMinValue(1);
        _month_picker.setMaxValue(12);
        _month_picker.setValue(_c.get(Calendar.MONTH)+1);

        _day_picker.setMinValue(1);
        _day_picker.setMaxValue(_c.getActualMaximum(Calendar.DAY_OF_MONTH));
        _day_picker.setValue(_c.get(Calendar.DAY_OF_MONTH));
    }
}
