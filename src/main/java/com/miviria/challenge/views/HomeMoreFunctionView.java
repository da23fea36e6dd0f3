package com.miviria.challenge.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.challenge.R;

/**
 * The "more" menu on another user's home page: block (or unblock, when the user is blocked
 * already) and report. A tap goes to the ViewClickListener; blockUser gets the new state asked
 * for, true to block and false to unblock.
 */
public class HomeMoreFunctionView extends LinearLayout {

    public interface ViewClickListener {
        void blockUser(boolean block);

        void reportUser();
    }

    private final boolean mIsBlocked;
    private ViewClickListener mListener;

    public HomeMoreFunctionView(Context context, AttributeSet attrs, boolean is_blocked) {
        super(context, attrs);
        mIsBlocked = is_blocked;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        inflate(getContext(), R.layout.view_home_more_function, this);

        TextView block = (TextView) findViewById(R.id.homeMoreFunction_block);
        TextView report = (TextView) findViewById(R.id.homeMoreFunction_report);
        block.setText(mIsBlocked ? R.string.unblock_user : R.string.block_user);
        block.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.blockUser(!mIsBlocked);
                }
            }
        });
        report.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.reportUser();
                }
            }
        });
    }

    public void setOnViewClickListener(ViewClickListener listener) {
        mListener = listener;
    }
}
