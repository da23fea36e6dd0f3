/*
 * Custom layout that inflates the add-new-group item into itself and fills in its subtitle from
 * the NewClubView XML attributes. Both constructors run the same init, so the subtitle is read
 * once during construction.
 */
package com.miviria.challenge.views.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.challenge.R;
import com.miviria.challenge.utils.MwTextView;

public class NewClubView extends RelativeLayout {
    MwTextView textViewSubTitle;
    LinearLayout layoutItem;

    public NewClubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public NewClubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.view_add_new_group, this);
        layoutItem = (LinearLayout) findViewById(R.id.viewAddNewGroup_item);
        textViewSubTitle = (MwTextView) findViewById(R.id.viewAddNewGroup_subtitle);
        setSubTitle(context, attrs);
    }

    private void setSubTitle(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NewClubView);
        // first attribute of the NewClubView styleable holds the subtitle
        String subTitle = typedArray.getString(0);
        // A missing or empty subtitle attribute leaves the text that the layout already defines.
        if (!TextUtils.isEmpty(subTitle)) {
            textViewSubTitle.setText(subTitle);
        }
        // The typed array is recycled only after the string has been read, because reads are not
        // valid after recycling.
        typedArray.recycle();
    }
}
