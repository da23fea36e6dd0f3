/*
 * Arranges child views in rows that wrap, using two passes that apply the same rule. onMeasure
 * walks the visible children in order and adds up the row widths and heights to size the view.
 * onLayout walks them again with the same wrap test, so it rebuilds the same rows, and hands each
 * row to layoutLine to place horizontally. The layout-params overrides give every child
 * MarginLayoutParams, which both passes cast to.
 */
package com.miviria.challenge.views.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right and wraps to a new line when the next child does not fit
 * (tags, category chips, medals). Child margins are kept. setGrivate takes android.view.Gravity
 * horizontal values and places each line: Gravity.CENTER_HORIZONTAL (1) centres the lines,
 * Gravity.RIGHT / END push them right, anything else (the default) starts them at the left.
 */
public class WarpLinearLayout extends ViewGroup {

    /**
     * Only the horizontal bits of this value are read, in layoutLine.
     */
    private int mGravity = Gravity.LEFT;

    public WarpLinearLayout(Context context) {
        this(context, null);
    }

    public WarpLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Relayout is requested only when the value changes; the new gravity takes effect in the next
     * layoutLine pass.
     */
    public void setGrivate(int gravity) {
        if (mGravity != gravity) {
            mGravity = gravity;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width nothing ever wraps, so all children go on a single line.
        int maxLineWidth = (widthMode == MeasureSpec.UNSPECIFIED) ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the full parent spec, with no width already used, so
            // its size does not depend on the row it lands in.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // The lineWidth > 0 guard keeps a child wider than the row from leaving an empty row
            // before it. Example: max 300 and children of 120, 120 and 100 give rows of 240 and
            // 100, so usedWidth is 240.
            if (lineWidth > 0 && lineWidth + cw > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += cw;
            lineHeight = Math.max(lineHeight, ch);
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;

        // EXACTLY takes the given width, AT_MOST clamps the content width to the limit, and
        // UNSPECIFIED uses the content width.
        int width = (widthMode == MeasureSpec.EXACTLY) ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The real bounds are used here, so the rows match onMeasure only when the assigned width
        // equals the measured one.
        int available = r - l - getPaddingLeft() - getPaddingRight();
        List<View> line = new ArrayList<>();
        int lineWidth = 0;
        int lineHeight = 0;
        int top = getPaddingTop();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // This is the same wrap test as in onMeasure, so a too-wide child still gets a row to
            // itself.
            if (!line.isEmpty() && lineWidth + cw > available) {
                layoutLine(line, lineWidth, available, top);
                // Rows stack with no gap between them; each row is as tall as its tallest child
                // including margins.
                top += lineHeight;
                line.clear();
                lineWidth = 0;
                lineHeight = 0;
            }
            line.add(child);
            lineWidth += cw;
            lineHeight = Math.max(lineHeight, ch);
        }
        // The last row is never closed inside the loop, so it is placed here.
        if (!line.isEmpty()) {
            layoutLine(line, lineWidth, available, top);
        }
    }

    private void layoutLine(List<View> line, int lineWidth, int available, int top) {
        // getAbsoluteGravity turns START and END into LEFT and RIGHT for the layout direction, so
        // RTL END compares equal to LEFT.
        int horizontal = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int left = getPaddingLeft();
        if (horizontal == Gravity.CENTER_HORIZONTAL) {
            // Example: available 300 and lineWidth 240 give a left offset of 30. The Math.max
            // clamp keeps an overflowing row at the left padding.
            left += Math.max(0, (available - lineWidth) / 2);
        } else if (horizontal == Gravity.RIGHT) {
            left += Math.max(0, available - lineWidth);
        }
        for (View child : line) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin;
            // Each child is top-aligned within its row; shorter children are not centred
            // vertically.
            child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false makes ViewGroup convert foreign params through generateLayoutParams(p),
        // so the casts in both passes hold.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }
}
