// Stand-in for the MPAndroidChart library (2.2.x API), which no registry serves here; written for this project.
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the chart views share: axes, legend, description, the no-data text, touch and the y animation,
 * and a plain drawing of bar and line data scaled to the view (x labels by index, y range from the
 * data or the left axis' fixed bounds).
 */
abstract class ChartView extends ViewGroup {
    private static final int LABEL_COLOR = Color.rgb(90, 90, 90);
    private static final int GRID_COLOR = Color.rgb(220, 220, 220);
    private static final int AXIS_COLOR = Color.rgb(150, 150, 150);
    private static final int VALUE_COLOR = Color.rgb(60, 60, 60);

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private String description = "";
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private float phaseY = 1f;
    private ValueAnimator animator;
    boolean drawBarShadow;
    boolean drawGridBackground;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat defaultFormat = new DecimalFormat("#,##0.#");

    ChartView(Context context) {
        this(context, null);
    }

    ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The text drawn at the bottom right; empty for none. */
    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    /** The text drawn when there is no data; empty for none. */
    public void setNoDataText(String text) {
        this.noDataText = text == null ? "" : text;
        invalidate();
    }

    /** When off, the chart ignores touches. */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /** Grows the values from the bottom over the given time. */
    void animateY(int durationMillis, Easing.EasingOption easing) {
        // In MPAndroidChart, animateY is public on every chart; here it is package-private, and of
        // the charts shown only CombinedChart makes it public.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(0, durationMillis));
        animator.setInterpolator(interpolator(easing));
        animator.addUpdateListener(a -> {
            phaseY = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private static TimeInterpolator interpolator(Easing.EasingOption easing) {
        if (easing == Easing.EasingOption.EaseInBack) {
            final float s = 1.70158f;
            return t -> t * t * ((s + 1f) * t - s);
        }
        return t -> t;
    }

    /** The x labels of the data; empty without data. */
    abstract List<String> xVals();

    /** The bar data sets to draw; empty for none. */
    abstract List<BarDataSet> barSets();

    /** The line data sets to draw; empty for none. */
    abstract List<LineDataSet> lineSets();

    /** True when data was set. */
    abstract boolean hasData();

    /** Bars grow to the right, with the x labels on the left. */
    boolean isHorizontal() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go only to the plain view handling, so the dragging, zooming and highlighting
        // that MPAndroidChart does on touch never happen here.
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fallback = Math.round(200 * getResources().getDisplayMetrics().density);
        int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? fallback : MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? fallback : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(Math.max(w, getSuggestedMinimumWidth()), Math.max(h, getSuggestedMinimumHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // no child views: everything is drawn in onDraw
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.end();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    // ---- drawing ----

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    private float textHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private String formatValue(Series set, Entry entry, int setIndex) {
        ValueFormatter formatter = set.formatter;
        if (formatter != null) {
            String text = formatter.getFormattedValue(entry.getVal(), entry, setIndex, viewPortHandler);
            return text == null ? "" : text;
        }
        return defaultFormat.format(entry.getVal());
    }

    private String formatAxis(YAxis axis, float value, float step) {
        YAxisValueFormatter formatter = axis.getValueFormatter();
        if (formatter != null) {
            String text = formatter.getFormattedValue(value, axis);
            return text == null ? "" : text;
        }
        StringBuilder pattern = new StringBuilder("#,##0");
        if (step > 0f && step < 1f) {
            int digits = Math.min(6, (int) Math.ceil(-Math.log10(step)));
            pattern.append('.');
            for (int i = 0; i < digits; i++) {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString()).format(value);
    }

    /** A data set seen the same way whether it draws bars or a line. */
    private static final class Series {
        final List<? extends Entry> entries;
        final ValueFormatter formatter;
        final boolean drawValues;
        final float valueTextSize;
        final int color;
        final String label;
        final int index;
        final boolean isBar;

        Series(List<? extends Entry> entries, ValueFormatter formatter, boolean drawValues,
               float valueTextSize, int color, String label, int index, boolean isBar) {
            this.entries = entries;
            this.formatter = formatter;
            this.drawValues = drawValues;
            this.valueTextSize = valueTextSize;
            this.color = color;
            this.label = label;
            this.index = index;
            this.isBar = isBar;
        }

        static Series of(BarDataSet set, int index) {
            return new Series(set.getEntries(), set.getValueFormatter(), set.isDrawValuesEnabled(),
                    set.getValueTextSize(), set.getColor(), set.getLabel(), index, true);
        }

        static Series of(LineDataSet set, int index) {
            return new Series(set.getEntries(), set.getValueFormatter(), set.isDrawValuesEnabled(),
                    set.getValueTextSize(), set.getColor(), set.getLabel(), index, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        List<BarDataSet> bars = barSets();
        List<LineDataSet> lines = lineSets();
        List<String> labels = xVals();

        int maxIndex = -1;
        float dataMin = Float.POSITIVE_INFINITY;
        float dataMax = Float.NEGATIVE_INFINITY;
        List<Series> all = new ArrayList<>();
        for (int i = 0; i < bars.size(); i++) {
            all.add(Series.of(bars.get(i), i));
        }
        for (int i = 0; i < lines.size(); i++) {
            all.add(Series.of(lines.get(i), i));
        }
        for (Series set : all) {
            for (Entry e : set.entries) {
                maxIndex = Math.max(maxIndex, e.getXIndex());
                if (!Float.isNaN(e.getVal()) && !Float.isInfinite(e.getVal())) {
                    dataMin = Math.min(dataMin, e.getVal());
                    dataMax = Math.max(dataMax, e.getVal());
                }
            }
        }

        textPaint.setTextSize(dp(10));
        textPaint.setTextAlign(Paint.Align.LEFT);
        if (!hasData() || (maxIndex < 0 && labels.isEmpty())) {
            if (!noDataText.isEmpty()) {
                textPaint.setColor(LABEL_COLOR);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, width / 2f, height / 2f, textPaint);
            }
            return;
        }
        if (dataMin > dataMax) {
            dataMin = 0f;
            dataMax = 1f;
        }

        // value range and y labels (the left axis decides the scale)
        Float fixedMin = axisLeft.getAxisMinValue();
        // The right axis' own bounds never set the scale: both sides label the left axis' ticks,
        // whereas MPAndroidChart scales each y axis on its own.
        Float fixedMax = axisLeft.getAxisMaxValue();
        float yMin = fixedMin != null ? fixedMin : Math.min(0f, dataMin);
        float yMax = fixedMax != null ? fixedMax : Math.max(dataMax, yMin);
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        int count = axisLeft.getLabelCount();
        List<Float> ticks = new ArrayList<>();
        float step;
        if (axisLeft.isForceLabelsEnabled()) {
            step = (yMax - yMin) / (count - 1);
            for (int i = 0; i < count; i++) {
                ticks.add(yMin + i * step);
            }
        } else {
            step = niceStep((yMax - yMin) / (count - 1));
            if (fixedMax == null) {
                yMax = (float) (Math.ceil(yMax / step) * step);
            }
            if (fixedMin == null) {
                yMin = (float) (Math.floor(yMin / step) * step);
            }
            for (double v = Math.ceil(yMin / step) * step; v <= yMax + step * 1e-3; v += step) {
                ticks.add((float) v);
            }
        }
        final float valueMin = yMin;
        final float valueRange = yMax - yMin;

        final int xCount = Math.max(1, Math.max(labels.size(), maxIndex + 1));
        final float pad = dp(6);
        final float labelH = textHeight(textPaint);

        List<String> tickTextsLeft = new ArrayList<>();
        List<String> tickTextsRight = new ArrayList<>();
        float tickWidthLeft = 0f;
        float tickWidthRight = 0f;
        for (float t : ticks) {
            String left = formatAxis(axisLeft, t, step);
            String right = formatAxis(axisRight, t, step);
            tickTextsLeft.add(left);
            tickTextsRight.add(right);
            tickWidthLeft = Math.max(tickWidthLeft, textPaint.measureText(left));
            tickWidthRight = Math.max(tickWidthRight, textPaint.measureText(right));
        }
        boolean leftLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        boolean rightLabels = axisRight.isEnabled() && axisRight.isDrawLabelsEnabled();

        float maxXLabelWidth = 0f;
        for (String label : labels) {
            if (label != null) {
                maxXLabelWidth = Math.max(maxXLabelWidth, textPaint.measureText(label));
            }
        }
        boolean anyXLabel = maxXLabelWidth > 0f;

        // legend and description share the bottom row
        List<Series> keyed = new ArrayList<>();
        if (legend.isEnabled()) {
            for (Series set : all) {
                if (set.label != null && !set.label.isEmpty()) {
                    keyed.add(set);
                }
            }
        }
        float bottomRow = (!keyed.isEmpty() || !description.isEmpty()) ? labelH + dp(6) : 0f;

        float maxValueText = 0f;
        float maxValueWidth = 0f;
        for (Series set : all) {
            if (set.drawValues) {
                textPaint.setTextSize(dp(set.valueTextSize));
                maxValueText = Math.max(maxValueText, textHeight(textPaint));
                for (Entry e : set.entries) {
                    maxValueWidth = Math.max(maxValueWidth, textPaint.measureText(formatValue(set, e, set.index)));
                }
            }
        }
        textPaint.setTextSize(dp(10));

        RectF content = new RectF();
        if (!isHorizontal()) {
            // Only a null position puts the x labels above the plot, and any non-null position
            // draws them below it, whereas MPAndroidChart draws them on top for TOP, on both sides
            // for BOTH_SIDED and inside for the inside positions.
            boolean xOnTop = xAxis.getPosition() == null;
            content.left = pad + (leftLabels ? tickWidthLeft + dp(4) : 0f);
            content.right = width - pad - (rightLabels ? tickWidthRight + dp(4) : 0f);
            content.top = pad + (xOnTop && anyXLabel ? labelH + dp(4) : 0f) + maxValueText;
            content.bottom = height - pad - bottomRow - (!xOnTop && anyXLabel ? labelH + dp(4) : 0f);
        } else {
            content.left = pad + (anyXLabel ? maxXLabelWidth + dp(6) : 0f);
            content.right = width - pad - maxValueWidth - (maxValueWidth > 0 ? dp(4) : 0f);
            content.top = pad + (leftLabels ? labelH + dp(4) : 0f);
            content.bottom = height - pad - bottomRow - (rightLabels ? labelH + dp(4) : 0f);
        }
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (drawGridBackground) {
            fillPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, fillPaint);
        }

        // value position along the value axis (y for vertical charts, x for horizontal ones)
        final boolean horizontal = isHorizontal();
        final RectF c = content;
        final float slot = (horizontal ? c.height() : c.width()) / xCount;

        // value grid lines and labels
        linePaint.setStrokeWidth(dp(0.7f));
        textPaint.setColor(LABEL_COLOR);
        for (int i = 0; i < ticks.size(); i++) {
            float pos = valuePos(ticks.get(i), valueMin, valueRange, c, horizontal);
            // The value grid lines depend only on whether the left axis is enabled; MPAndroidChart
            // also lets each y axis turn its grid lines off.
            if (axisLeft.isEnabled()) {
                linePaint.setColor(GRID_COLOR);
                if (horizontal) {
                    canvas.drawLine(pos, c.top, pos, c.bottom, linePaint);
                } else {
                    canvas.drawLine(c.left, pos, c.right, pos, linePaint);
                }
            }
            if (horizontal) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                if (leftLabels) {
                    canvas.drawText(tickTextsLeft.get(i), pos, c.top - dp(4), textPaint);
                }
                if (rightLabels) {
                    canvas.drawText(tickTextsRight.get(i), pos, c.bottom + dp(4) + labelH, textPaint);
                }
            } else {
                float baseline = pos + labelH / 3f;
                if (leftLabels) {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(tickTextsLeft.get(i), c.left - dp(4), baseline, textPaint);
                }
                if (rightLabels) {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(tickTextsRight.get(i), c.right + dp(4), baseline, textPaint);
                }
            }
        }

        // x labels (and grid lines) at every n-th slot
        int every;
        if (xAxis.getLabelsToSkip() >= 0) {
            every = xAxis.getLabelsToSkip() + 1;
        } else {
            float need = horizontal ? labelH
                    : maxXLabelWidth + xAxis.getSpaceBetweenLabels() * textPaint.measureText("h");
            every = Math.max(1, (int) Math.ceil(need / slot));
        }
        textPaint.setColor(LABEL_COLOR);
        for (int i = 0; i < xCount; i += every) {
            float center = (horizontal ? c.top : c.left) + (i + 0.5f) * slot;
            if (xAxis.isDrawGridLinesEnabled()) {
                linePaint.setColor(GRID_COLOR);
                if (horizontal) {
                    canvas.drawLine(c.left, center, c.right, center, linePaint);
                } else {
                    canvas.drawLine(center, c.top, center, c.bottom, linePaint);
                }
            }
            String label = i < labels.size() ? labels.get(i) : null;
            if (label == null || label.isEmpty()) {
                continue;
            }
            if (horizontal) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label, c.left - dp(6), center + labelH / 3f, textPaint);
            } else if (xAxis.getPosition() == null) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, center, c.top - maxValueText - dp(4), textPaint);
            } else {
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, center, c.bottom + dp(2) + labelH, textPaint);
            }
        }

        // axis lines
        linePaint.setColor(AXIS_COLOR);
        linePaint.setStrokeWidth(dp(1));
        if (horizontal) {
            if (xAxis.isDrawAxisLineEnabled()) {
                canvas.drawLine(c.left, c.top, c.left, c.bottom, linePaint);
            }
            if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
                canvas.drawLine(c.left, c.top, c.right, c.top, linePaint);
            }
            if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
                canvas.drawLine(c.left, c.bottom, c.right, c.bottom, linePaint);
            }
        } else {
            if (xAxis.isDrawAxisLineEnabled()) {
                float y = xAxis.getPosition() == null ? c.top : c.bottom;
                canvas.drawLine(c.left, y, c.right, y, linePaint);
            }
            if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
                canvas.drawLine(c.left, c.top, c.left, c.bottom, linePaint);
            }
            if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
                canvas.drawLine(c.right, c.top, c.right, c.bottom, linePaint);
            }
        }

        // bars: the sets share each slot side by side
        float zero = Math.max(valueMin, Math.min(valueMin + valueRange, 0f));
        float basePos = valuePos(zero, valueMin, valueRange, c, horizontal);
        int setCount = bars.size();
        for (int k = 0; k < setCount; k++) {
            BarDataSet set = bars.get(k);
            float group = slot * (1f - set.getBarSpacePercent() / 100f);
            float barSize = group / setCount;
            for (BarEntry e : set.getEntries()) {
                float start = (horizontal ? c.top : c.left) + e.getXIndex() * slot + (slot - group) / 2f + k * barSize;
                float end = valuePos(e.getVal() * phaseY, valueMin, valueRange, c, horizontal);
                if (horizontal) {
                    end = Math.max(c.left, Math.min(c.right, end));
                } else {
                    end = Math.max(c.top, Math.min(c.bottom, end));
                }
                if (drawBarShadow) {
                    fillPaint.setColor(Color.argb(40, 0, 0, 0));
                    if (horizontal) {
                        canvas.drawRect(c.left, start, c.right, start + barSize, fillPaint);
                    } else {
                        canvas.drawRect(start, c.top, start + barSize, c.bottom, fillPaint);
                    }
                }
                fillPaint.setColor(set.getColor());
                if (horizontal) {
                    canvas.drawRect(Math.min(basePos, end), start, Math.max(basePos, end), start + barSize, fillPaint);
                } else {
                    canvas.drawRect(start, Math.min(basePos, end), start + barSize, Math.max(basePos, end), fillPaint);
                }
            }
        }

        // lines through the slot centres
        for (LineDataSet set : lines) {
            List<Entry> entries = new ArrayList<>(set.getEntries());
            Collections.sort(entries, (a, b) -> Integer.compare(a.getXIndex(), b.getXIndex()));
            Path path = new Path();
            boolean first = true;
            for (Entry e : entries) {
                float[] p = point(e, valueMin, valueRange, c, slot, horizontal);
                if (first) {
                    path.moveTo(p[0], p[1]);
                    first = false;
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, linePaint);
            if (set.isDrawCirclesEnabled()) {
                fillPaint.setColor(set.getCircleColor());
                for (Entry e : entries) {
                    float[] p = point(e, valueMin, valueRange, c, slot, horizontal);
                    canvas.drawCircle(p[0], p[1], dp(set.getCircleRadius()), fillPaint);
                }
            }
        }

        // values
        for (Series set : all) {
            if (!set.drawValues) {
                continue;
            }
            textPaint.setTextSize(dp(set.valueTextSize));
            textPaint.setColor(VALUE_COLOR);
            for (Entry e : set.entries) {
                String text = formatValue(set, e, set.index);
                if (text.isEmpty()) {
                    continue;
                }
                float[] p = point(e, valueMin, valueRange, c, slot, horizontal);
                if (horizontal) {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(text, p[0] + dp(4), p[1] + textHeight(textPaint) / 3f, textPaint);
                } else {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    // Value text always sits above the point, even for negative bars, which
                    // MPAndroidChart labels below the bar's end.
                    float lift = set.isBar ? dp(3) : dp(5);
                    canvas.drawText(text, p[0], p[1] - lift, textPaint);
                }
            }
        }
        textPaint.setTextSize(dp(10));

        // legend keys on the left, description on the right of the bottom row
        float rowBaseline = height - pad - dp(2);
        float x = pad;
        for (Series set : keyed) {
            fillPaint.setColor(set.color);
            float box = labelH * 0.6f;
            canvas.drawRect(x, rowBaseline - box, x + box, rowBaseline, fillPaint);
            x += box + dp(4);
            textPaint.setColor(LABEL_COLOR);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.label, x, rowBaseline, textPaint);
            x += textPaint.measureText(set.label) + dp(10);
        }
        if (!description.isEmpty()) {
            textPaint.setColor(LABEL_COLOR);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, width - pad, rowBaseline, textPaint);
        }
    }

    private float[] point(Entry e, float valueMin, float valueRange, RectF c, float slot, boolean horizontal) {
        float value = valuePos(e.getVal() * phaseY, valueMin, valueRange, c, horizontal);
        if (horizontal) {
            return new float[]{value, c.top + (e.getXIndex() + 0.5f) * slot};
        }
        return new float[]{c.left + (e.getXIndex() + 0.5f) * slot, value};
    }

    private static float valuePos(float value, float valueMin, float valueRange, RectF c, boolean horizontal) {
        float f = (value - valueMin) / valueRange;
        return horizontal ? c.left + f * c.width() : c.bottom - f * c.height();
    }

    /** A round step (1, 2 or 5 times a power of ten) not below the given one. */
    private static float niceStep(float raw) {
        if (raw <= 0f || Float.isNaN(raw) || Float.isInfinite(raw)) {
            return 1f;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / magnitude;
        double nice = f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10;
        return (float) (nice * magnitude);
    }
}
