/*
 * Shows a user's stamina level, VO2max, threshold values, training status, estimated race times
 * and two charts, all filled from two background tasks. The host activity must be an
 * MWMainActivity, because onAttach reads the preferences and user profile through it. initViews
 * starts both tasks; each callback drops a null result, and otherwise posts a Runnable to the main
 * looper that parses the JSON and fills the views. The summary callback also draws the stamina
 * chart, and the training-load callback draws the bar and line chart. Each successful chart draw
 * makes gomoreEntryLayout visible, so either task finishing is enough to show it.
 */
package com.miviria.challenge.frgs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.GetGomoreSummaryTask;
import com.miviria.challenge.frgs.utils.GetGomoreTrainingLoadTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GomoreSummaryFragment extends MWFragment {
    private static final String TAG = "GomoreSummaryFragment";
    private Context mContext;
    private MwPref _pref;
    /**
     * Read once in onAttach and may stay null; only the VO2max info click reads it, to pick the
     * image by gender.
     */
    private UserProfile userProfile = null;

    /**
     * Not hidden here; both chart Runnables set it to VISIBLE after a successful draw, and the
     * second one to finish sets it again.
     */
    private LinearLayout gomoreEntryLayout;

    private CombinedChart combinedChartStamina;
    private CombinedChart combinedChartTrainingLoad;

    private TextView lthrValue;
    private TextView ltspValue;
    private TextView staminaLevelValue;
    private TextView vo2maxValue;
    private TextView trainingStatusValue;
    private TextView estTime10km;
    private TextView estTime10kmValue;
    private TextView estTime21km;
    private TextView estTime21kmValue;
    private TextView estTime42km;
    private TextView estTime42kmValue;

    /**
     * Hidden in initViews and shown again only after refreshSummary has written the VO2max value.
     * It therefore stays hidden when the summary fails or its JSON breaks before that point.
     */
    private ImageView imageViewVo2maxInfo;

    //歷史資料秀10筆
    private static final int RECENTLY_DAYS = 10;

    /**
     * Casting to MWMainActivity throws ClassCastException under any other host. mContext must be
     * set here before initViews, because the tasks, string lookups and colour lookups all use it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        _pref = ((MWMainActivity) mContext).getPref();
        userProfile = _pref.getUserProfile();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_gomore_summay, container, false);
        return view;
    }

    /**
     * findViews must run before initViews: initViews sets listeners and starts the tasks, and the
     * task callbacks write into the fields that findViews fills.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // set Show MW Frag
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // set Hide MW Frag
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    private void findViews(View v){
        gomoreEntryLayout = v.findViewById(R.id.fragGomoreSummary_trainingLoad);
        combinedChartStamina = v.findViewById(R.id.fragGomoreSummary_combinedChartStamina);
        combinedChartTrainingLoad = v.findViewById(R.id.fragGomoreSummary_combinedChartTrainingLoad);
        lthrValue = v.findViewById(R.id.fragGomoreSummary_lthrValue);
        ltspValue = v.findViewById(R.id.fragGomoreSummary_ltspValue);
        staminaLevelValue = v.findViewById(R.id.fragGomoreSummary_staminaLevelValue);
        vo2maxValue = v.findViewById(R.id.fragGomoreSummary_vo2maxValue);
        trainingStatusValue = v.findViewById(R.id.fragGomoreSummary_trainingStatusValue);
        estTime10km = v.findViewById(R.id.fragGomoreSummary_estTime10km);
        estTime10kmValue = v.findViewById(R.id.fragGomoreSummary_estTime10kmValue);
        estTime21km = v.findViewById(R.id.fragGomoreSummary_estTime21km);
        estTime21kmValue = v.findViewById(R.id.fragGomoreSummary_estTime21kmValue);
        estTime42km = v.findViewById(R.id.fragGomoreSummary_estTime42km);
        estTime42kmValue = v.findViewById(R.id.fragGomoreSummary_estTime42kmValue);
        imageViewVo2maxInfo = v.findViewById(R.id.fragGomoreSummary_vo2maxTip);
    }

    /**
     * Sets up the static labels and then starts both network tasks. Their callbacks may finish in
     * either order.
     */
    private void initViews(){
        imageViewVo2maxInfo.setVisibility(View.GONE);
        imageViewVo2maxInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The male image is the default and is also used when userProfile is null.
                int vo2MaxId = R.drawable.ic_vo2max_m;
                
                // gender 1 is female
                if ((userProfile != null && userProfile.gender == 1)) {
                    vo2MaxId = R.drawable.ic_vo2max_f;
                }
                showLevelDialog(vo2MaxId);
            }
        });

        // est_running_time is used as a format string with a single placeholder for the distance
        // label. For example, a pattern like "%s time" becomes "10KM time".
        estTime10km.setText(String.format(getString(R.string.est_running_time), "10KM"));
        estTime21km.setText(String.format(getString(R.string.est_running_time), "21KM"));
        estTime42km.setText(String.format(getString(R.string.est_running_time), "42KM"));

        getGomoreTrainingLoad();
        getGomoreSummary();
    }

    /**
     * Uses the activity's fragment manager rather than this fragment's child manager, so the
     * dialog belongs to the activity. The resource id is handed to the dialog before show().
     */
    private void showLevelDialog(int res){
        FragmentTransaction transaction = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentImageView dialog = new DialogFragmentImageView();
        dialog.setupContentResource(mContext, res);
        dialog.show(transaction, "DialogFragmentImageView");
    }

    /**
     * On a null result nothing is updated, and the summary views keep whatever the layout gives
     * them.
     */
    private void getGomoreSummary(){
        GetGomoreSummaryTask task = new GetGomoreSummaryTask(mContext);
        task.setTaskCallback(new GetGomoreSummaryTask.TaskCallback() {
            @Override
            public void onFinish(JSONObject result) {
                if (result == null) {
                    return;
                }
                refreshSummary(result);
            }
        });
        task.execute();
    }

    /**
     * Parsing and view updates happen inside a Runnable posted to the main looper, so the views
     * are touched on the UI thread whichever thread the callback runs on. Only the first object of
     * the "data" array is read, and for each summary_* array only element 0 is shown as the
     * current value.
     */
    private void refreshSummary(JSONObject response){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = response.getJSONArray("data").getJSONObject(0);

                    // Stamina
                    JSONArray staminas = data.getJSONArray("summary_stamina_level");

                    // The stamina level falls into one of four bands: up to 30 is beginners, 31–50
                    // sports fan, 51–70 advanced athlete and above 70 elite athlete. For example,
                    // a level of 55 passes the >30 and >50 checks but fails >70, so it gets the
                    // advanced-athlete text.
                    int level = staminas.getInt(0);
                    String level_description = mContext.getString(R.string.stamina_correspond_beginners);
                    if (level > 30) {
                        level_description = mContext.getString(R.string.stamina_correspond_sports_fan);
                        if (level > 50) {
                            level_description = mContext.getString(R.string.stamina_correspond_advanced_athlete);
                            if (level > 70) {
                                level_description = mContext.getString(R.string.stamina_correspond_elite_athlete);
                            }
                        }
                    }

                    // The same element is read again as a string, so the number appears exactly as
                    // sent. The coloured number is appended first and the black description after
                    // it.
                    String level_str = staminas.getString(0);
                    Consts.appendColoredText(staminaLevelValue, level_str, ContextCompat.getColor(mContext, R.color.star_yellow));
                    Consts.appendColoredText(staminaLevelValue, " " + level_description, Color.BLACK);
                    // drawChartStamina posts its own Runnable, so the chart is drawn in a later
                    // main-thread pass, after this one finishes.
                    drawChartStamina(staminas);

                    // Vo2max
                    JSONArray vo2maxs = data.getJSONArray("summary_vo2max");
                    String vo2max = vo2maxs.getString(0);
                    Consts.appendColoredText(vo2maxValue, vo2max, ContextCompat.getColor(mContext, R.color.star_yellow));
                    Consts.appendColoredText(vo2maxValue, "(ml/kg/min)", Color.BLACK);
                    imageViewVo2maxInfo.setVisibility(View.VISIBLE);

                    // lthr
                    JSONArray lthrs = data.getJSONArray("summary_lthr2");
                    String lthr = lthrs.getString(0);
                    lthrValue.setText(lthr);

                    // ltsp
                    JSONArray ltsps = data.getJSONArray("summary_ltsp2");
                    // The value is parsed as a long and formatted by Consts.strTime, the same
                    // formatter used for the estimated race times.
                    long ltsp = ltsps.getLong(0);
                    ltspValue.setText(Consts.strTime(ltsp));

                    // The text defaults to "same". It changes only when training_status is present
                    // and non-null, with -1 giving degrade and 1 giving progress. A value of 0,
                    // any other number or a null key all keep "same".
                    String training_status_str = mContext.getString(R.string.training_status_same);
                    if (!response.isNull("training_status")) {
                        int training_status = response.getInt("training_status");
                        switch (training_status) {
                            case -1:
                                training_status_str = mContext.getString(R.string.training_status_degrade);
                                break;
                            case 0:
                                break;
                            case 1:
                                training_status_str = mContext.getString(R.string.training_status_progress);
                                break;
                            default:
                                break;
                        }
                    }

                    trainingStatusValue.setText(training_status_str);

                    // These three keys are read from the top-level response, not from the "data"
                    // object used above. A missing key throws and skips the remaining times.
                    estTime10kmValue.setText(Consts.strTime(response.getLong("10km_est_time")));
                    estTime21kmValue.setText(Consts.strTime(response.getLong("21km_est_time")));
                    estTime42kmValue.setText(Consts.strTime(response.getLong("42km_est_time")));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    public static GomoreSummaryFragment newInstance() {
        GomoreSummaryFragment frag = new GomoreSummaryFragment();
        return frag;
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    /**
     * A null result leaves the training-load chart undrawn. Any other result goes to
     * drawChartTrainingLoad.
     */
    private void getGomoreTrainingLoad(){
        GetGomoreTrainingLoadTask task = new GetGomoreTrainingLoadTask(mContext);
        task.setTaskCallback(new GetGomoreTrainingLoadTask.TaskCallback() {
            @Override
            public void onFinish(JSONObject result) {
                if (result == null) {
                    return;
                }
                drawChartTrainingLoad(result);
            }
        });
        task.execute();
    }

    /**
     * The array is walked from its last element to its first, so the last element is plotted at x
     * index 0. For example, [40, 35, 30] gives the points (30 at 0), (35 at 1), (40 at 2). One
     * empty label is added per point so the x axis has the right number of slots but shows no
     * text.
     */
    private void drawChartStamina(JSONArray arrayStamina){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try{
                    List<String> labels = new ArrayList<String>();

                    List<Entry> staminaList= new ArrayList<>();
                    for (int i=arrayStamina.length()-1, index=0;i>=0;i--, index++) {
                        float value = arrayStamina.getInt(i);
                        staminaList.add(new Entry(value, index));
                        labels.add("");
                    }
                    LineDataSet dataSet = new LineDataSet(staminaList, "");
                    dataSet.setColor(ContextCompat.getColor(mContext, R.color.gray));
                    dataSet.setLineWidth(1.5f);
                    dataSet.setDrawCircles(false);
                    dataSet.setDrawValues(false);
                    LineData lineData = new LineData(labels, dataSet);
                    lineData.setDrawValues(false);

                    // This combined chart holds only line data, with no bar set.
                    CombinedData data = new CombinedData(labels);
                    data.setData(lineData);

                    combinedChartStamina.setBackgroundColor(Color.WHITE);
                    combinedChartStamina.setDrawGridBackground(false);
                    combinedChartStamina.setDrawBarShadow(false);
                    combinedChartStamina.setTouchEnabled(false);
                    combinedChartStamina.setPinchZoom(false);
                    combinedChartStamina.setDoubleTapToZoomEnabled(false);
                    combinedChartStamina.setDescription("");

                    XAxis xAxis = combinedChartStamina.getXAxis();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis.setDrawGridLines(false);
                    xAxis.setSpaceBetweenLabels(0);

                    combinedChartStamina.getLegend().setEnabled(false);
                    combinedChartStamina.getAxisLeft().setDrawLabels(true);
                    combinedChartStamina.getAxisLeft().setDrawAxisLine(true);
                    // The y axis starts at 0, so a low stamina series is not stretched to fill the
                    // height.
                    combinedChartStamina.getAxisLeft().setAxisMinValue(0f);
                    combinedChartStamina.getAxisRight().setEnabled(false);

                    combinedChartStamina.invalidate();
                    combinedChartStamina.animateY(1000, Easing.EasingOption.EaseInBack);
                    // The data is set after animateY is configured. The second invalidate redraws
                    // with the new data.
                    combinedChartStamina.setData(data);
                    combinedChartStamina.invalidate();

                    // Shown only when every element parsed as an int; a JSONException skips this
                    // line.
                    gomoreEntryLayout.setVisibility(View.VISIBLE);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * today is captured when this method is called, not when the posted Runnable runs. The day
     * differences are measured against that moment.
     */
    private void drawChartTrainingLoad(JSONObject response) {
        Date today = new Date(System.currentTimeMillis());
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try{
                    JSONObject responseData = response.getJSONObject("data");

                    JSONArray training_loads = responseData.getJSONArray("training_load");

                    List<String> labels = new ArrayList<String>();
                    List<BarEntry> workLoadList = new ArrayList<BarEntry>();
                    List<Entry> legacyLoadList = new ArrayList<Entry>();

                    long beforeDays = -1;
                    int validIndex = 0;
                    // An entry is kept only if it lies 0 to RECENTLY_DAYS-1 days back. It is also
                    // dropped if its day difference equals the last kept one. beforeDays starts at
                    // -1 and is only compared with the previous kept entry, so same-day entries
                    // that are not adjacent each get a point.
                    for (int index = 0; index < training_loads.length(); index ++){
                        JSONObject jsonObj = training_loads.getJSONObject(index);
                        // Each entry's "time" is parsed with the year-month-day format.
                        // Consts.getDateDiff gives the whole-day gap to today, and the checks
                        // below use it.
                        Date time = Consts.timeToDate(jsonObj.getString("time"), Consts.DATEFORMAT_YMD);
                        long diffDays = Consts.getDateDiff(time, today, TimeUnit.DAYS);
                        if (diffDays < 0)continue;
                        if (diffDays >= RECENTLY_DAYS)continue;
                        if (beforeDays == diffDays)continue;
                        // The line point and the bar point share validIndex, and a weekday label
                        // is added for that same index. This keeps the three lists the same length
                        // so the bars, line and labels line up.
                        float legacy = (float) jsonObj.getDouble("legacy_load_stamina");
                        legacyLoadList.add(new Entry(legacy, validIndex));

                        float workload = (float) jsonObj.getDouble("work_load_stamina");
                        workLoadList.add(new BarEntry(workload, validIndex));

                        labels.add(Consts.getDayOfWeek(time));
                        validIndex++;
                        beforeDays = diffDays;
                    }

                    // The chart's legend is not disabled, unlike the stamina chart, so these two
                    // set names appear as legend entries.
                    BarDataSet barDataSet = new BarDataSet(workLoadList, "Today");
                    barDataSet.setDrawValues(false);
                    barDataSet.setColor(ContextCompat.getColor(mContext, R.color.star_yellow));
                    BarData barData = new BarData(labels, barDataSet);

                    LineDataSet dataSet = new LineDataSet(legacyLoadList, "Past");
                    dataSet.setColor(ContextCompat.getColor(mContext, R.color.gray));
                    dataSet.setLineWidth(1.5f);
                    dataSet.setDrawCircles(false);
                    dataSet.setDrawValues(false);
                    LineData lineData = new LineData(labels, dataSet);
                    lineData.setDrawValues(false);

                    CombinedData data = new CombinedData(labels);
                    data.setData(lineData);
                    // Both the line and the bar data go into one CombinedData that shares the
                    // weekday labels, so they are drawn on the same x slots.
                    data.setData(barData);

                    combinedChartTrainingLoad.setBackgroundColor(Color.WHITE);
                    combinedChartTrainingLoad.setDrawGridBackground(false);
                    combinedChartTrainingLoad.setDrawBarShadow(false);
                    combinedChartTrainingLoad.setTouchEnabled(false);
                    combinedChartTrainingLoad.setPinchZoom(false);
                    combinedChartTrainingLoad.setDoubleTapToZoomEnabled(false);
                    combinedChartTrainingLoad.setDescription("");

                    XAxis xAxis = combinedChartTrainingLoad.getXAxis();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis.setDrawGridLines(false);
                    xAxis.setSpaceBetweenLabels(0);

                    combinedChartTrainingLoad.getAxisLeft().setDrawLabels(true);
                    combinedChartTrainingLoad.getAxisLeft().setDrawAxisLine(true);
                    // The left axis top is fixed at 6 with six labels, and the bottom is left to
                    // the library. The right axis is turned off, so everything uses the left
                    // scale.
                    combinedChartTrainingLoad.getAxisLeft().setAxisMaxValue(6f);
                    combinedChartTrainingLoad.getAxisLeft().setLabelCount(6, false);
                    combinedChartTrainingLoad.getAxisRight().setEnabled(false);

                    combinedChartTrainingLoad.invalidate();
                    combinedChartTrainingLoad.animateY(1000, Easing.EasingOption.EaseInBack);
                    combinedChartTrainingLoad.setData(data);
                    combinedChartTrainingLoad.invalidate();

                    // Reached only when all entries parsed; a missing field in any entry skips
                    // drawing altogether.
                    gomoreEntryLayout.setVisibility(View.VISIBLE);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        };
        mainHandler.post(myRunnable);
    }

}
