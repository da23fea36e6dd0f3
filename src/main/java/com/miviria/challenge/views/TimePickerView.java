/*
 * Wraps an inflated layout of hour, minute and second NumberPickers, limited to 0-23 and 0-59, and
 * exposes the root view along with a setter and getters for the three values. The root is tagged
 * with this object, so code that holds only the view can get back to it.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.miviria.challenge.R;
import com.miviria.challenge.views.numberPicker.NumberPicker;

public class TimePickerView
{
	NumberPicker _min_picker;
	NumberPicker _sec_picker;
	NumberPicker _hour_picker;
	Context _cxt;
	LinearLayout _parent_view;

	public TimePickerView(Context parent_cxt, boolean hide_sec)
	{
		_cxt = parent_cxt;

		_parent_view = (LinearLayout) LayoutInflater.from(parent_cxt).inflate(R.layout.view_time_select, null);

		_hour_picker = (NumberPicker) _parent_view.findViewById(R.id.hour_picker);
		_min_picker = (NumberPicker) _parent_view.findViewById(R.id.min_picker);
		_sec_picker = (NumberPicker) _parent_view.findViewById(R.id.sec_picker);

		_parent_view.setTag(this);

		// Hiding the second picker only changes what is displayed; setTime still sets it and
		// getSec still returns its value.
		if (hide_sec)
		{
			_sec_picker.setVisibility(LinearLayout.GONE);
		}
		else
		{
			_sec_picker.setVisibility(LinearLayout.VISIBLE);
		}

		initView();
	}

	void initView()
	{
		_hour_picker.setMinValue(0);
		_hour_picker.setMaxValue(23);
		_min_picker.setMinValue(0);
		_min_picker.setMaxValue(59);
		_sec_picker.setMinValue(0);
		_sec_picker.setMaxValue(59);
	}

	public LinearLayout getView()
	{
		return _parent_view;
	}

	public void setTime(int h, int m, int s)
	{
		_hour_picker.setValue(h);
		_min_picker.setValue(m);
		_sec_picker.setValue(s);
	}

	public int getHour()
	{
		return _hour_picker.getValue();
	}

	public int getMin()
	{
		return _min_picker.getValue();
	}

	public int getSec()
	{
		return _sec_picker.getValue();
	}

}
