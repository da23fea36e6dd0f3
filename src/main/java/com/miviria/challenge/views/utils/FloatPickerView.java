/*
 * Builds a picker for a number with one decimal place: the first wheel holds the whole part from 1
 * to 99 and the second holds tenths from 0 to 9. The wrapper inflates its layout, tags the root
 * with itself, and converts between a double and the two wheel values.
 */
package com.miviria.challenge.views.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.views.numberPicker.NumberPicker;

public class FloatPickerView {
    Context _cxt;
    NumberPicker _i_picker;
    NumberPicker _m_picker;
    TextView _p_txt;

    LinearLayout _parent_view;

    public FloatPickerView(Context cxt, int index) {
        this._cxt = cxt;
        _parent_view = (LinearLayout) LayoutInflater.from(cxt).inflate(R.layout.view_float_select, null);

        _i_picker = _parent_view.findViewById(R.id.i_picker);
        _p_txt = _parent_view.findViewById(R.id.p_txt);
        _m_picker = _parent_view.findViewById(R.id.m_picker);

        // Code holding only the root view can get this wrapper back through getTag.
        _parent_view.setTag(this);

        initView();
    }

    void initView() {
        _i_picker.setMinValue(1);
        _i_picker.setMaxValue(99);

        _m_picker.setMinValue(0);
        _m_picker.setMaxValue(9);

    }

    public LinearLayout getView() {
        return _parent_view;
    }

    public void setValue(double val) {

        _i_picker.setValue((int) val);
        // For 2.5 the whole wheel gets 2 and 25.0 % 10 gives 5 tenths; getValue turns 2 and 5 back
        // into 2 + 5/10 = 2.5.
        _m_picker.setValue((int) (((val * 10) % 10)));
    }

    public double getValue() {

        double mm = (double) _m_picker.getValue();

        return ((double) _i_picker.getValue() + (mm / 10));
    }

}
