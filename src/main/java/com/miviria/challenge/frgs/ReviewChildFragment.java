/*
 * Shows a summary of workout records for one time range, compared with a second range. newInstance
 * packs the four range bounds into the arguments; they are in seconds, since they are multiplied
 * by 1000 for Calendar. onCreateView inflates the layout, hides the content, reads the bounds back
 * and starts a GetReviewTask with this fragment hooked as its callback. When the task finishes,
 * onGetReviewTaskFinish reads review_data and compare_data from the returned JSON, fills the rows,
 * hides rows whose values are zero, then swaps the loading bar for the content. findViews must run
 * before initViews and before the callback, since both use the view fields it sets.
 */
package com.miviria.challenge.frgs;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.GetReviewTask;
import com.miviria.challenge.frgs.utils.TaskResult;

import java.util.Calendar;

import org.json.JSONObject;

public class ReviewChildFragment extends Fragment implements GetReviewTask.TaskCallback{
    ProgressBar reviewFrag_loading;
    LinearLayout reviewChildFragLayout;
    TextView reviewChildFrag_range;
    LinearLayout reviewChildFrag_level;
    ImageView reviewChildFrag_levelImage;
    TextView reviewChildFrag_levelText;
    TextView reviewChildFrag_sportTimes;
    LinearLayout reviewChildFrag_run;
    TextView reviewChildFrag_runDistance;
    TextView reviewChildFrag_runDistancePercentage;
    TextView reviewChildFrag_bikeDistance;
    TextView reviewChildFrag_swimDistance;
    TextView reviewChildFrag_calories;
    TextView reviewChildFrag_totalTime;
    TextView reviewChildFrag_longestDistance;
    TextView reviewChildFrag_longestTime;
    TextView reviewChildFrag_fastest;
    /**
     * Range bounds in seconds, kept as fields because the callback formats them into the date
     * range label after onCreateView has returned.
     */
    long startTime;
    long endTime;

    public ReviewChildFragment() {}

