/*
 * The constructor inflates view_group_more_function into this view as a white vertical list and
 * wires each of the five entries to one ViewClickListener method. The listener is read at tap
 * time, so it can be set or replaced through setOnViewClickListener after construction. Until a
 * listener is set, taps are ignored.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.miviria.challenge.R;

/**
 * The "more" menu of a club page: members, invite friends, notification settings, club settings
 * and leaving the club. Each entry goes to its ViewClickListener method; the club page decides
 * what each one opens.
 */
public class GroupMoreFunctionView extends LinearLayout {

    /**
     * Each method is called from an entry's click handler and takes no arguments, so any club
     * context has to come from the implementer itself.
     */
    public interface ViewClickListener {
        void member();

        void invite();

        void notifySetup();

        void setup();

        void leaveClub();
    }

    private ViewClickListener mListener;

    public GroupMoreFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Inflating with this view as the root attaches the layout's children under this
        // LinearLayout, which is what lets the findViewById calls below find the entries.
        inflate(getContext(), R.layout.view_group_more_function, this);

        findViewById(R.id.groupMoreFunction_member).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.member();
            }
        });
        findViewById(R.id.groupMoreFunction_invite).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.invite();
            }
        });
        findViewById(R.id.groupMoreFunction_notify).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.notifySetup();
            }
        });
        findViewById(R.id.groupMoreFunction_setup).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.setup();
            }
        });
        findViewById(R.id.groupMoreFunction_leave).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.leaveClub();
            }
        });
    }

    /**
     * Passing null turns every entry into a no-op.
     */
    public void setOnViewClickListener(ViewClickListener listener) {
        mListener = listener;
    }
}
