package com.miviria.challenge.views;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.miviria.challenge.views.numberPicker.NumberPicker;
import com.miviria.challenge.views.numberPicker.TextPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The bounds of the wheel pickers the date, time and race-item dialogs rest on: a value stays in
 * [min, max] however it is set, typed or stepped; stepping past an end wraps round (or stops, for
 * a TextPicker told not to wrap); only the user's changes are reported.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerRulesTest {

    /** Lays the picker out as a dialog would, so its rows have places. */
    private static void layout(View picker) {
        picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
        picker.layout(0, 0, 300, picker.getMeasuredHeight());
    }

    /** A tap on the upper (previous value) or lower (next value) row of the wheel. */
    private static void tap(View picker, boolean lower) {
        float y = lower ? picker.getHeight() - 5 : 5;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, y, 0);
        picker.dispatchTouchEvent(down);
        picker.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    @Test
    public void aNumberPickerKeepsItsValueInsideItsBounds() {
        NumberPicker day = new NumberPicker(RuntimeEnvironment.getApplication());
        List<String> changes = new ArrayList<>();
        day.setOnValueChangedListener((p, oldVal, newVal) -> changes.add(oldVal + ">" + newVal));
        day.setMinValue(1);
        day.setMaxValue(31);
        day.setValue(31);
        EditText text = (EditText) day.getChildAt(0);
        assertEquals(31, day.getValue());
        assertEquals("31", text.getText().toString());

        // February: the day is pulled down to the new maximum.
        day.setMaxValue(28);
        assertEquals(28, day.getValue());
        assertEquals("28", text.getText().toString());
        day.setValue(40);
        assertEquals(28, day.getValue());
        day.setValue(-5);
        assertEquals(1, day.getValue());
        assertEquals("setting values is not a user change", 0, changes.size());

        // Typed values: out of range is pulled in, text that is no number restores the value.
        text.setText("45");
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(28, day.getValue());
        assertEquals("28", text.getText().toString());
        text.setText("x");
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(28, day.getValue());
        assertEquals("28", text.getText().toString());

        // Stepping past the end wraps round: 28 + 1 is 1, 1 - 1 is 28.
        layout(day);
        tap(day, true);
        assertEquals(1, day.getValue());
        tap(day, false);
        assertEquals(28, day.getValue());
        assertEquals("typed 45 on 1, then two taps", "[1>28, 28>1, 1>28]", changes.toString());

        // A minimum above the maximum raises the maximum with it.
        day.setMinValue(30);
        assertEquals(30, day.getValue());
        tap(day, true);
        assertEquals("a one-value wheel does not move", 30, day.getValue());
    }

    @Test
    public void aTextPickerShowsTheEntryOfItsIndexAndStopsWhenItMustNotWrap() {
        TextPicker item = new TextPicker(RuntimeEnvironment.getApplication());
        item.setMinValue(0);
        item.setMaxValue(3);
        String[] labels = {"Not joining", "42K", "21K", "10K"};
        item.setDisplayedValues(labels);
        labels[1] = "changed later";
        TextView shown = (TextView) item.getChildAt(0);
        assertEquals("Not joining", shown.getText().toString());
        item.setValue(2);
        assertEquals("21K", shown.getText().toString());
        item.setValue(9);
        assertEquals(3, item.getValue());
        assertEquals("10K", shown.getText().toString());

        layout(item);
        tap(item, true);
        assertEquals("wraps to the first entry", 0, item.getValue());
        assertEquals("Not joining", shown.getText().toString());
        item.setWrapSelectorWheel(false);
        tap(item, false);
        assertEquals("stops at the first entry", 0, item.getValue());
        tap(item, true);
        assertEquals("42K", shown.getText().toString());

        // An index without an entry shows its number; fewer items pull the index in.
        item.setMaxValue(5);
        item.setValue(5);
        assertEquals("5", shown.getText().toString());
        item.setMaxValue(2);
        assertEquals(2, item.getValue());
        assertEquals("21K", shown.getText().toString());
    }
}
