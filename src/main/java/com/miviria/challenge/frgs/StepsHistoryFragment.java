/*
 * Shows the user's step count for today and charts the last thirty days: a line chart over every
 * day and a bar chart over the final seven. After the view is built, it posts today's count from
 * MwPref to the main thread, registers a local broadcast receiver, and asks MWMainActivity to read
 * fitness history starting thirty days back. When the PREF_READ_FITNESS_HISTORY_DONE broadcast
 * arrives, the history JSON from the activity is expanded so that days missing between entries
 * become zero. Today's count from MwPref is then appended, and the resulting day-by-day object
 * feeds both charts. The receiver lives from that request until onPause.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.MwTextView;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class StepsHistoryFragment extends MWFragment
{
    private static final String TAG = "StepsHistoryFragment";
    /**
     * Created and registered by initReceiver and dropped by unregisterReceiver. isRegister records
     * whether it is currently registered, so onPause only unregisters a registered receiver.
     */
    private BroadcastReceiver broadcastReceiver = null;
    private View currentView;
    private MwTextView  textViewSteps;
    private BarChart    barChart7;
    private LineChart   lineChart30;
    //----------------------------
    private Context mContext;
    private MwPref   mwPref;
    private boolean isRegister = false;
    //----------------------------
    public static StepsHistoryFragment newInstance()
    {
        StepsHistoryFragment frag = new StepsHistoryFragment();
        return frag;
    } // newInstance()

    @Override
    public int msgId()
    {
        return 598083;
    }

    @Override
    public void msgDispatch(Message msg)
    {

    }

    //----------------------------
    @Override
    public void onResume()
    {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    } //onResume
    //----------------------------
    @Override
    public void onPause()
    {
        super.onPause();
        // With the receiver removed here, a history result that arrives while paused is not drawn.
        unregisterReceiver();
        ((MWMainActivity) getActivity()).removeFrag(this);
    } // onPause()
    //----------------------------
    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);

        mContext  = activity;
        // The host must be MWMainActivity; the preferences held here supply today's step count for
        // the text and for the last chart day.
        mwPref = ((MWMainActivity) activity).getPref();

    } // onAttach()

    //----------------------------
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    //----------------------------
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        final View     v         = inflater.inflate(R.layout.frag_steps_history, container, false);
      return v;
    } // onCreateView()

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;
        findViews(view);
        initViews();
    }

    //----------------------------
    private void findViews(final View v)
    {
        textViewSteps= (MwTextView) v.findViewById(R.id.fragStepsHistory_steps);
        barChart7 = (BarChart) v.findViewById(R.id.fragStepsHistory_steps7);
        lineChart30 = (LineChart) v.findViewById(R.id.fragStepsHistory_steps30);

    } // findViews()

    //----------------------------
    private void initViews()
    {
        updateDailyStep();
    } // initViews()


    ////////////////////////////// PRIVATE METHODS //////////////////////////////
    private void updateDailyStep()
    {
        // Read daily step on UI thread
        Handler handler = new Handler(Looper.getMainLooper());
        // The text is set in a posted task rather than directly. On the main thread it runs after
        // the current callback returns, while readFitness below starts at once.
        handler.post(() ->
        {
            long dailyStep = mwPref.getDailyStep();
            textViewSteps.setText(dailyStep + "");
        });

        // Read fitness history
        readFitness();
    }

    private void readFitness()
    {
        // Seconds since the epoch, thirty days back: 60 × 60 × 24 × 30 = 2,592,000 seconds
        // subtracted from now.
        long startTime = System.currentTimeMillis() / 1000 - 60 * 60 * 24 * 30;

        // The receiver is registered before the request, so a completion broadcast sent soon after
        // cannot be missed.
        initReceiver();
        ((MWMainActivity) mContext).readFitness(startTime, TAG);
    }

    private void initReceiver()
    {
        // Guards against a second registration while one is active; once unregisterReceiver resets
        // the field, a later call registers anew.
        if (broadcastReceiver == null)
        {
            broadcastReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    final String action = intent.getAction();
                    if (action == null)
                    {
                        return;
                    }
                    else if (action.equals("PREF_READ_FITNESS_HISTORY_DONE"))
                    {
                        showStepHistory();
                    }
                }
            };

            isRegister = true;
            LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, new IntentFilter("PREF_READ_FITNESS_HISTORY_DONE"));
        }
    }

    private void unregisterReceiver()
    {
        if (isRegister)
        {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
            isRegister = false;
            broadcastReceiver = null;
        }
    }

    private void showStepHistory()
    {
        // Result of readFitness kept by the activity. When it is null nothing is drawn and only an
        // error is logged.
        JSONObject jsonObjectFitnessHistory = ((MWMainActivity) mContext).getJsonObjectFitnessHistory();
                        if (jsonObjectFitnessHistory != null)
                        {
                            Date      dtPre = null;
                            Date      dt;
                            JSONObject jsonObject = new JSONObject();

                            try
                            {
                                // Keys are taken in the order the history object yields them. For
                                // each one, checkDayDiff fills the gap since the previous day,
                                // then the day itself is written.
                                for (Iterator<String> keys = jsonObjectFitnessHistory.keys(); keys.hasNext(); )
                                {
                                    String key = keys.next();
                                    int    stepCount = jsonObjectFitnessHistory.getInt(key);
                                    // Parsed with the fitness date format, while the output keys
                                    // come from Consts.addDayStr, so the chart labels follow that
                                    // format.
                                    dt = Consts.timeToDate(key, Consts.DATEFORMAT_YMD_FITNESS);

                                    if (dtPre != null)
                                    {
                                        jsonObject = checkDayDiff(jsonObject, dtPre, dt);
                                        jsonObject.put(Consts.addDayStr(dt, 0), stepCount);
                                    }
                                    else
                                    {
                                        jsonObject.put(Consts.addDayStr(dt, 0), stepCount);
                                    }
                                    dtPre = dt;
                                }

                                // Skipped when the history is empty, which leaves an empty object
                                // and empty charts.
                                if (dtPre != null)
                                {
                                    //Get today's step count
                                    dt = Calendar.getInstance().getTime();
                                    // Fills the days between the last history day and today, then
                                    // writes today with the live count from MwPref. If the history
                                    // already ends today the diff is 0, nothing is filled, and the
                                    // put replaces that day's value.
                                    jsonObject = checkDayDiff(jsonObject, dtPre, dt);

                                    long todayStep = mwPref.getDailyStep();
                                    jsonObject.put(Consts.addDayStr(dt, 0), todayStep);
                                }

                                // A JSONException from any getInt or put above skips drawing
                                // entirely, since this call sits inside the try.
                                prepareChartData(jsonObject);

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            Log.e(TAG, "DebugDailyStep getJsonObjectFitnessHistory null");
                        }
    }

    private JSONObject checkDayDiff(JSONObject jsonObject, Date fromDate, Date toDate)
                                    {
                                        // Example: fromDate and toDate three days apart give diff
                                        // 3, so the loop adds days 1 and 2 after fromDate with
                                        // zero steps. Consecutive days (diff 1) or the same day
                                        // (diff 0) add nothing.
                                        long diff = Consts.getDateDiff(fromDate, toDate, TimeUnit.DAYS);
                                        if (diff > 1)
                                        {
                                            //Put zero steps for these days
                                            for (int i = 1; i < diff; i++)
                                            {
                                                try
                                                {
                                                    // A failing put for one day is logged, and the
                                                    // remaining days are still filled.
                                                    jsonObject.put(Consts.addDayStr(fromDate, i), 0);
                                                }
                                                catch (JSONException e)
                                                {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        // The same object that came in, with the gap days added.
                                        return jsonObject;
                                    }

    private void prepareChartData(JSONObject jsonObjectSteps)
    {
        ArrayList<BarEntry> entries7   = new ArrayList<>();
        List<String>        labels7    = new ArrayList<>();
        ArrayList<Entry>    entries30  = new ArrayList<>();
        List<String>        labels30   = new ArrayList<>();

        // PRELAZI KROZ SITE IZ JSONA I DODAJES IH U LISTE DA BI IH DOBILI U USABLE FORMATU
        int j = 0;
        // Index where the bar chart starts: with 10 days it is 3, so indices 3–9 become bars 0–6.
        int first7 = Math.max(0, jsonObjectSteps.length() - 7);
        try
        {
            for (Iterator<String> keys = jsonObjectSteps.keys(); keys.hasNext(); )
            {
                String key  = keys.next();
                labels30.add(key);
                int step    = jsonObjectSteps.getInt(key);

                // Entry takes the value first and then the x index, which matches the position of
                // key in labels30.
                entries30.add(new Entry((float) step, j));

                // Only the last seven positions go to the bar chart, shifted to start at 0. With 31
                // days (30 ago through today) that is positions 24–30, giving seven bars. With
                // fewer than seven days every day is shown.
                if (j >= first7)
                {
                    labels7.add(key);
                    entries7.add(new BarEntry((float) step, j - first7));
                }

                j++;
            }
        }
        catch (JSONException e)
        {
            // If a count cannot be read, the entries gathered so far are still drawn.
            e.printStackTrace();
        }

        drawLineCart(entries30, labels30);
        drawBarChart(entries7, labels7);
    }

    private void drawBarChart(final ArrayList<BarEntry> dataEntries, final List<String> labels)
    {
        final BarDataSet barDataSet = new BarDataSet(dataEntries, "");
        // Half of each slot is spacing between bars.
        barDataSet.setBarSpacePercent(50.0f);
        barDataSet.setColor(mContext.getResources().getColor(R.color.red_challenge));
        // Zero-step days, including those filled in for gaps, show no value label above their bar.
        barDataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) ->
        {
            // Don't show zero values
            if (value == 0)
            {
                return "";
            }
            else
            {
                return String.valueOf((int) (value));
            }
        });

        final List<IBarDataSet>   dataSets  = new ArrayList<>();
        dataSets.add(barDataSet);

        // The labels are the day keys by index, so the x axis shows a date under each bar.
        final BarData data = new BarData(labels, dataSets);

        // The bar chart is display-only: touch, legend, description and right-axis labels are
        // turned off.
        barChart7.setTouchEnabled(false);
        barChart7.getLegend().setEnabled(false);
        barChart7.getAxisRight().setDrawLabels(false);
        barChart7.getAxisRight().setDrawAxisLine(false);
        barChart7.getAxisLeft().setDrawAxisLine(false);
        barChart7.getXAxis().setDrawAxisLine(false);
        barChart7.setDescription("");
        barChart7.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart7.setData(data);
        barChart7.getXAxis().setDrawGridLines(false);
        barChart7.invalidate();
    }

    private void drawLineCart(final ArrayList<Entry> chartEntries, final List<String> labels)
    {
        final LineDataSet lineDataSet = new LineDataSet(chartEntries, "");
        lineDataSet.setLineWidth(4.0f);
        lineDataSet.setCircleRadius(4.0f);
        lineDataSet.setCircleColor(Color.BLACK);
        lineDataSet.setColor(mContext.getResources().getColor(R.color.red_challenge));

        // Customize value decimal showing
        lineDataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) ->
        {
            // Don't show zero values
            if (value == 0)
            {
                return "";
            }
            else
            {
                return String.valueOf((int) (value));
            }
        });

        final List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);

        final LineData data = new LineData(labels, dataSets);

        lineChart30.setTouchEnabled(false);
        lineChart30.getLegend().setEnabled(false);
        lineChart30.getAxisRight().setDrawLabels(false);
        lineChart30.getAxisRight().setDrawAxisLine(false);
        lineChart30.getXAxis().setDrawAxisLine(false);
        lineChart30.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart30.getXAxis().setDrawGridLines(false);
        lineChart30.getAxisLeft().setDrawAxisLine(false);
        // Left-axis labels are shown as whole step counts.
        lineChart30.getAxisLeft().setValueFormatter((value, axis) -> String.valueOf((int) value));
        lineChart30.setDescription("");
        lineChart30.setData(data);
        lineChart30.invalidate();
    }
} // class StepsHistoryFragment
