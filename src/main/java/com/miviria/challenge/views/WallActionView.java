/*
 * Inflates view_wall_action into itself as a white horizontal bar and reports taps on its
 * new-share button through one listener slot.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.miviria.challenge.R;

/**
 * The bar above the list of shared posts; its button starts a new share (ACTION_NEW_SHARE goes to
 * the WallActionListener).
 */
public class WallActionView extends LinearLayout {

    public enum WallAction {
        ACTION_NEW_SHARE
    }

    public interface WallActionListener {
        void onClickAction(WallAction action);
    }

    /**
     * Null until setActionListener is called; taps made meanwhile are dropped.
     */
    private WallActionListener mListener;

    public WallActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // Inflating with this view as root adds the button as a child, so the findViewById below
        // must run after it.
        inflate(getContext(), R.layout.view_wall_action, this);
        findViewById(R.id.wallAction_newShare).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickAction(WallAction.ACTION_NEW_SHARE);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; null stops reporting.
     */
    public void setActionListener(WallActionListener listener) {
        mListener = listener;
    }
}
