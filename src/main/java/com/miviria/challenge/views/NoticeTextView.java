package com.miviria.challenge.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.challenge.R;

/**
 * One line of a cart notice: the text after a bullet, in the accent colour, wrapping as needed.
 * A null text shows an empty line.
 */
public class NoticeTextView extends TextView {

    public NoticeTextView(Context context, AttributeSet attrs, String notice) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int padV = (int) (2 * density + 0.5f);
        setPadding(0, padV, 0, padV);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTextColor(getResources().getColor(R.color.red_challenge));
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setText(notice == null ? "" : "\u2022 " + notice);
    }
}
