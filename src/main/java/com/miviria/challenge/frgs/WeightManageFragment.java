/*
 * Lets the user record today's weight and shows stored weights as a line chart over a range that
 * starts at Consts.getLongDateBefore(DATE_BEFORE). initViews stamps the current time in seconds,
 * shows it as the date and starts GetWeightTask. A successful load goes to refreshWeight, which
 * fills the form when the newest entry is from today. supplementWeight then pads day gaps with
 * copies of the previous weight, and createChart rebuilds the chart from that padded list. Saving
 * runs AddWeightTask and on success reloads through the same path, both tasks sharing the
 * currentTimeStamp fixed when the view was created.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.UserWeight;
import com.miviria.challenge.frgs.utils.AddWeightTask;
import com.miviria.challenge.frgs.utils.GetWeightTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.views.utils.CustomLineChartNew;

import java.util.ArrayList;
import java.util.List;

public class WeightManageFragment extends MWFragment {
    // ==============================
    private static final String TAG = "WeightManageFragment";

    // ==============================
    private static final int DATE_BEFORE = 90;

    // ==============================
    private Context mContext;
    /**
     * Root view kept from onViewCreated; its window token is used to hide the soft keyboard, so
     * onPause and prepareAddWeight need it to be set.
     */
    private View currentView;
    private EditText editTextWeight;
    private TextView textViewDate;
    private Button buttonAdd;
    /**
     * Container meant to hold a single chart; createChart empties it before adding the new one.
     */
    private LinearLayout layoutWeightChart;

    // ==============================
    // Chart
    private CustomLineChartNew customLineChartNew;

    // ==============================
    private long currentTimeStamp;

    // ==============================
    // Keyboard
    private InputMethodManager inputMethodManager;

    // ==============================
    public static WeightManageFragment newInstance(){
        return  new WeightManageFragment();
    }

    @Override
    public int msgId() {
        // WorldRankingFragment returns this same id, and msgDispatch below ignores any message.
        return 598048;
    }

    @Override
    public void msgDispatch(Message msg) {}
    
    @Override
    public void onResume() {
        // Registration with MWMainActivity is undone in onPause, so the fragment is registered
        // only while resumed.
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard before leaving; currentView is set in onViewCreated, so this relies
        // on the view having been created.
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity act){
        super.onAttach(act);
        mContext = act;
        // Fetched once here and reused by prepareAddWeight and onPause.
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(Bundle b){
        super.onCreate(b);
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle b){
        return inf.inflate(R.layout.frag_weight_management, vg, false);
    }

    @Override
    public void onViewCreated(View v, Bundle b){
        super.onViewCreated(v, b);
        currentView = v;
        // findViews must run before initViews, which uses the found views and starts the first
        // load.
        findViews(v);
        initViews();
    }

    // ==============================
    /**
     * Find All Views
     * @param root
     */
    private void findViews(View root){
        editTextWeight = (EditText) root.findViewById(R.id.fragWeightManagement_weightEdit);
        textViewDate = (TextView) root.findViewById(R.id.fragWeightManagement_date);
        buttonAdd = (Button) root.findViewById(R.id.fragWeightManagement_weightAdd);
        layoutWeightChart = (LinearLayout) root.findViewById(R.id.fragWeightManagement_weightChart);
    }

    /**
     * Basic Init All Views
     */
    private void initViews(){
        // ==============================
        currentTimeStamp = System.currentTimeMillis() / 1000L;
        // currentTimeStamp is in seconds (milliseconds / 1000) and stays fixed while the view
        // lives; it dates new entries and ends the load range, and the label shows it with
        // DATEFORMAT_YMD.
        textViewDate.setText(Consts.getDateFormatWithType(currentTimeStamp, Consts.DATEFORMAT_YMD));

        // ==============================
        // First Prepare Weight Data
        prepareGetWeight();

        // ==============================
        // Button
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareAddWeight();
            }
        });

        // ==============================
        // Edit Text Viewer
        editTextWeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's Done action saves, returning true to consume it; any other
                // action returns false so default handling runs.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    prepareAddWeight();

                    return true;
                }

                return false;
            }
        });

    }

    /**
     * Add Weight Now
     */
    private void prepareAddWeight(){
        // Hides the keyboard on every path, including the empty-input error.
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

        // ==============================
        String weightStr = editTextWeight.getText().toString();

        // Only an empty field is rejected; any other text goes to AddWeightTask as typed, with no
        // parsing here.
        if(TextUtils.isEmpty(weightStr)){
            editTextWeight.setError(mContext.getString(R.string.error_message_shall_not_empty));
        }else {
            // Disables the button while the add runs. A failed save makes it clickable again, and
            // after a save refreshWeight does so when it finds an entry for today.
            buttonAdd.setText(mContext.getString(R.string.complete));
            buttonAdd.setBackgroundResource(R.drawable.shape_message_self);
            buttonAdd.setClickable(false);

            // ==============================
            AddWeightTask addWeightTask = new AddWeightTask(mContext, weightStr, currentTimeStamp);
            // The list passed to this callback is not read; only isOk decides what happens.
            addWeightTask.setupTaskCallback(new AddWeightTask.TaskCallback() {
                @Override
                public void onFinish(boolean isOk, ArrayList<UserWeight> userWeights) {
                    if(isOk){
                        // Reloads after a successful save so the chart and the button state show
                        // the stored value. A failed save only makes the button clickable again.
                        prepareGetWeight();
                    }else {
                        buttonAdd.setClickable(true);
                    }
                }
            });
            addWeightTask.execute();
        }
    }

    /**
     * Get All Weight Data
     */
    private void prepareGetWeight(){
        // Loads from Consts.getLongDateBefore(DATE_BEFORE) up to the fixed currentTimeStamp, the
        // same time new entries are saved with.
        long beforeTimeStamp = Consts.getLongDateBefore(DATE_BEFORE);

        // ==============================
        GetWeightTask getWeightTask = new GetWeightTask(mContext, beforeTimeStamp, currentTimeStamp);
        getWeightTask.setupTaskCallback(new GetWeightTask.TaskCallback() {
            @Override
            public void onFinish(boolean isOk, ArrayList<UserWeight> userWeights) {
                // A failed load changes nothing, leaving the previous form and chart in place.
                if(isOk){
                    refreshWeight(userWeights);
                }
            }
        });
        getWeightTask.execute();
    }

    /**
     * Refresh All New Weight
     * @param userWeights
     */
    private void refreshWeight(ArrayList<UserWeight> userWeights){
        // A null or empty list leaves the form and chart as they were, so with no entries no chart
        // is shown.
        if(userWeights != null && userWeights.size() > 0){
            // The last element is taken as the newest, so this relies on the task returning
            // entries in ascending time order.
            UserWeight nearestDate = userWeights.get(userWeights.size() - 1);
            long nearestDateTimeStamp = nearestDate.getTimeStamp();

            // ==============================
            // Need Same with Current Date
            int dayOfYearlyDiff = Consts.dayOfYearDiff(currentTimeStamp, nearestDateTimeStamp);

            // The code treats a result of 1 as the newest entry being from today: the field shows
            // it to one decimal (72.46 shows as 72.5) and the button becomes a clickable modify
            // button. Any other result leaves field and button unchanged.
            if(dayOfYearlyDiff == 1){
                editTextWeight.setText(String.format("%.1f", nearestDate.getWeight()));
                buttonAdd.setText(mContext.getString(R.string.item_modify));
                buttonAdd.setBackgroundResource(R.drawable.shape_radius_green);
                buttonAdd.setClickable(true);
            }

            // ==============================
            // Create Chart Now
            supplementWeight(userWeights);
        }
    }

    /**
     * Fill the days missing between entries, and up to today, with the previous weight.
     * @param userWeights
     */
    private void supplementWeight(ArrayList<UserWeight> userWeights) {
        // Builds a new list with filler entries placed between the real ones in time order; the
        // input list is not changed.
        ArrayList<UserWeight> userWeightsSupplement = new ArrayList<>();
        UserWeight beforeWeight = null;

        for(int i = 0; i < userWeights.size(); i++){
            UserWeight weght = userWeights.get(i);

            // ==============================
            // Supplement Day Weight
            if(i > 0 && i < userWeights.size()){
                if(beforeWeight != null){
                    // Fillers are added before the current entry is appended, so they sit between
                    // it and the previous one.
                    int dayDiffs = Consts.dayOfYearDiff(weght.getTimeStamp(), beforeWeight.getTimeStamp());

                    // A diff of 2 or less adds nothing; above that, dayDiffs - 2 copies are added
                    // at offsets 1 to dayDiffs - 2 from the earlier entry. For example, a diff of
                    // 5 adds three copies at offsets 1, 2 and 3.
                    if(dayDiffs > 2){
                        for(int s = 0; s < dayDiffs - 2;s ++){
                            int nowNeed = s + 1;

                            UserWeight weightModify = makeDiffWeight(beforeWeight, nowNeed);
                            userWeightsSupplement.add(weightModify);
                        }
                    }
                }
            }

            userWeightsSupplement.add(weght);

            // ==============================
            // Supplement Last Weight Day
            if(i == userWeights.size() - 1){
                // Runs once, for the last entry, and pads from it toward now by the same rule as
                // between entries.
                long lastDayTimeStamp = weght.getTimeStamp();
                // Reads the clock again instead of using the field, so padding reaches the actual
                // current time even if the view has stayed open across days.
                long currentTimeStamp = System.currentTimeMillis() / 1000L;

                int lastDayDiff = Consts.dayOfYearDiff(currentTimeStamp, lastDayTimeStamp);

                if(lastDayDiff > 2){
                    for(int s = 0; s < lastDayDiff - 2;s ++){
                        int nowNeed = s + 1;

                        UserWeight weightModify = makeDiffWeight(weght, nowNeed);
                        userWeightsSupplement.add(weightModify);
                    }
                }
            }

            // ==============================
            beforeWeight = weght;
        }

        // ==============================
        createChart(userWeightsSupplement);
    }

    /**
     * Make Diff Entry
     */
    private UserWeight makeDiffWeight(UserWeight beforeWeight, int nowNeed){
        // Copies weight and BMI from the source entry and dates the copy with
        // Consts.getNextDay(source time, nowNeed); other fields keep the new UserWeight's
        // defaults.
        long dateLong = beforeWeight.getTimeStamp();

        UserWeight weightModify = new UserWeight();
        weightModify.setWeight(beforeWeight.getWeight());
        weightModify.setBmi(beforeWeight.getBmi());

        weightModify.setTimeStamp(Consts.getNextDay(dateLong, nowNeed));

        return weightModify;
    }

    /**
     * Create Chart
     * @param userWeights
     */
    private void createChart(ArrayList<UserWeight> userWeights){
        // Each entry's x value is its list index and labels are added in the same order, so label
        // i names point i, and filler days get their own point and label.
        ArrayList<Entry> arrEntry = new ArrayList<>();
        List<String> arrLabel = new ArrayList<>();

        for(int i = 0; i < userWeights.size(); i++){
            UserWeight wght = userWeights.get(i);

            // Entry
            Entry entry = new Entry(wght.getWeight(), i);
            arrEntry.add(entry);

            // Label
            long time = wght.getTimeStamp();

            String label = Consts.getDateFormatWithType(time, Consts.DATEFORMAT_MD);
            arrLabel.add(label);
        }

        // ==============================
        // Create Chart
        customLineChartNew = new CustomLineChartNew(mContext, null,
                mContext.getString(R.string.item_weight_change), arrLabel, arrEntry,
                4, -1f, 0f);

        // ==============================
        if(layoutWeightChart.getChildCount() > 0){
            // Clearing first keeps exactly one chart in the container after each reload.
            layoutWeightChart.removeAllViews();
        }

        layoutWeightChart.addView(customLineChartNew);
    }
}
