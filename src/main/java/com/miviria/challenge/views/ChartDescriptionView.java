/*
 * Inflates view_chart_description into this RelativeLayout and shows the description passed to the
 * constructor in its text view, set once at construction.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.R;

public class ChartDescriptionView extends RelativeLayout {

	private Context mContext;
	private String description;
	private TextView textViewDescription;

	public ChartDescriptionView(Context context, AttributeSet attrs, String description) {
		super(context, attrs);
		// The layout is attached to this view, so findViews can locate the text view only after
		// this call.
		inflate(context, R.layout.view_chart_description, this);

		mContext = context;
		this.description = description;

		findViews();
		initViews();
	}

	private void findViews() {
		textViewDescription = (TextView) findViewById(R.id.viewChartDescription_content);
	}

	private void initViews() {
		textViewDescription.setText(description);
	}
}
