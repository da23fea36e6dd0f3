/*
 * Shows one dot image that can be marked selected and reports clicks with the position it was
 * given at construction. The constructor inflates the dot layout into this view and forwards image
 * clicks to whatever DotClickListener is set at the time of the click.
 */
package com.miviria.challenge.views.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miviria.challenge.R;

public class DotImageView extends RelativeLayout {
    private static final String TAG = "DotImageView";
    private Context mContext;
    private ImageView imageView;
    private int index = 0;
    private DotClickListener listener = null;

    public DotImageView(Context context, AttributeSet attrs, int index) {
        super(context, attrs);
        mContext = context;
        this.index = index;
        this.inflate(mContext, R.layout.view_dot, this);
        imageView = findViewById(R.id.viewDot_item);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before a listener is set are dropped; the field is read on
                // each click, so a listener set later still takes effect.
                if (listener != null) {
                    listener.onClick(DotImageView.this.index);
                }
            }
        });
    }

    public void setOnClickListener(DotClickListener itemClickListener) {
        listener = itemClickListener;
    }

    public void setSelectStatus(boolean getSelect) {
        imageView.setSelected(getSelect);
    }

    public interface DotClickListener {
        void onClick(int index);
    }
}
