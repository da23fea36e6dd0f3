/*
 * The value is clamped and the title resolved once in the constructor, so the chart's content is
 * fixed and onDraw only lays it out from the current size and padding. onMeasure asks for 300 by
 * 64 dp plus padding and lets the parent's spec decide. onDraw draws the title on the left and the
 * value on the right along one baseline, then the band bar below them, then the marker under the
 * bar at the value's position.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.miviria.challenge.R;

import java.util.Locale;

/**
 * A training-effect gauge for one GoMore value (0.0 to 6.0): the title and the value on top, below
 * them a bar of five bands (0-1.9 no effect, 2-2.9 maintaining, 3-3.9 improving, 4-4.9 highly
 * improving, 5-5.9 overreaching) with a marker at the value. name is the value's key
 * (training_effect_stamina, training_effect_aerobic, training_effect_anaerobic) and picks the
 * title; any other key is shown as it is.
 */
public class MyHighChart extends View {

    /**
     * The right end of the scale; the clamp and every x position both use it.
     */
    private static final float SCALE_MAX = 6f;
    /**
     * The start values of the five bands. Each band ends where the next one starts and the last
     * ends at SCALE_MAX. BAND_COLORS is indexed by the same i, so it must have the same length and
     * order.
     */
    private static final float[] BAND_STARTS = {0f, 2f, 3f, 4f, 5f};
    private static final int[] BAND_COLORS = {
            Color.rgb(189, 189, 189),
            Color.rgb(129, 199, 132),
            Color.rgb(255, 213, 79),
            Color.rgb(255, 152, 0),
            Color.rgb(229, 57, 53)
    };

    private final String mTitle;
    private final float mValue;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMarker = new Path();
    private final float mDensity;

    public MyHighChart(Context context, AttributeSet attrs, String name, double value) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        // Text sizes use scaledDensity so they follow the user's font size setting, while gaps and
        // bar sizes use density.
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        mTitle = titleFor(context, name);
        // Example: 7.3 becomes 6.0 and -1 becomes 0.0, so the marker always stays within the bar.
        mValue = (float) Math.max(0d, Math.min(SCALE_MAX, value));

        mTextPaint.setColor(Color.rgb(60, 60, 60));
        mTextPaint.setTextSize(13 * scaled);
        mValuePaint.setColor(Color.rgb(60, 60, 60));
        mValuePaint.setTextSize(16 * scaled);
        mValuePaint.setFakeBoldText(true);
        mValuePaint.setTextAlign(Paint.Align.RIGHT);
        mMarkerPaint.setColor(Color.rgb(60, 60, 60));
    }

    private static String titleFor(Context context, String name) {
        // A null name gives an empty title; without this check, the String switch would throw on
        // null.
        if (name == null) {
            return "";
        }
        switch (name) {
            case "training_effect_stamina":
                return context.getString(R.string.training_effect_stamina);
            case "training_effect_aerobic":
                return context.getString(R.string.training_effect_aerobic);
            case "training_effect_anaerobic":
                return context.getString(R.string.training_effect_anaerobic);
            default:
                return name;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: at density 2 with no padding, this asks for 600 by 128 px. resolveSize takes
        // the smaller of that and the spec size under AT_MOST, and the spec size under EXACTLY.
        int desiredWidth = (int) (300 * mDensity + 0.5f) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) (64 * mDensity + 0.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + 8 * mDensity;
        float right = getWidth() - getPaddingRight() - 8 * mDensity;
        float top = getPaddingTop() + 4 * mDensity;
        // If the width left after the 8 dp insets on each side is zero or less, nothing is drawn.
        if (right <= left) {
            return;
        }

        // The value paint is the larger one, so its ascent, which is negative, sets the shared
        // baseline and keeps both texts below top.
        float textBaseline = top - mValuePaint.ascent();
        canvas.drawText(mTitle, left, textBaseline, mTextPaint);
        canvas.drawText(String.format(Locale.US, "%.1f", mValue), right, textBaseline, mValuePaint);

        // The bar starts 10 dp below the value text's descent and is 8 dp tall.
        float barTop = textBaseline + mValuePaint.descent() + 10 * mDensity;
        float barBottom = barTop + 8 * mDensity;
        float width = right - left;
        for (int i = 0; i < BAND_STARTS.length; i++) {
            float start = BAND_STARTS[i];
            float end = (i + 1 < BAND_STARTS.length) ? BAND_STARTS[i + 1] : SCALE_MAX;
            mBandPaint.setColor(BAND_COLORS[i]);
            // Every band after the first starts 1 dp (mDensity px) later, which leaves a gap
            // between bands. Example: with a width of 600 px at density 2, the band from 3.0 to
            // 4.0 runs from left+302 to left+400.
            canvas.drawRect(left + width * start / SCALE_MAX + (i > 0 ? mDensity : 0f), barTop,
                    left + width * end / SCALE_MAX, barBottom, mBandPaint);
        }

        // A small triangle under the bar points at the value.
        float x = left + width * mValue / SCALE_MAX;
        // The triangle's tip is 2 dp below the bar at x. Its base is 10 dp wide (x minus size to x
        // plus size) and lies 7 dp (size times 1.4) below the tip.
        float size = 5 * mDensity;
        // mMarker is reused across onDraw calls, so reset clears the previous triangle before the
        // new one is built.
        mMarker.reset();
        mMarker.moveTo(x, barBottom + 2 * mDensity);
        mMarker.lineTo(x - size, barBottom + 2 * mDensity + size * 1.4f);
        mMarker.lineTo(x + size, barBottom + 2 * mDensity + size * 1.4f);
        mMarker.close();
        canvas.drawPath(mMarker, mMarkerPaint);
    }
}
