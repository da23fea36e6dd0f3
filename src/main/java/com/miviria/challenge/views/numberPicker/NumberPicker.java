package com.miviria.challenge.views.numberPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical wheel of whole numbers: the current value sits in an EditText in the middle row, the
 * previous and next values are drawn above and below it with mSelectorWheelPaint. Dragging up or
 * down, or tapping the upper or lower row, steps the value; typing a number and confirming sets
 * it. The value always stays within [min, max]: bounds set after the value pull it inside, and a
 * step past a bound wraps round to the other end (like the platform picker), so 12 + 1 gives 1 on
 * a 1..12 month wheel.
 *
 * Callers colour it through reflection on the EditText child and the declared field
 * mSelectorWheelPaint (see WorkoutSetupViewNew.setNumberPickerTextColor), so both must stay here.
 */
public class NumberPicker extends LinearLayout {

    /**
     * Told about every change the user makes (drag, tap or typed value). setValue and the bound
     * setters do not call it.
     */
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    private static final int ITEM_HEIGHT_DP = 40;
    private static final int MIN_WIDTH_DP = 56;
    private static final float TEXT_SIZE_SP = 18f;

    private final EditText mInputText;
    private final Paint mSelectorWheelPaint;
    private final Paint mDividerPaint;

    private int mMinValue = 0;
    private int mMaxValue = 0;
    private int mValue = 0;
    private final boolean mWrapSelectorWheel = true;

    private OnValueChangeListener mOnValueChangeListener;

    private final int mItemHeight;
    private final int mTouchSlop;
    private float mDownY;
    private float mLastStepY;
    private boolean mDragging;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setWillNotDraw(false);

        float density = getResources().getDisplayMetrics().density;
        mItemHeight = (int) (ITEM_HEIGHT_DP * density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mInputText = new EditText(context);
        mInputText.setGravity(Gravity.CENTER);
        mInputText.setSingleLine(true);
        mInputText.setBackground(null);
        mInputText.setPadding(0, 0, 0, 0);
        mInputText.setMinWidth((int) (MIN_WIDTH_DP * density + 0.5f));
        mInputText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        mInputText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mInputText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mInputText.setSelectAllOnFocus(true);
        mInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                commitTypedValue();
                mInputText.clearFocus();
                return false;
            }
        });
        mInputText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    commitTypedValue();
                }
            }
        });

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, mItemHeight);
        lp.topMargin = mItemHeight;
        lp.bottomMargin = mItemHeight;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(mInputText, lp);

        mSelectorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectorWheelPaint.setTextAlign(Paint.Align.CENTER);
        mSelectorWheelPaint.setTextSize(mInputText.getTextSize());
        mSelectorWheelPaint.setColor(mInputText.getCurrentTextColor());

        mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDividerPaint.setColor(0x33000000);
        mDividerPaint.setStrokeWidth(Math.max(1f, density));

        updateInputText();
    }

    public int getValue() {
        return mValue;
    }

    /**
     * The value is pulled inside [min, max]. No listener is called.
     */
    public void setValue(int value) {
        mValue = clamp(value);
        updateInputText();
        invalidate();
    }

    /**
     * A minimum above the maximum also raises the maximum, and the value is pulled up to it.
     */
    public void setMinValue(int minValue) {
        mMinValue = minValue;
        if (mMaxValue < mMinValue) {
            mMaxValue = mMinValue;
        }
        if (mValue < mMinValue) {
            mValue = mMinValue;
        }
        updateInputText();
        invalidate();
    }

    /**
     * A maximum below the minimum also lowers the minimum, and the value is pulled down to it, so
     * a day-of-month wheel at 31 shows 28 once February's maximum is set.
     */
    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        if (mMinValue > mMaxValue) {
            mMinValue = mMaxValue;
        }
        if (mValue > mMaxValue) {
            mValue = mMaxValue;
        }
        updateInputText();
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    private int clamp(int value) {
        if (value < mMinValue) return mMinValue;
        if (value > mMaxValue) return mMaxValue;
        return value;
    }

    /**
     * The neighbour of the current value by offset, or null when it lies past a bound and the
     * wheel cannot wrap.
     */
    private Integer valueAt(int offset) {
        int range = mMaxValue - mMinValue + 1;
        int v = mValue + offset;
        if (v < mMinValue || v > mMaxValue) {
            if (!mWrapSelectorWheel || range <= 1) {
                return null;
            }
            v = mMinValue + (((v - mMinValue) % range) + range) % range;
        }
        return v;
    }

    private void step(int offset) {
        Integer next = valueAt(offset);
        if (next != null && next != mValue) {
            changeValueByUser(next);
        }
    }

    private void changeValueByUser(int newVal) {
        int oldVal = mValue;
        mValue = clamp(newVal);
        updateInputText();
        invalidate();
        if (oldVal != mValue && mOnValueChangeListener != null) {
            mOnValueChangeListener.onValueChange(this, oldVal, mValue);
        }
    }

    /**
     * Empty or non-numeric text restores the current value. A number outside the bounds is pulled
     * inside them.
     */
    private void commitTypedValue() {
        String text = mInputText.getText().toString().trim();
        int typed;
        try {
            typed = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            updateInputText();
            return;
        }
        changeValueByUser(typed);
        updateInputText();
    }

    private void updateInputText() {
        String text = String.valueOf(mValue);
        if (!text.contentEquals(mInputText.getText())) {
            mInputText.setText(text);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mInputText == null) {
            return;
        }
        int cx = (mInputText.getLeft() + mInputText.getRight()) / 2;
        int top = mInputText.getTop();
        int bottom = mInputText.getBottom();
        Paint.FontMetrics fm = mSelectorWheelPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;

        Integer prev = valueAt(-1);
        if (prev != null) {
            canvas.drawText(String.valueOf(prev), cx, top - mItemHeight / 2f + baselineShift, mSelectorWheelPaint);
        }
        Integer next = valueAt(1);
        if (next != null) {
            canvas.drawText(String.valueOf(next), cx, bottom + mItemHeight / 2f + baselineShift, mSelectorWheelPaint);
        }
        canvas.drawLine(mInputText.getLeft(), top, mInputText.getRight(), top, mDividerPaint);
        canvas.drawLine(mInputText.getLeft(), bottom, mInputText.getRight(), bottom, mDividerPaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastStepY = mDownY;
                mDragging = false;
                // Taps outside the middle row belong to the wheel, not to the text field.
                return ev.getY() < mInputText.getTop() || ev.getY() > mInputText.getBottom();
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mLastStepY = mDownY;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    // Dragging down by one row brings the previous value to the middle.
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
                if (!mDragging) {
                    float y = event.getY();
                    if (y < mInputText.getTop()) {
                        step(-1);
                    } else if (y > mInputText.getBottom()) {
                        step(1);
                    }
                    performClick();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mInputText.setEnabled(enabled);
    }
}
