/*
 * Shows one date string in an inflated layout; the text is set once in the constructor, and only
 * its size can change later, through setupTextSize in scaled-pixel units.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.R;

public class RaceDateView extends RelativeLayout {

	private Context mContext;
	private TextView textView;
	
	public RaceDateView(Context context, AttributeSet attrs, String date) {
		super(context, attrs);
		
		mContext = context;
		
        inflate(mContext, R.layout.item_race_date_view, this);
        textView = (TextView)findViewById(R.id.itemRaceDateView_text);
        
        textView.setText(date);
	}
	
	public void setupTextSize(float size) {
		textView.setTextSize(size);
	}
}
