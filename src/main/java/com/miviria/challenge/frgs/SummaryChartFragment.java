/*
 * Loads one user's records for one month and shows them as a distance bar chart, a pace line
 * chart, a block of summary figures and a row-per-record table. newInstance stores month, year and
 * user in both fields and arguments, and onViewCreated reads them back, finds the views and starts
 * a TrLoadMonthRecordsTask. When the task calls back, prepareSummaryChart keeps only workout types
 * 0 to 6 and fills the summary text. It then reverses that list and passes it to the two chart
 * drawers and the table builder. All three use the same list order, so chart index, chart label
 * and table row line up.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.RecordSummaryData;
import com.miviria.challenge.datas.RecordSummaryNew;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TrLoadMonthRecordsTask;
import com.miviria.challenge.utils.consts.Consts;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Shows one month of one user's records as two charts, a summary block and a table. month, year
 * and userId are set by newInstance and kept in the arguments, so a recreated instance reads
 * them back in onViewCreated.
 */
public class SummaryChartFragment extends MWFragment {

    /**
     * Set in onAttach and used later for colors and for inflating table rows, so drawing must
     * happen after attach.
     */
    private Context context;
    private TextView avgDistance, avgTime, avgPace, totalDistance, longestDistance, fastestPace, title;
    private LineChart paceChart;
    private BarChart distanceChart;
    private LinearLayout recordTable;
    private ProgressBar bar;

