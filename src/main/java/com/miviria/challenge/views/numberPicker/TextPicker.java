/*
 * Keeps an index in mMinValue..mMaxValue and shows it in one centred TextView, with one row of
 * margin above and below it. onDraw paints the neighbouring entries into those margins and draws a
 * divider at each edge of the middle row. onTouchEvent turns drag distance into whole-row steps,
 * or a tap above or below the middle row into one step. Every setter and step keeps mMinValue <=
 * mValue <= mMaxValue, then calls updateSelectedText and invalidate, so the TextView and the drawn
 * neighbours stay in sync.
 */
package com.miviria.challenge.views.numberPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical wheel of texts: the value is an index in [min, max] and the entry shown for it is
 * displayedValues[value - min] (the number itself when no text is given for it). The selected text
 * sits in the middle row, its neighbours are drawn above and below; dragging or tapping the upper
 * or lower row steps the index. Past the first or last entry the wheel wraps round unless
 * setWrapSelectorWheel(false) was called, in which case it stops there.
 */
public class TextPicker extends LinearLayout {

    private static final int ITEM_HEIGHT_DP = 40;
    private static final int MIN_WIDTH_DP = 80;
    private static final float TEXT_SIZE_SP = 18f;

    private final TextView mSelectedText;
    private final Paint mWheelPaint;
    private final Paint mDividerPaint;

    private int mMinValue = 0;
    private int mMaxValue = 0;
    private int mValue = 0;
    private boolean mWrapSelectorWheel = true;
    private String[] mDisplayedValues;

    private final int mItemHeight;
    private final int mTouchSlop;
    private float mDownY;
    private float mLastStepY;
    private boolean mDragging;

    public TextPicker(Context context) {
        this(context, null);
    }

    public TextPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // A LinearLayout with no background skips onDraw by default; without this line the
        // neighbour rows and dividers would never be painted.
        setWillNotDraw(false);

        float density = getResources().getDisplayMetrics().density;
        // Rounds dp to whole pixels, e.g. 40 * 1.5 + 0.5 = 60.5, which gives 60 px.
        mItemHeight = (int) (ITEM_HEIGHT_DP * density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mSelectedText = new TextView(context);
        mSelectedText.setGravity(Gravity.CENTER);
        mSelectedText.setSingleLine(true);
        mSelectedText.setEllipsize(TextUtils.TruncateAt.END);
        mSelectedText.setMinWidth((int) (MIN_WIDTH_DP * density + 0.5f));
        mSelectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);

        // The top and bottom margins of one row each make the view three rows tall, and onDraw
        // uses those empty rows for the previous and next entries.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, mItemHeight);
        lp.topMargin = mItemHeight;
        lp.bottomMargin = mItemHeight;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(mSelectedText, lp);

        mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWheelPaint.setTextAlign(Paint.Align.CENTER);
        mWheelPaint.setTextSize(mSelectedText.getTextSize());
        mWheelPaint.setColor(mSelectedText.getCurrentTextColor());
        // This must come after setColor, which resets the alpha; 0x80 draws the neighbours at
        // about half opacity.
        mWheelPaint.setAlpha(0x80);

        mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDividerPaint.setColor(0x33000000);
        // At least 1 px, so the dividers stay visible at low densities.
        mDividerPaint.setStrokeWidth(Math.max(1f, density));

