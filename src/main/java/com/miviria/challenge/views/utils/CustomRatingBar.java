/*
 * Draws one histogram row itself, with no child views. onMeasure asks for 160 by 20 dp plus
 * padding, and setupRatingInfo stores the level, max and count, clamping negatives to 0, and then
 * requests a redraw. onDraw writes the level at the left edge and the count at the right edge. It
 * then sizes the bar to the space left between those text columns and fills it in proportion to
 * count / max.
 */
package com.miviria.challenge.views.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * One row of a rating histogram: the star level on the left, a bar whose filled part is
 * count / max of its width, and the count on the right. With max 8 a count of 4 fills half the
 * bar; a max of 0 leaves every bar empty.
 */
public class CustomRatingBar extends View {

    private static final int BAR_BG_COLOR = Color.rgb(230, 230, 230);
    private static final int BAR_FILL_COLOR = Color.rgb(255, 193, 7);
    private static final int TEXT_COLOR = Color.rgb(90, 90, 90);

    private int mLevel = 0;
    private int mMax = 0;
    private int mCount = 0;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mTextPaint.setColor(TEXT_COLOR);
        // scaledDensity makes this 12 sp, so the text follows the user's font scale.
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * A null count is shown as 0.
     */
    public void setupRatingInfo(int level, int max, Integer count) {
        mLevel = level;
        // Negative max or count values become 0, and onDraw then leaves the bar empty.
        mMax = Math.max(0, max);
        mCount = (count == null) ? 0 : Math.max(0, count);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps this preferred size unless the parent's spec is exact or smaller.
        int desiredHeight = (int) (20 * mDensity + 0.5f) + getPaddingTop() + getPaddingBottom();
        int desiredWidth = (int) (160 * mDensity + 0.5f) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float cy = (top + bottom) / 2f;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // This centres the text vertically on the bar's middle line.
        float baseline = cy - (fm.ascent + fm.descent) / 2f;

        String label = mLevel + "\u2605";
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(label, left, baseline, mTextPaint);
        // The label column is sized from "5★" rather than the actual label, so for single-digit
        // levels every row's bar starts at the same x.
        float labelWidth = mTextPaint.measureText("5\u2605") + 6 * mDensity;

        String countText = String.valueOf(mCount);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(countText, right, baseline, mTextPaint);
        // The count column is at least as wide as "000", so counts of up to three digits keep
        // stacked bars aligned; longer counts shorten the bar.
        float countWidth = Math.max(mTextPaint.measureText(countText), mTextPaint.measureText("000")) + 6 * mDensity;

        float barLeft = left + labelWidth;
        float barRight = right - countWidth;
        // When the view is too narrow, only the two texts are drawn.
        if (barRight <= barLeft) {
            return;
        }
        // The bar is 8 dp thick, but no thicker than the content height.
        float barHalf = Math.min(4 * mDensity, (bottom - top) / 2f);
        float radius = barHalf;

        mBarPaint.setColor(BAR_BG_COLOR);
        mRect.set(barLeft, cy - barHalf, barRight, cy + barHalf);
        canvas.drawRoundRect(mRect, radius, radius, mBarPaint);

        if (mMax > 0 && mCount > 0) {
            // Counts above max are capped at a full bar. Example: max 5 and count 2 fill 0.4 of
            // the bar width.
            float ratio = Math.min(1f, (float) mCount / (float) mMax);
            mBarPaint.setColor(BAR_FILL_COLOR);
            // The fill is drawn over the grey track with the same corner radius, starting at the
            // bar's left end.
            mRect.set(barLeft, cy - barHalf, barLeft + (barRight - barLeft) * ratio, cy + barHalf);
            canvas.drawRoundRect(mRect, radius, radius, mBarPaint);
        }
    }
}