    /**
     * Filled by newInstance or read back from the arguments in onViewCreated; they choose which
     * month is loaded and how the title reads.
     */
    int month, year;
    long userId;
    String userName;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_summary_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Each default is the field's current value, so a missing key keeps whatever
            // newInstance set instead of resetting it to zero.
            month = args.getInt("month", month);
            year = args.getInt("year", year);
            userId = args.getLong("userId", userId);
            userName = args.getString("userName", userName);
        }
        bar = (ProgressBar) view.findViewById(R.id.summaryChartFrag_bar);

        //find views
        avgDistance = (TextView) view.findViewById(R.id.summaryChartFrag_avgDistance);
        avgTime = (TextView) view.findViewById(R.id.summaryChartFrag_avgTime);
        avgPace = (TextView) view.findViewById(R.id.summaryChartFrag_avgPace);
        totalDistance = (TextView) view.findViewById(R.id.summaryChartFrag_totalDistance);
        longestDistance = (TextView) view.findViewById(R.id.summaryChartFrag_longestDistance);
        fastestPace = (TextView) view.findViewById(R.id.summaryChartFrag_fastestPace);
        title  = (TextView) view.findViewById(R.id.summaryChartFrag_title);
        distanceChart = (BarChart) view.findViewById(R.id.summaryChartFrag_distanceChart);
        paceChart = (LineChart) view.findViewById(R.id.summaryChartFrag_paceChart);
        recordTable = (LinearLayout) view.findViewById(R.id.summaryChartFrag_recordTable);

        // The format string gets the year first, then the month.
        title.setText(String.format(getString(R.string.year_and_month), year, month));

        // An empty no-data text keeps both charts blank, with no placeholder message, while the
        // records load.
        distanceChart.setNoDataText("");
        distanceChart.invalidate();
        paceChart.setNoDataText("");
        paceChart.invalidate();

        //load records
        TrLoadMonthRecordsTask task = new TrLoadMonthRecordsTask(context, null, String.valueOf(userId), year, month, bar);
        // The summary passed to the callback is ignored; every figure shown is recomputed from the
        // record list in prepareSummaryChart.
        task.setTaskCallback(new TrLoadMonthRecordsTask.TaskCallback() {
            @Override
            public void onLoadRecordFinish(ArrayList<TrainingRecord> list, RecordSummaryNew summary) {
                prepareSummaryChart(list);
            }
        });
        task.execute();
    }

    public SummaryChartFragment() {
        super();
    }

    /**
     * Copies the summary's month, year and person into fields and also into the arguments, so a
     * recreated fragment, whose fields start at defaults, still loads the same month.
     */
    public static SummaryChartFragment newInstance(RecordSummaryData data) {
        final SummaryChartFragment frag = new SummaryChartFragment();
        frag.month = data.month;
        frag.year = data.year;
        frag.userId = data._personal_id;
        frag.userName = data._personal_name;
        Bundle args = new Bundle();
        args.putInt("month", frag.month);
        args.putInt("year", frag.year);
        args.putLong("userId", frag.userId);
        args.putString("userName", frag.userName);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Draws one bar per record with the height set to its kilometres. The bar's x index i matches
     * label i, which is the record's day of month, so two records on the same day give two bars
     * with the same label.
     */
    private void drawDistanceChart(ArrayList<TrainingRecord> records) {

        ArrayList<BarEntry> entries = new ArrayList<>();
        int size = records.size();
        for(int i=0; i<size; i++) {
            entries.add(new BarEntry((float) records.get(i)._distance_km, i));
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setDrawValues(false);
        // 50 percent of each slot is left as space between the bars.
        dataSet.setBarSpacePercent(50f);
        dataSet.setColor(context.getResources().getColor(R.color.red_challenge));
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return String.valueOf((int)value);
            }
        });

        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        // The day comes from the UTC millisecond timestamp through Calendar's default time zone,
        // so it follows the device's zone. For example, a record late on the 3rd in UTC can be
        // labelled 4 in a zone ahead of UTC.
        Calendar cal = Calendar.getInstance();
        List<String> labels = new ArrayList<>();
        for(int i=0; i<size; i++) {
            cal.setTimeInMillis(records.get(i)._date_time_utc);
            labels.add(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        }

        BarData data = new BarData(labels, dataSets);


        // Touch, legend, right-axis labels and axis lines are turned off, so the chart is a static
        // picture of the bars.
        distanceChart.setTouchEnabled(false);
        distanceChart.getLegend().setEnabled(false);
        distanceChart.getAxisRight().setDrawLabels(false);
        distanceChart.getAxisRight().setDrawAxisLine(false);
        distanceChart.getAxisLeft().setDrawAxisLine(false);
        distanceChart.getXAxis().setDrawAxisLine(false);
        distanceChart.setDescription("");
        distanceChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        distanceChart.setData(data);
        distanceChart.getXAxis().setDrawGridLines(false);
        distanceChart.invalidate();
    }

    /**
     * Draws one point per record at seconds per kilometre, found as time interval divided by
     * distance. The value is truncated to whole seconds, so 1500 s over 4.8 km gives 312.5 and is
     * plotted as 312.
     */
    private void drawPaceChart(ArrayList<TrainingRecord> records) {

        ArrayList<Entry> entries = new ArrayList<>();
        int size = records.size();
        for(int i=0; i<size; i++) {
            entries.add(new Entry((long) (records.get(i)._time_interval / records.get(i)._distance_km), i));
        }

        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setLineWidth(4f);
        dataSet.setCircleRadius(6f);
        dataSet.setCircleColor(Color.BLACK);
        dataSet.setColor(context.getResources().getColor(R.color.red_challenge));
        dataSet.setDrawValues(false);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return String.valueOf((int)value);
            }
        });

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        Calendar cal = Calendar.getInstance();
        List<String> labels = new ArrayList<>();
        for(int i=0; i<size; i++) {
            cal.setTimeInMillis(records.get(i)._date_time_utc);
            labels.add(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        }

        LineData data = new LineData(labels, dataSets);



        paceChart.setTouchEnabled(false);
        paceChart.getLegend().setEnabled(false);
        paceChart.getAxisRight().setDrawLabels(false);
        paceChart.getAxisRight().setDrawAxisLine(false);
        paceChart.getAxisLeft().setDrawAxisLine(false);
        paceChart.getXAxis().setDrawAxisLine(false);

        paceChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        paceChart.getXAxis().setDrawGridLines(false);
        // Turns the left-axis value in seconds per km into mm:ss. For example, 330 gives v = 5.5
        // and is shown as "05:30". Any value of 3600 or more is capped as "60:00+".
        paceChart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                float v = value / 60f;
                if(v >= 60f)
                    return "60:00+";
                return String.format("%02d:%02d", (int) (v % 60), (int)(value % 60));
            }
        });
        paceChart.setDescription("");
        paceChart.setData(data);
        paceChart.invalidate();
    }

    /**
     * Adds one inflated row per record to recordTable, in list order. Rows are only appended, so
     * calling this again would add to the earlier rows rather than replace them.
     */
    private void drawTable(ArrayList<TrainingRecord> records) {
        Calendar cal = Calendar.getInstance();
        for(int i=0; i<records.size(); i++) {
            LinearLayout table = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.subitem_summary_chart_table, null);
            TextView date = (TextView) table.findViewById(R.id.summaryChartTableSubItem_date);
            TextView time = (TextView) table.findViewById(R.id.summaryChartTableSubItem_time);
            TextView distance = (TextView) table.findViewById(R.id.summaryChartTableSubItem_distance);
            TextView pace = (TextView) table.findViewById(R.id.summaryChartTableSubItem_pace);
            ImageView status = (ImageView) table.findViewById(R.id.summaryChartTableSubItem_status);

            cal.setTimeInMillis(records.get(i)._date_time_utc);
            date.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
            // The time column formats the raw time interval through Consts.strTime.
            time.setText(Consts.strTime(records.get(i)._time_interval));

            //set distance depends on sport type
            double dist = 0;
            // The distance field to read depends on the workout type: bike and swim types read
            // their own distance fields, and the other listed types read _distance_km.
            switch (records.get(i)._workout_type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    dist = records.get(i)._distance_km;
                    break;
                case 7:
                case 11:
                    dist = records.get(i)._dist_bike;
                    break;
                case 8:
                    dist = records.get(i)._dist_swim;
                    break;
                case 12:
                case 20:
                    dist = records.get(i)._distance_km;
                    break;
            }

            distance.setText(String.format("%.2f", dist));

            // Pace is seconds per km, truncated to a long. For example, 1500 s over 5.00 km gives
            // 300, shown as "05:00". A pace of 60 minutes or more is shown as "60:00+".
            long pac = (long)((double)records.get(i)._time_interval / dist);

            if (pac / 60 >= 60)
                pace.setText("60:00+");
            else
                pace.setText(String.format("%02d:%02d", (int)(pac / 60 % 60), (int)(pac % 60)));

            // Statuses 1 to 5 pick the matching icon. Any other value hides the icon with GONE, so
            // it takes no space in the row.
            switch (records.get(i)._status) {
                case 1:
                    status.setImageResource(R.drawable._ic_edit_sport_status_1_on);
                    break;
                case 2:
                    status.setImageResource(R.drawable._ic_edit_sport_status_2_on);
                    break;
                case 3:
                    status.setImageResource(R.drawable._ic_edit_sport_status_3_on);
                    break;
                case 4:
                    status.setImageResource(R.drawable._ic_edit_sport_status_4_on);
                    break;
                case 5:
                    status.setImageResource(R.drawable._ic_edit_sport_status_5_on);
                    break;
                default:
                    status.setVisibility(View.GONE);
                    break;
            }

            recordTable.addView(table);

        }
    }

    /**
     * Does nothing if the list is null or no record has workout type 0 to 6. In that case the
     * summary text, charts and table keep their initial state.
     */
    private void prepareSummaryChart(ArrayList<TrainingRecord> list) {
        if(list !=null) {
            //filter records
            ArrayList<TrainingRecord> chartRecords = new ArrayList<>();
            for(int i=0; i<list.size(); i++) {
                if(list.get(i)._workout_type == 0
                        || list.get(i)._workout_type == 2
                        || list.get(i)._workout_type == 1
                        || list.get(i)._workout_type == 5
                        || list.get(i)._workout_type == 4
                        || list.get(i)._workout_type == 3
                        || list.get(i)._workout_type == 6) {
                    chartRecords.add(list.get(i));
                }
            }

            if (chartRecords.size() > 0) {
                // longestPace holds the fastest, that is the lowest, seconds-per-km value. It
                // starts at Long.MAX_VALUE so that the first record always replaces it.
                long averageTime = 0, longestPace = Long.MAX_VALUE;
                float totalDist = 0;
                double longestDist = 0;

                // Worked example with 5 km in 1500 s and 10 km in 3600 s. totalDist is 15 and the
                // summed time is 5100. The results are avg distance 7.50, total 15.0, longest
                // 10.00, avg time strTime(2550), avg pace 5100/15 = 340 shown as "05:40", and
                // fastest pace min(300, 360) = 300 shown as "05:00".
                for (int i = 0; i < chartRecords.size(); i++) {
                    //set avg. distance
                    totalDist += chartRecords.get(i)._distance_km;

                    //set avg. time
                    averageTime += chartRecords.get(i)._time_interval;

                    //set longest distance
                    if (chartRecords.get(i)._distance_km > longestDist)
                        longestDist = chartRecords.get(i)._distance_km;

                    //set fastest pace
                    if (chartRecords.get(i)._time_interval / chartRecords.get(i)._distance_km < longestPace) {
                        longestPace = (long) (chartRecords.get(i)._time_interval / chartRecords.get(i)._distance_km);
                    }
                }

                //set avg. distance
                this.avgDistance.setText(String.format("%.2f", totalDist / chartRecords.size()));
                //set total distance
                totalDistance.setText(String.format("%.1f", totalDist));
                //set longest distance
                longestDistance.setText(String.format("%.2f", longestDist));
                //set avg. time
                avgTime.setText(Consts.strTime((long) (averageTime / chartRecords.size())));
                //set avg. pace
                avgPace.setText(String.format("%02d:%02d", (int) ((long) (averageTime / totalDist) / 60 % 60), (int) ((long) (averageTime / totalDist) % 60)));
                //set fastest pace
                fastestPace.setText(String.format("%02d:%02d", (int) (longestPace / 60 % 60), (int) (longestPace % 60)));

                // Reversing once here gives both charts and the table the same order, which keeps
                // chart index, label and table row in step.
                Collections.reverse(chartRecords);
                drawDistanceChart(chartRecords);
                drawPaceChart(chartRecords);
                drawTable(chartRecords);
            }
        }
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
