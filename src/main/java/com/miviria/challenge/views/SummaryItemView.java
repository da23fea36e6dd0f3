/*
 * Builds or recycles one row of a summary list, in the view-holder style of list adapters. The
 * keys of the given map pick the row's mode: a section header, a monthly chart drawn from the
 * SportBestDetail, or a title/value row with an optional unit. In the title/value mode a tap
 * reports a string to the listener. getView returns the root view to hand back to the list.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.SportBestDetail;
import com.miviria.challenge.utils.MwTextView;
import com.miviria.challenge.views.utils.CustomBarChart;
import com.miviria.challenge.views.utils.CustomLineChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SummaryItemView
{
	private static final String TAG = "SummaryItemView";
	private Context mContext;
	private RelativeLayout parentLayout;
	private HashMap<String, String> hashMap = new HashMap<String, String>();
	private ViewHolder viewHolder;
	private SummaryItemListener listener = null;

	private SportBestDetail bestDetail;
	private int chartType = 1;	// 0: Bar Chart, 1: Line Chart
	private static final int CHART_BAR = 0;
	private static final int CHART_LINE = 1;

	public SummaryItemView(Context context, View view, HashMap<String, String> hashMap, SportBestDetail detail)
	{
		mContext = context;
		this.hashMap = hashMap;
		bestDetail = detail;
		// A new row is inflated and its holder stored as the view's tag. A recycled view must have
		// come from this class, because its tag is cast back to ViewHolder.
		if (view == null)
		{
			View mItemView = LayoutInflater.from(mContext).inflate(R.layout.item_summary_view, null);
			viewHolder = new ViewHolder();
			parentLayout = (RelativeLayout) mItemView;
			findViews();

			mItemView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) view.getTag();
			parentLayout = (RelativeLayout) view;
		}

		initViews();
	}

	public void setSummaryItemListener(SummaryItemListener listener)
	{
		this.listener = listener;
	}

	private void findViews()
	{
		viewHolder.layoutHeader = (RelativeLayout) parentLayout.findViewById(R.id.itemSummaryView_header);
		viewHolder.textViewHeader = (TextView) parentLayout.findViewById(R.id.itemSummaryView_headerText);
		viewHolder.layoutContent = (LinearLayout) parentLayout.findViewById(R.id.itemSummaryView_content);
		viewHolder.textViewTitle = (TextView) parentLayout.findViewById(R.id.itemSummaryView_title);
		viewHolder.textViewValue = (MwTextView) parentLayout.findViewById(R.id.itemSummaryView_value);
		viewHolder.textViewUnit = (TextView) parentLayout.findViewById(R.id.itemSummaryView_unit);
		viewHolder.customBarChart = (CustomBarChart) parentLayout.findViewById(R.id.itemSummaryView_customBarChart);
		viewHolder.customLineChart = (CustomLineChart) parentLayout.findViewById(R.id.itemSummaryView_customLineChart);
	}

	private void initViews()
	{
		// If the map is null, nothing is reset and the row keeps whatever a previous bind left on
		// it.
		if (hashMap != null)
		{
			// Every section is reset first because a recycled row may still show another mode's
			// views; each branch below then hides what it does not use.
			viewHolder.layoutHeader.setVisibility(View.VISIBLE);
			viewHolder.layoutContent.setVisibility(View.VISIBLE);
			viewHolder.customBarChart.setVisibility(View.GONE);
			viewHolder.customLineChart.setVisibility(View.GONE);

			// HEADER takes precedence over CHART when both keys are present; the title/value row
			// is used only when neither key is present.
			if (hashMap.containsKey("HEADER"))
			{
				viewHolder.layoutContent.setVisibility(View.GONE);
				String strHeader = hashMap.get("HEADER");
				viewHolder.textViewHeader.setText(strHeader);
			}
			else if (hashMap.containsKey("CHART"))
			{
				viewHolder.layoutHeader.setVisibility(View.GONE);
				viewHolder.layoutContent.setVisibility(View.GONE);
				// Chart mode needs bestDetail to be non-null; with no monthly data both charts
				// stay hidden.
				parseMonthlyData();
			}
			else
			{
				viewHolder.layoutHeader.setVisibility(View.GONE);
				String strTitle = hashMap.get("TITLE");
				viewHolder.textViewTitle.setText(strTitle);
				String strValue = hashMap.get("VALUE");
				viewHolder.textViewValue.setText(strValue);

				if (hashMap.containsKey("UNIT"))
				{
					String strUnit = hashMap.get("UNIT");
					viewHolder.textViewUnit.setText(strUnit);
					viewHolder.textViewUnit.setVisibility(View.VISIBLE);
				}
				else
				{
					viewHolder.textViewUnit.setVisibility(View.GONE);
				}

				viewHolder.layoutContent.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v)
					{
						// TYPE and RECORD_ID are checked separately, so a map holding both calls
						// the listener twice, TYPE first. The listener field is read at click
						// time, so a listener set after construction is still used.
						if (hashMap.containsKey("TYPE"))
						{
							String string = hashMap.get("TYPE");
							if (listener != null)
							{
								listener.onClick(string);
							}
						}
						if (hashMap.containsKey("RECORD_ID"))
						{
							String string = hashMap.get("RECORD_ID");
							if (listener != null)
							{
								listener.onClick(string);
							}
						}
					}
				});
			}
		}
	}

	private void parseMonthlyData()
	{
		ArrayList<SportBestDetail.Monthly> monthlies = bestDetail.getMonthlies();
		if (monthlies != null && monthlies.size() > 0)
		{
			int size = monthlies.size();
			// chartType is initialized to CHART_LINE, so the line branch runs; both branches build
			// the same points.
			if (chartType == CHART_BAR)
			{
				ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
				List<String> xValues = new ArrayList<String>();
				int dataType = 0;
				SportBestDetail.Monthly monthly;

				for (int index = 0; index < size; index++)
				{
					// Months are read from the end of the list backwards: with three months, x
					// index 0 takes monthlies[2] and index 2 takes monthlies[0]. A distance of -1
					// makes that point use its time instead and sets dataType to 1 for the whole
					// chart, even if other points carry distances.
					monthly = monthlies.get(size - index - 1);
					if (monthly.getDist() != -1)
					{
						barEntries.add(new BarEntry((float) monthly.getDist(), index));
					}
					else
					{
						barEntries.add(new BarEntry((float) monthly.getTime(), index));
						dataType = 1;
					}
					xValues.add(String.valueOf(monthly.getMonth()));
				}

				viewHolder.customBarChart.setupChart(barEntries, xValues, dataType);
				viewHolder.customBarChart.setVisibility(View.VISIBLE);
			}
			else
			{
				ArrayList<Entry> yVals = new ArrayList<Entry>();
				List<String> xValues = new ArrayList<String>();
				int dataType = 0;
				SportBestDetail.Monthly monthly;

				for (int index = 0; index < size; index++)
				{
					monthly = monthlies.get(size - index - 1);
					if (monthly.getDist() != -1)
					{
						yVals.add(new Entry((float) monthly.getDist(), index));
					}
					else
					{
						yVals.add(new Entry((float) monthly.getTime(), index));
						dataType = 1;
					}
					xValues.add(String.valueOf(monthly.getMonth()));
				}

				viewHolder.customLineChart.setupChart(yVals, xValues, dataType);
				viewHolder.customLineChart.setVisibility(View.VISIBLE);
			}
		}
	}

	public View getView()
	{
		return parentLayout;
	}

	/**
	 * Keeps the row's child views so a recycled row can skip the findViewById lookups.
	 */
	class ViewHolder
	{
		RelativeLayout layoutHeader;
		TextView textViewHeader;
		LinearLayout layoutContent;
		TextView textViewTitle;
		MwTextView textViewValue;
		TextView textViewUnit;
		CustomBarChart customBarChart;
		CustomLineChart customLineChart;
	}

	public interface SummaryItemListener
	{
		public void onClick(String id);
	}
}
