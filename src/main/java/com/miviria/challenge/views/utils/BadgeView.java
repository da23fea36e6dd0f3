package com.miviria.challenge.views.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * A small count label drawn over a corner of another view (a tab button, a menu row). The badge is
 * not put into the layout: it lives in the overlay of the target's parent, so the target keeps its
 * place (a RadioButton stays a direct child of its RadioGroup) and the badge follows the target
 * whenever that is laid out again.
 *
 * Positions are numbered like a numeric keypad over the target: 7 8 9 along the top edge, 4 5 6
 * across the middle, 1 2 3 along the bottom edge. The default is 9, the top right corner, and 8
 * is the middle of the top edge.
 *
 * Callers set the text (setText), the look (setTextSize, setBackgroundResource) and then use
 * show() and hide().
 */
public class BadgeView extends TextView {

    private static final int DEFAULT_POSITION = 9;

    private final View mTarget;
    private int mBadgePosition = DEFAULT_POSITION;
    private final int mEdgeInset;
    private ViewGroup mHost;

    private final View.OnLayoutChangeListener mTargetLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            placeOverTarget();
        }
    };

    public BadgeView(Context context, View target) {
        super(context);
        mTarget = target;
        float density = getResources().getDisplayMetrics().density;
        mEdgeInset = (int) (2 * density + 0.5f);

        int padH = (int) (5 * density + 0.5f);
        int padV = (int) (1 * density + 0.5f);
        setPadding(padH, padV, padH, padV);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setMinWidth((int) (16 * density + 0.5f));
        setSingleLine(true);

        if (mTarget != null) {
            mTarget.addOnLayoutChangeListener(mTargetLayoutListener);
            mTarget.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    attachToHost();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        attachToHost();
    }

    /**
     * 1 to 9 as on a numeric keypad (see the class comment); any other value keeps the default,
     * the top right corner.
     */
    public void setBadgePosition(int position) {
        mBadgePosition = (position >= 1 && position <= 9) ? position : DEFAULT_POSITION;
        placeOverTarget();
    }

    public void show() {
        attachToHost();
        setVisibility(VISIBLE);
        placeOverTarget();
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * The badge is added to the overlay of the target's parent once that parent exists; until
     * then show() and hide() only change its state.
     */
    private void attachToHost() {
        if (mTarget == null) {
            return;
        }
        ViewParent parent = mTarget.getParent();
        if (!(parent instanceof ViewGroup) || parent == mHost) {
            return;
        }
        if (mHost != null) {
            mHost.getOverlay().remove(this);
        }
        mHost = (ViewGroup) parent;
        mHost.getOverlay().add(this);
        placeOverTarget();
    }

    /**
     * Overlay views are not laid out by the parent, so the badge measures and places itself at the
     * chosen spot of the target's bounds.
     */
    private void placeOverTarget() {
        if (mTarget == null || mHost == null) {
            return;
        }
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        int column = (mBadgePosition - 1) % 3;   // 0 left, 1 centre, 2 right
        int row = (mBadgePosition - 1) / 3;      // 0 bottom, 1 middle, 2 top

        int x;
        switch (column) {
            case 0:
                x = mTarget.getLeft() + mEdgeInset;
                break;
            case 1:
                x = mTarget.getLeft() + (mTarget.getWidth() - w) / 2;
                break;
            default:
                x = mTarget.getRight() - w - mEdgeInset;
                break;
        }
        int y;
        switch (row) {
            case 2:
                y = mTarget.getTop() + mEdgeInset;
                break;
            case 1:
                y = mTarget.getTop() + (mTarget.getHeight() - h) / 2;
                break;
            default:
                y = mTarget.getBottom() - h - mEdgeInset;
                break;
        }
        layout(x, y, x + w, y + h);
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A longer count needs a wider badge; the overlay does not re-measure on its own.
        if (mHost != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    placeOverTarget();
                }
            });
        }
    }
}
