/*
 * Downloads the waypoint data of one training record and, for workout type 7, fills a pace table
 * of at most ten rows. doInBackground stores the parsed WPT object on the shared TrainingRecord,
 * and onPostExecute reads it on the UI thread. For kilometre units it also derives a slope for
 * each block of altitude samples, saves the slopes and their colour codes back into the WPT
 * object, and shows them beside each lap's pace. For mile units the slope column shows a dash. The
 * views are held weakly, and the callback learns whether loading succeeded after the table is
 * built.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class TrLoadWPTTask extends AsyncTask<Void, Void, Boolean>
{
    //log tag
    private static final String TAG = TrLoadWPTTask.class.getSimpleName();

    /**
     * Must be an MWMainActivity, since doInBackground casts it to reach the preferences.
     */
    Context _ctx;
    TrainingRecord _tr;
    /**
     * Weak references let the task finish without building rows if the screen went away during the
     * download.
     */
    final WeakReference<LinearLayout> _pt_row_layout_ref;
    final WeakReference<RelativeLayout> _pacetable_layout_ref;
    /**
     * Compared with 1 and 2 in onPostExecute; any other value shows no table.
     */
    int _user_unit;

    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean on);
    }

    public TrLoadWPTTask(Context ctx, TrainingRecord tr, LinearLayout pt_row_layout, RelativeLayout pt_table, int user_unit)
    {
        _ctx = ctx;
        _tr = tr;
        _user_unit = user_unit;
        _pt_row_layout_ref = new WeakReference<LinearLayout>(pt_row_layout);
        _pacetable_layout_ref = new WeakReference<RelativeLayout>(pt_table);
    }

    /**
     * Read only in onPostExecute; set it before executing.
     */
    public void setTaskCallback(TaskCallback callback)
    {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids)
    {
        try {
            MwPref pref = ((MWMainActivity)_ctx).getPref();
            if(pref != null) {
                MwRecord rec = new MwRecord(pref);

                MwBase.RetVal ret = rec.getRecordWPT(String.valueOf(_tr._id));
                if(ret.isOK())
                {
                    // Replaces any earlier WPT object on the record; onPostExecute later adds the
                    // slope arrays to this new instance.
                    _tr._wpt = TrainingRecord.WPT.getInstance(ret.ret_str);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Never returns null, so unboxing retval in onPostExecute cannot throw.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean retval)
    {
        super.onPostExecute(retval);

        //check and show pace table
        //for km
        if(_user_unit == 1 && _tr._ana.lap_time_km != null && retval && _tr._workout_type == 7 && _tr._wpt._altitudes != null)
        {
            // sum rises and falls over blocks of 10 points (100 m each) and keep the dominant one per block
            int base = _tr._wpt._altitudes[0];
            // Parallel lists holding, for each block, the dominant signed altitude change and the
            // distance over which it built up.
            ArrayList<Integer> offset_array = new ArrayList<Integer>();
            ArrayList<Integer> dist_array = new ArrayList<Integer>();
            int down_total = 0;
            int down_dist = 0;
            int up_total = 0;
            int up_dist = 0;
            // Each step compares a sample with the one before it, because base moves forward at
            // the end of every pass. Example: altitudes 100, 103, 101, 104 give steps +3, -2, +3,
            // so ups total 6 over 200 and downs -2 over 100. Index 3 is the last, so that block
            // stores 6 and 200.
            for(int index = 1 ; index < _tr._wpt._altitudes.length ; index++)
            {
                int offset = _tr._wpt._altitudes[index] - base;
                // A flat step (offset 0) counts toward the downhill side.
                if(offset > 0)
                {
                    up_total += offset;
                    up_dist += 100;
                }
                else
                {
                    down_total += offset;
                    down_dist += 100;
                }
                // The first block closes at index 9 and so spans nine steps; later blocks cover
                // indexes 10 to 19, 20 to 29 and so on, ten steps each.
                if(index % 10 ==9)
                {
                    // Ties, including blocks of only flat steps, keep the downhill sum. Either way
                    // the kept distance is at least 100, so the slope division below never divides
                    // by zero.
                    if(Math.abs(up_total) > Math.abs(down_total))
                    {
                        offset_array.add(up_total);
                        dist_array.add(up_dist);
                    }
                    else
                    {
                        offset_array.add(down_total);
                        dist_array.add(down_dist);
                    }

                    down_total = 0;
                    down_dist = 0;
                    up_total = 0;
                    up_dist = 0;
                }
                else if(index == (_tr._wpt._altitudes.length - 1))
                {
                    if(Math.abs(up_total) > Math.abs(down_total))
                    {
                        offset_array.add(up_total);
                        dist_array.add(up_dist);
                    }
                    else
                    {
                        offset_array.add(down_total);
                        dist_array.add(down_dist);
                    }
                }
                base = _tr._wpt._altitudes[index];
            }
            _tr._wpt._slope = new double[offset_array.size()];
            _tr._wpt._slope_tag = new String[offset_array.size()];
            for (int i = 0; i < offset_array.size(); i++)
            {
                // Rise over distance as a percentage, e.g. 6 over 200 gives 3.0.
                _tr._wpt._slope[i] = ((double) (offset_array.get(i))) / ((double) (dist_array.get(i))) * 100.0;
                // The cast truncates toward zero, so 3.9 takes the 3 colour, -0.5 the 0 colour,
                // and 10.9 still takes red; slopes of 11 or more in either direction fall to the
                // default.
                switch ((int) _tr._wpt._slope[i])
                {
                    case -10: _tr._wpt._slope_tag[i] = "#00FF00"; break;    //Green
                    case -9:  _tr._wpt._slope_tag[i] = "#1AFF00"; break;
                    case -8:  _tr._wpt._slope_tag[i] = "#34FF00"; break;
                    case -7:  _tr._wpt._slope_tag[i] = "#4EFF00"; break;
                    case -6:  _tr._wpt._slope_tag[i] = "#68FF00"; break;
                    case -5:  _tr._wpt._slope_tag[i] = "#82FF00"; break;
                    case -4:  _tr._wpt._slope_tag[i] = "#9CFF00"; break;
                    case -3:  _tr._wpt._slope_tag[i] = "#B6FF00"; break;
                    case -2:  _tr._wpt._slope_tag[i] = "#D0FF00"; break;
                    case -1:  _tr._wpt._slope_tag[i] = "#EAFF00"; break;
                    case  0:  _tr._wpt._slope_tag[i] = "#FFFF00"; break;    //Yellow
                    case  1:  _tr._wpt._slope_tag[i] = "#FFEA00"; break;
                    case  2:  _tr._wpt._slope_tag[i] = "#FFD000"; break;
                    case  3:  _tr._wpt._slope_tag[i] = "#FFB600"; break;
                    case  4:  _tr._wpt._slope_tag[i] = "#FF9C00"; break;
                    case  5:  _tr._wpt._slope_tag[i] = "#FF8200"; break;
                    case  6:  _tr._wpt._slope_tag[i] = "#FF6800"; break;
                    case  7:  _tr._wpt._slope_tag[i] = "#FF4E00"; break;
                    case  8:  _tr._wpt._slope_tag[i] = "#FF3400"; break;
                    case  9:  _tr._wpt._slope_tag[i] = "#FF1A00"; break;
                    case  10: _tr._wpt._slope_tag[i] = "#FF0000"; break;    //Red
                    default:   _tr._wpt._slope_tag[i] = "#ffffff"; break;   //White
                }
            }


            // If the row layout is gone, no rows are added; the table is made visible only if it
            // still exists.
            LinearLayout pt_row_layout = _pt_row_layout_ref.get();
            RelativeLayout pt_table = _pacetable_layout_ref.get();
            if(pt_table != null)
                pt_table.setVisibility(View.VISIBLE);
            DecimalFormat pf = new DecimalFormat("0.0");
            // Rows stop after ten laps even when more exist; slope block i is shown beside lap i.
            for(int index = 0; pt_row_layout != null && index < (_tr._ana.lap_time_km.length) ; index++)
            {
                if(index >= 10)
                    break;
                RelativeLayout rl = (RelativeLayout) LayoutInflater.from(pt_row_layout.getContext()).inflate(R.layout.subitem_daily_record_pacetable, null);
                TextView col0 = (TextView)rl.findViewById(R.id.pacetable_col0);
                TextView col1 = (TextView)rl.findViewById(R.id.pacetable_col1);
                TextView col2 = (TextView)rl.findViewById(R.id.pacetable_col2);

                // The final lap's row is labelled with the total distance instead of its number;
                // with more than ten laps that row is never reached.
                if(index == _tr._ana.lap_time_km.length - 1)
                    col0.setText(pf.format(_tr._ana.total_distance));
                else
                    col0.setText(String.valueOf(index+1));
                // Alpha runs from 0 to 255, so 30 leaves the label background faint.
                col0.getBackground().setAlpha(30);


                // Shows 3600 divided by the lap time, e.g. a lap time of 300 gives "12.0".
                col1.setText(pf.format(3600.0 / _tr._ana.lap_time_km[index]));

                // Laps beyond the computed slope blocks show "0 %" on a white background.
                if(index < _tr._wpt._slope.length) {
                    col2.setText(pf.format(_tr._wpt._slope[index])+" %");
                }
                else
                    col2.setText("0 %");
                if(index < _tr._wpt._slope_tag.length)
                    col2.setBackgroundColor(Color.parseColor(_tr._wpt._slope_tag[index]));
                else
                    col2.setBackgroundColor(Color.WHITE);

                col2.getBackground().setAlpha(90);

                pt_row_layout.addView(rl);
            }
        }
        else if(_user_unit == 2 && _tr._ana.lap_time_mi != null && retval && _tr._workout_type == 7)
        {

            LinearLayout pt_row_layout = _pt_row_layout_ref.get();
            RelativeLayout pt_table = _pacetable_layout_ref.get();
            if(pt_table != null)
                pt_table.setVisibility(View.VISIBLE);
            DecimalFormat pf = new DecimalFormat("0.0");
            for(int index = 0; pt_row_layout != null && index < (_tr._ana.lap_time_mi.length); index++)
            {
                if(index >= 10)
                    break;
                RelativeLayout rl = (RelativeLayout) LayoutInflater.from(pt_row_layout.getContext()).inflate(R.layout.subitem_daily_record_pacetable, null);
                TextView col0 = (TextView)rl.findViewById(R.id.pacetable_col0);
                TextView col1 = (TextView)rl.findViewById(R.id.pacetable_col1);
                TextView col2 = (TextView)rl.findViewById(R.id.pacetable_col2);
                // The total distance is multiplied by Consts.KM_TO_MI, so the last row's label is
                // in miles.
                if(index == _tr._ana.lap_time_mi.length - 1)
                    col0.setText(pf.format(_tr._ana.total_distance * Consts.KM_TO_MI));
                else
                    col0.setText(String.valueOf(index+1));
                col0.getBackground().setAlpha(30);


                col1.setText(pf.format(3600.0 / _tr._ana.lap_time_mi[index]));

                col2.setText("-");
                pt_row_layout.addView(rl);
            }
        }

        // Reports the load result even when no table was built, for example for other units or
        // workout types.
        if(callback != null)
            callback.onFinish(retval);
    }



}
