package com.miviria.challenge.views.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that reports taps on its compound drawables (for example a clear icon on the right
 * of a search field). A tap that ends on a drawable goes to the DrawableClickListener and is not
 * passed on as a text tap; all other touches behave as in a plain EditText.
 */
public class CustomEditText extends EditText {

    public interface DrawableClickListener {

        enum DrawablePosition {
            TOP, BOTTOM, LEFT, RIGHT
        }

        void onClick(DrawablePosition target);
    }

    private DrawableClickListener mClickListener;
    /**
     * Extra touch margin around a drawable, so small icons are easy to hit.
     */
    private final int mFuzz;

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFuzz = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            DrawableClickListener.DrawablePosition hit = hitDrawable((int) event.getX(), (int) event.getY());
            if (hit != null) {
                // The touch sequence is closed as cancelled so no text selection or cursor move
                // follows the icon tap.
                event.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(event);
                event.setAction(MotionEvent.ACTION_UP);
                mClickListener.onClick(hit);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Right and left are checked before top and bottom; null when no drawable was hit.
     */
    private DrawableClickListener.DrawablePosition hitDrawable(int x, int y) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable[] relative = getCompoundDrawablesRelative();
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        Drawable left = drawables[0] != null ? drawables[0] : (rtl ? relative[2] : relative[0]);
        Drawable top = drawables[1];
        Drawable right = drawables[2] != null ? drawables[2] : (rtl ? relative[0] : relative[2]);
        Drawable bottom = drawables[3];

        int width = getWidth();
        int height = getHeight();

        if (right != null) {
            int start = width - getPaddingRight() - right.getBounds().width() - mFuzz;
            if (x >= start && x <= width) {
                return DrawableClickListener.DrawablePosition.RIGHT;
            }
        }
        if (left != null) {
            int end = getPaddingLeft() + left.getBounds().width() + mFuzz;
            if (x >= 0 && x <= end) {
                return DrawableClickListener.DrawablePosition.LEFT;
            }
        }
        if (top != null) {
            int end = getPaddingTop() + top.getBounds().height() + mFuzz;
            if (y >= 0 && y <= end) {
                return DrawableClickListener.DrawablePosition.TOP;
            }
        }
        if (bottom != null) {
            int start = height - getPaddingBottom() - bottom.getBounds().height() - mFuzz;
            if (y >= start && y <= height) {
                return DrawableClickListener.DrawablePosition.BOTTOM;
            }
        }
        return null;
    }
}