        // With min, max and value all 0 and no texts, this first shows "0".
        updateSelectedText();
    }

    public int getValue() {
        return mValue;
    }

    /**
     * The index is pulled inside [min, max].
     */
    public void setValue(int value) {
        mValue = clamp(value);
        updateSelectedText();
        invalidate();
    }

    public void setMinValue(int minValue) {
        // Raising max when needed and pulling value up keeps min <= value <= max.
        mMinValue = minValue;
        if (mMaxValue < mMinValue) {
            mMaxValue = mMinValue;
        }
        if (mValue < mMinValue) {
            mValue = mMinValue;
        }
        updateSelectedText();
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        // This mirrors setMinValue: min is lowered and value pulled down, so the range never
        // inverts.
        mMaxValue = maxValue;
        if (mMinValue > mMaxValue) {
            mMinValue = mMaxValue;
        }
        if (mValue > mMaxValue) {
            mValue = mMaxValue;
        }
        updateSelectedText();
        invalidate();
    }

    /**
     * The array may be shorter or longer than the range; indexes without an entry show their
     * number. The array is copied, so later changes to it do not show.
     */
    public void setDisplayedValues(String[] displayedValues) {
        mDisplayedValues = (displayedValues == null) ? null : displayedValues.clone();
        updateSelectedText();
        invalidate();
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        // Only the neighbour rows depend on this flag, so a redraw is enough.
        mWrapSelectorWheel = wrapSelectorWheel;
        invalidate();
    }

    private int clamp(int value) {
        if (value < mMinValue) return mMinValue;
        if (value > mMaxValue) return mMaxValue;
        return value;
    }

    private String textFor(int value) {
        // Example: with min 1 and texts {"a","b"}, value 2 shows "b", and value 3 has no entry, so
        // it shows "3".
        int idx = value - mMinValue;
        if (mDisplayedValues != null && idx >= 0 && idx < mDisplayedValues.length
                && mDisplayedValues[idx] != null) {
            return mDisplayedValues[idx];
        }
        return String.valueOf(value);
    }

    /**
     * Returns the index offset rows away from mValue, or null when there is none to show: past an
     * end with wrapping off, or when the range has a single entry.
     */
    private Integer valueAt(int offset) {
        int range = mMaxValue - mMinValue + 1;
        int v = mValue + offset;
        if (v < mMinValue || v > mMaxValue) {
            if (!mWrapSelectorWheel || range <= 1) {
                return null;
            }
            // Java's % can be negative, hence the extra + range. Example: min 1, max 5, value 1,
            // offset -1 gives v 0, then (-1 % 5 + 5) % 5 = 4, and the result is 5.
            v = mMinValue + (((v - mMinValue) % range) + range) % range;
        }
        return v;
    }

    private void step(int offset) {
        Integer next = valueAt(offset);
        // A null result (an end without wrapping) or an unchanged index skips the text update and
        // redraw.
        if (next != null && next != mValue) {
            mValue = next;
            updateSelectedText();
            invalidate();
        }
    }

    private void updateSelectedText() {
        mSelectedText.setText(textFor(mValue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cx = (mSelectedText.getLeft() + mSelectedText.getRight()) / 2;
        int top = mSelectedText.getTop();
        int bottom = mSelectedText.getBottom();
        Paint.FontMetrics fm = mWheelPaint.getFontMetrics();
        // The ascent is negative, so this shift moves the baseline down to centre the glyphs on y.
        // Example: ascent -20 and descent 5 give 7.5.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;

        Integer prev = valueAt(-1);
        if (prev != null) {
            // The previous entry is centred in the empty row above the TextView, and the next
            // entry in the row below it.
            canvas.drawText(textFor(prev), cx, top - mItemHeight / 2f + baselineShift, mWheelPaint);
        }
        Integer next = valueAt(1);
        if (next != null) {
            canvas.drawText(textFor(next), cx, bottom + mItemHeight / 2f + baselineShift, mWheelPaint);
        }
        canvas.drawLine(0, top, getWidth(), top, mDividerPaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, mDividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false lets a disabled picker pass the gesture on.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mLastStepY = mDownY;
                mDragging = false;
                // Claiming ACTION_DOWN is what makes the later MOVE and UP events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                // A drag starts only past the system touch slop, and from then on the parent, such
                // as a scroll view, may not steal the gesture.
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                // mLastStepY starts at the down point, so the slop distance counts toward the
                // first row. Example: with an 80 px row, a drag from 100 to 265 steps back twice,
                // leaving mLastStepY at 260. At an end without wrapping the row is still counted
                // even though the index does not move.
                if (mDragging) {
                    // Dragging down by one row brings the previous entry to the middle.
                    while (y - mLastStepY >= mItemHeight) {
                        step(-1);
                        mLastStepY += mItemHeight;
                    }
                    while (mLastStepY - y >= mItemHeight) {
                        step(1);
                        mLastStepY -= mItemHeight;
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                // A tap in the upper row steps back and a tap in the lower row steps forward. A
                // tap on the middle row only reports a click.
                if (!mDragging) {
                    float y = event.getY();
                    if (y < mSelectedText.getTop()) {
                        step(-1);
                    } else if (y > mSelectedText.getBottom()) {
                        step(1);
                    }
                    performClick();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture must not leave mDragging set for the next one.
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
