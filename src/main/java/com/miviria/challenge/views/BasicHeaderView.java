/*
 * Inflates a simple header layout and shows the title passed to the constructor. The title is set
 * once here, and nothing else in the view changes it later.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.R;

public class BasicHeaderView extends RelativeLayout
{

    /* Param */

    private Context mContext;
    private String mTitle;

    /* Views */

    private TextView textViewTitle;

    public BasicHeaderView(Context context, AttributeSet aSet, String title)
    {
        super(context, aSet);
        inflate(context, R.layout.view_basic_header, this);
        
        this.mContext = context;
        this.mTitle = title;
        
        // findViews must come first, because initViews writes to the title view that findViews
        // looks up.
        findViews();
        initViews();
    }
    
    private void findViews()
    {
        textViewTitle = (TextView) findViewById(R.id.viewBasicHeader_title);
    }
    
    private void initViews()
    {
        textViewTitle.setText(mTitle);
    }
}