    /**
     * The compare range is only forwarded to GetReviewTask, and the bundle keys written here must
     * match the ones read back in onCreateView.
     */
    public static ReviewChildFragment newInstance(long startTime, long endTime, long compareStartTime, long compareEndTime){
        ReviewChildFragment childFragment = new ReviewChildFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("start_time",startTime);
        bundle.putLong("end_time",endTime);
        bundle.putLong("compare_start_time",compareStartTime);
        bundle.putLong("compare_end_time",compareEndTime);
        childFragment.setArguments(bundle);
        return childFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_review_child,container,false);
        findViews(view);
        // Content stays hidden until the task result arrives; findViews has to run first so the
        // layout field is already set.
        initViews();
        startTime = getArguments().getLong("start_time");
        endTime = getArguments().getLong("end_time");
        long compareStartTime = getArguments().getLong("compare_start_time");
        long compareEndTime = getArguments().getLong("compare_end_time");
        // A new task starts on every view creation, and hook is called before execute so that this
        // fragment is registered as the receiver of onGetReviewTaskFinish.
        GetReviewTask getReviewTask = new GetReviewTask(this.getActivity(),startTime,endTime,compareStartTime,compareEndTime);
        getReviewTask.hook(this);
        getReviewTask.execute();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onGetReviewTaskFinish(TaskResult result, JSONObject record){
        // A null record leaves the loading view showing; isAdded skips a result that arrives after
        // the fragment has left its activity, when getActivity() would return null.
        if(record != null && isAdded()){
            JSONObject review_data = record.optJSONObject("review_data");
            JSONObject compare_data = record.optJSONObject("compare_data");
            Resources resources = getActivity().getResources();
            //計算距離變化百分比
            double record_distance = review_data.optDouble("total_record_distance");
            double record_compare_distance = compare_data.optDouble("total_record_distance");
            // Relative change against the compare range: 12 against 10 gives (12-10)/10*100 =
            // 20.0, shown as "+20.0". A negative change keeps the minus sign from the format, and
            // zero gets no sign.
            double percentage = (record_distance - record_compare_distance) / record_compare_distance * 100;
            String str_percentage = String.format("%.1f",percentage);
            if(percentage > 0)
                str_percentage = "+" + str_percentage;
            //起始日期~結束日期，指定字串顏色 + 大小調整
            Calendar startTime_cal = Calendar.getInstance();
            startTime_cal.setTimeInMillis(startTime*1000);
            Calendar endTime_cal = Calendar.getInstance();
            // Subtracting one millisecond treats the end bound as exclusive, so an end that falls
            // exactly at midnight shows the previous day's date.
            endTime_cal.setTimeInMillis((endTime*1000)-1);
            String str = String.format(resources.getString(R.string.reviewChildFrag_range),
                                       startTime_cal.get(startTime_cal.YEAR),
                                       startTime_cal.get(startTime_cal.MONTH)+1,
                                       startTime_cal.get(startTime_cal.DATE),
                                       endTime_cal.get(endTime_cal.YEAR),
                                       endTime_cal.get(endTime_cal.MONTH)+1,
                                       endTime_cal.get(endTime_cal.DATE));
            SpannableString sString = new SpannableString(str);
            // Highlighting only works if the range string resource prints dates in this same
            // year-month-day pattern; otherwise indexOf finds nothing and the label stays plain.
            String dateFormat = "%04d-%02d-%02d";
            String date1 = String.format(dateFormat,startTime_cal.get(startTime_cal.YEAR),startTime_cal.get(startTime_cal.MONTH)+1,startTime_cal.get(startTime_cal.DATE));
            int start = 0;
            // Each match of the start date is colored and enlarged 1.3 times. Moving start past
            // the match lets the search continue after it, and the loop ends when no more matches
            // are found.
            for(;;){
                int begin = str.indexOf(date1,start);
                if(begin < 0){
                    break;
                }else {
                    start = begin + date1.length();
                    sString.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.action_bar_bg_color)), begin, start,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sString.setSpan(new RelativeSizeSpan(1.3f), begin, start,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // The end date is highlighted the same way, so when both dates are equal the two loops
            // mark the same text twice.
            String date2 = String.format(dateFormat,endTime_cal.get(endTime_cal.YEAR),endTime_cal.get(endTime_cal.MONTH)+1,endTime_cal.get(endTime_cal.DATE));
            start = 0;
            for(;;){
                int begin = str.indexOf(date2,start);
                if(begin < 0){
                    break;
                }else {
                    start = begin + date2.length();
                    sString.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.action_bar_bg_color)), begin, start,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sString.setSpan(new RelativeSizeSpan(1.3f), begin, start,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            reviewChildFrag_range.setText(sString);
            //等級
            if(review_data.optInt("total_days") == 7){
                int workout_days = review_data.optInt("workout_days");
                if(workout_days <= 1){
                    reviewChildFrag_levelImage.setImageResource(R.drawable.ic_report_level_3);
                    reviewChildFrag_levelText.setText(resources.getString(R.string.reviewChildFrag_level_3));
                }else if(workout_days == 2){
                    reviewChildFrag_levelImage.setImageResource(R.drawable.ic_report_level_2);
                    reviewChildFrag_levelText.setText(resources.getString(R.string.reviewChildFrag_level_2));
                }else{
                    reviewChildFrag_levelImage.setImageResource(R.drawable.ic_report_level_1);
                    reviewChildFrag_levelText.setText(resources.getString(R.string.reviewChildFrag_level_1));
                }
            }
            else
                reviewChildFrag_level.setVisibility(View.GONE);

            //運動次數
            reviewChildFrag_sportTimes.setText(String.format(resources.getString(R.string.reviewChildFrag_sportTimes),
                                               review_data.optInt("record_count")));
            //跑步距離
            if(record_distance == 0){
                // A zero run distance hides the whole run row, including its percentage.
                reviewChildFrag_run.setVisibility(View.GONE);
            }else{
                reviewChildFrag_runDistance.setText(String.format(resources.getString(R.string.reviewChildFrag_runDistance),record_distance));
                // The percentage is shown only when the compare range has a distance, which keeps
                // the result of dividing by zero off screen. Its color follows the sign added
                // above, so zero and negative changes use the minus color.
                if(record_compare_distance == 0){
                    reviewChildFrag_runDistancePercentage.setVisibility(View.GONE);
                }else{
                    reviewChildFrag_runDistancePercentage.setText(String.format(resources.getString(R.string.reviewChildFrag_runDistancePercentage),str_percentage));
                    if(str_percentage.substring(0,1).equals("+")){
                        reviewChildFrag_runDistancePercentage.setTextColor(resources.getColor(R.color.action_bar_bg_color));
                    }else{
                        reviewChildFrag_runDistancePercentage.setTextColor(resources.getColor(R.color.review_percentage_minus));
                    }
                }
            }
            //騎車距離
            double record_distance_bike = review_data.optDouble("total_record_dist_bike");
            // The bike and swim rows are hidden the same way when their distance is exactly zero.
            if(record_distance_bike == 0){
                reviewChildFrag_bikeDistance.setVisibility(View.GONE);
            }else{
                reviewChildFrag_bikeDistance.setText(String.format(resources.getString(R.string.reviewChildFrag_bikeDistance),record_distance_bike));
            }
            //游泳距離
            double record_distance_swim = review_data.optDouble("total_record_dist_swim");
            if(record_distance_swim == 0){
                reviewChildFrag_swimDistance.setVisibility(View.GONE);
            }else{
                reviewChildFrag_swimDistance.setText(String.format(resources.getString(R.string.reviewChildFrag_swimDistance),record_distance_swim));
            }
            //燃燒熱量
            reviewChildFrag_calories.setText(String.format(resources.getString(R.string.reviewChildFrag_calories),
                                                            review_data.optInt("total_record_calories"),
                                                            (double)review_data.optInt("total_record_calories")/(double)7700));
            //合計時間
            reviewChildFrag_totalTime.setText(String.format(resources.getString(R.string.reviewChildFrag_totalTime),
                                                            review_data.optDouble("total_record_total_time")/(double)3600));
            //最長距離
            reviewChildFrag_longestDistance.setText(String.format(resources.getString(R.string.reviewChildFrag_longestDistance),
                                                                  review_data.optDouble("max_record_distance")));
            //最長時間
            int max_record_total_time = review_data.optInt("max_record_total_time");
            int max_hour = max_record_total_time / 3600;
            int max_minute = (max_record_total_time - (max_hour * 3600)) / 60;
            reviewChildFrag_longestTime.setText(String.format(resources.getString(R.string.reviewChildFrag_longestTime),max_hour,max_minute));
            //最快配速
            double max_record_avg_speed = review_data.optDouble("max_record_avg_speed");
            int fastest_minute = 0;
            int fastest_second = 0;
            // Pace is the seconds per distance unit at the best average hourly speed: 3600/12 =
            // 300 s gives 5 min 0 s, and 3600/9.5 = 378.9 s gives 6 min 18 s. A zero speed skips
            // the division and shows 0:00.
            if(max_record_avg_speed != 0){
                double one_kilometer = 3600 / max_record_avg_speed;
                fastest_minute = (int)(one_kilometer / 60);
                fastest_second = (int)(one_kilometer - (double)(fastest_minute * 60));
            }
            reviewChildFrag_fastest.setText(String.format(resources.getString(R.string.reviewChildFrag_fastest),fastest_minute,fastest_second));
            //畫面渲染
            reviewFrag_loading.setVisibility(View.GONE);
            // The content is revealed only after every row is filled, and it replaces the loading
            // bar.
            reviewChildFragLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds every view field from the inflated layout; the fields are null until this runs.
     */
    private void findViews(View view){
        reviewChildFragLayout = view.findViewById(R.id.reviewChildFragLayout);
        reviewFrag_loading = view.findViewById(R.id.reviewFrag_loading);
        reviewChildFrag_range = view.findViewById(R.id.reviewChildFrag_range);
        reviewChildFrag_level = view.findViewById(R.id.reviewChildFrag_level);
        reviewChildFrag_levelImage = view.findViewById(R.id.reviewChildFrag_levelImage);
        reviewChildFrag_levelText = view.findViewById(R.id.reviewChildFrag_levelText);
        reviewChildFrag_sportTimes = view.findViewById(R.id.reviewChildFrag_sportTimes);
        reviewChildFrag_run = view.findViewById(R.id.reviewChildFrag_run);
        reviewChildFrag_runDistance = view.findViewById(R.id.reviewChildFrag_runDistance);
        reviewChildFrag_runDistancePercentage = view.findViewById(R.id.reviewChildFrag_runDistancePercentage);
        reviewChildFrag_bikeDistance = view.findViewById(R.id.reviewChildFrag_bikeDistance);
        reviewChildFrag_swimDistance = view.findViewById(R.id.reviewChildFrag_swimDistance);
        reviewChildFrag_calories = view.findViewById(R.id.reviewChildFrag_calories);
        reviewChildFrag_totalTime = view.findViewById(R.id.reviewChildFrag_totalTime);
        reviewChildFrag_longestDistance = view.findViewById(R.id.reviewChildFrag_longestDistance);
        reviewChildFrag_longestTime = view.findViewById(R.id.reviewChildFrag_longestTime);
        reviewChildFrag_fastest = view.findViewById(R.id.reviewChildFrag_fastest);
    }

    private void initViews(){
        reviewChildFragLayout.setVisibility(View.GONE);
    }

}
