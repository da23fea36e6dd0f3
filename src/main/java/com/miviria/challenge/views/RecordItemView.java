/*
 * Binds one training record to a feed row or a detail page. The constructor inflates or reuses the
 * layout, findViews caches its widgets in a ViewHolder, and initViews fills them from the
 * TrainingRecord held in _tr. List mode keeps the holder in the root view's tag so a recycled row
 * skips the lookups. Detail mode also looks up table, map and chart widgets and draws pace, lap,
 * multi-sport, heart-rate, altitude and training-effect sections, several of which arrive later
 * from background task callbacks. Like, comment, rating, photo and share actions go through the
 * hosting MWMainActivity or the Event callbacks, and every method reads the shared record, holder,
 * unit and user fields, so those must be set before initViews runs.
 */
package com.miviria.challenge.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.github.mikephil.charting.charts.HorizontalBarChart;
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
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.maps.model.LatLng;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.GomoreData;
import com.miviria.challenge.datas.Like;
import com.miviria.challenge.datas.LikeInfo;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.frgs.CommentEditDlgFragment;
import com.miviria.challenge.frgs.utils.AddCommentToRecordTask;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetGomoreDataTask;
import com.miviria.challenge.frgs.utils.SetRecordLikeTask;
import com.miviria.challenge.frgs.utils.TrLoadWPTTask;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.views.ImageViews.BezelImageView;
import com.miviria.challenge.views.utils.CustomLineChartNew;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One instance is created per bind. It keeps the record, the viewer's id, name, icon and unit, and
 * the string manager, and the drawing methods read these fields rather than taking them as
 * parameters.
 */
public class RecordItemView {
    private static final String TAG = "RecordItemView";
    /**
     * When true, debug lines are logged for the mode, the pace summary string, the photo actions
     * and a skipped altitude chart; one altitude log line in createAltitudeChart is written
     * regardless of this flag.
     */
    private static final Boolean DEBUG = Boolean.TRUE;

    /**
     * Upper bound on how many per-kilometre laps go into the one-line pace summary, so a 120-lap
     * record lists only its first 100.
     */
    private final static Integer DISPLAY_PACE_LIMIT = 100;

    private int win_width = 0;

    /**
     * Caches widget references so a recycled list row does not repeat findViewById. Fields filled
     * only in the detail-mode branch of findViews stay null in list mode, so code touching the
     * tables, map or charts must run under _detail_mode or check for null.
     */
    class ViewHolder {
        ImageView medal, typeImage, pic3, pic1, pic2, equipImage;

        TextView distance, pace, pipe1, pipe2, time, descText, morePic,
                raceDistance, raceDistanceUnit, racePace, raceTime, raceUnit,
                paceSummary, profileText, morePaceRow, moreLapRow, textViewCommentModify,
                chartDescription1, chartDescription2, chartDescription3, chartDescription4, chartDescription5,
                chartTitle1, chartTitle2, chartTitle3, chartTitle4, chartTitle5;
        TextView uploadTime, uploadType, raceName;
        TextView hideMapText, statusText, goalText, detailText;
        TextView textViewRatingComment, textViewRacePlanDeclaration;
        TextView monthText, monthValue, monthValueUnit,
                equipText, equipValue, hrMinChartTitle, horizontalBarChartDescription;

        BezelImageView profileImage;
        LinearLayout raceSummaryLayout, lapTableRowLayout,
                paceTableRowLayout, picLayout, multiSportLayout,
                statusLayout, pic2Layout, monthLayout, goalLayout, equipLayout,
                layoutAltitude, layoutGoRace, layoutRatingScoreFrame, layoutAddRating,
                chartDescriptionLayout, layoutGomore;

        RelativeLayout tableLayout, paceTableLayout, lapTableLayout, recordSummaryLayout, mapInfoLayout,
                mapLayout, pic3Layout;

        RatingBar ratingBarRatingScore;

        ImageView imageViewGoRace;

        ImageView statusImage, fakeMap;

        /**
         * Shared footer for likes, comments, photo actions and the more-detail link; initViews
         * binds it to _tr and routes its actions back into this class.
         */
        ActionLikeCommentView actionLikeCommentView;

        HorizontalBarChart horizontalBarChart;

        LineChart lineChart, lineChartHr, hrMinChart;
    }

    /**
     * Holds the most recent altitude chart that createAltitudeChart added to layoutAltitude.
     */
    CustomLineChartNew customLineChartNew;

    private ViewHolder viewHolder;

    /**
     * Built lazily by getTraining and then reused, so later changes to _tr are not reflected in
     * it.
     */
    private Training mTraining;

    /**
     * Callbacks the host supplies for work this view does not do itself. The photo callbacks also
     * receive this instance, so the host can later call public methods such as prepareLeaveComment
     * on it with the picked file.
     */
    public interface Event {
        void doFBUpload(Training t);
        void choosePhoto(TrainingRecord _tr, RecordItemView v);
        void takePicture(TrainingRecord _tr, RecordItemView v);
    }

    MWStringMgr _str_mgr;
    boolean _detail_mode;
    Context context;

    TrainingRecord _tr;
    RelativeLayout _parent_layout;
    /**
     * Id of the signed-in viewer. It is compared with the record owner's id to decide who may edit
     * or add the rating, see the route map and see heart-rate zones, and it is used when adding or
     * removing the viewer's like.
     */
    long _user_id;
    String _user_name, _user_icon_url;
    /**
     * 1 selects kilometres. Most branches treat any other value as miles, but the detail-mode
     * table check and the choice of the per-mile lap array test for 2 explicitly.
     */
    int _user_unit;
    Event _evt;

    /**
     * Two-decimal format shared by the distance text and getRaceDistanceString; for example 10.456
     * becomes 10.46.
     */
    String distanceFormat = "%1$.2f";

    /**
     * Last training-effect data delivered by GetGomoreDataTask, kept after refreshGomoreChart
     * draws it.
     */
    private GomoreData gomoreData = null;

    /**
     * Inside an anonymous listener "this" means the listener, so the photo callbacks pass this
     * field to the Event instead.
     */
    private RecordItemView currentView = this;

    /**
     * Binds tr at once: initViews runs before the constructor returns, so every field it reads is
     * assigned first. rl is an existing root to reuse or null to inflate a new one, viewGroup
     * supplies only the context, and detail_mode picks the detail layout with its extra sections.
     */
    public RecordItemView(Event event, ViewGroup viewGroup, View rl, TrainingRecord tr, long user_id, String user_name,
                          String user_icon_url, int user_unit, MWStringMgr str_mgr, boolean detail_mode) {
        _evt = event;
        _tr = tr;
        _user_id = user_id;
        _user_name = user_name;
        _user_icon_url = user_icon_url;
        _user_unit = user_unit;
        _str_mgr = str_mgr;
        _detail_mode = detail_mode;
        context = viewGroup.getContext();
        if (DEBUG) Log.d(TAG, "detail_mode: " + _detail_mode);
        // Detail mode always builds a new holder and repeats every lookup, even for a passed root,
        // because nothing stores the holder in the root's tag on this path.
        if (_detail_mode) {
            viewHolder = new ViewHolder();
            if (rl == null) {
                // Inflated with a null parent, so the new root is not attached anywhere until the
                // caller adds the view returned by getView.
                _parent_layout = (RelativeLayout)LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_daily_record_detail, null);
            } else {
                _parent_layout = (RelativeLayout)rl;
            }
            findViews();
            initViews();
        } else {
            if (rl == null) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_daily_record, null);
                viewHolder = new ViewHolder();
                _parent_layout = (RelativeLayout)v;
                findViews();
                // Stores the holder on the new root; a later list-mode construction that passes
                // this root as rl reads it back instead of calling findViews.
                v.setTag(viewHolder);

            } else {
                // In list mode a passed root must be one produced here in list mode, since its tag
                // is taken as the holder; a root without that tag gives a null or wrong holder and
                // initViews then fails.
                viewHolder = (ViewHolder)rl.getTag();
                _parent_layout = (RelativeLayout)rl;
            }
            initViews();
        }
    }

    /**
     * Returns the root that was inflated or reused; attaching it is left to the caller.
     */
    public View getView() {
        return _parent_layout;
    }

    /**
     * Looks up every widget by id in _parent_layout and stores it in viewHolder. The common ids
     * are looked up in both modes; the tables, map, charts and training-effect frame exist only in
     * the detail layout and are looked up only there.
     */
    void findViews() {
        viewHolder.medal = (ImageView)_parent_layout.findViewById(R.id.dailyRecordItem_medal);
        viewHolder.profileImage = (BezelImageView)_parent_layout.findViewById(R.id.dailyRecordItem_profileImage);
        viewHolder.profileText = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_profileText);

        viewHolder.statusLayout = (LinearLayout)_parent_layout.findViewById(R.id.dailyRecordItem_statusLayout);
        viewHolder.statusImage = (ImageView)_parent_layout.findViewById(R.id.dailyRecordItem_statusImage);
        viewHolder.statusText = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_statusText);

        viewHolder.uploadTime = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_uploadTime);
        viewHolder.uploadType = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_uploadType);

        viewHolder.raceSummaryLayout = (LinearLayout)_parent_layout.findViewById(R.id.dailyRecordItem_raceSummaryLayout);
        viewHolder.raceName = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_raceName);
        viewHolder.raceDistance = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_raceDistance);
        viewHolder.raceDistanceUnit = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_raceDistanceUnit);
        viewHolder.raceTime = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_raceTime);
        viewHolder.racePace = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_racePace);
        viewHolder.raceUnit = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_racePaceUnit);

        viewHolder.recordSummaryLayout = (RelativeLayout)_parent_layout.findViewById(R.id.dailyRecordItem_recordSummaryLayout);
        viewHolder.typeImage = (ImageView)_parent_layout.findViewById(R.id.dailyRecordItem_typeImage);
        viewHolder.distance = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_distance);
        viewHolder.pipe1 = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_pipe1);
        viewHolder.time = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_time);
        viewHolder.pipe2 = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_pipe2);
        viewHolder.pace = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_pace);
        viewHolder.detailText = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_detailText);

        viewHolder.layoutRatingScoreFrame = (LinearLayout)_parent_layout.findViewById(R.id.dailyRecordItem_scoreFrame);
        viewHolder.ratingBarRatingScore = (RatingBar)_parent_layout.findViewById(R.id.dailyRecordItem_ratingScore);
        viewHolder.textViewRatingComment = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_ratingComment);
        viewHolder.textViewCommentModify = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_ratingCommentModify);

        viewHolder.layoutAddRating = (LinearLayout)_parent_layout.findViewById(R.id.dailyRecordItem_AddRating);
        viewHolder.textViewRacePlanDeclaration = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_racePlanDeclaration);
        viewHolder.paceSummary = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_paceSummary);

        viewHolder.monthLayout = (LinearLayout)_parent_layout.findViewById(R.id.dailyRecordItem_monthLayout);
        viewHolder.monthText = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_monthText);
        viewHolder.monthValue = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_monthValue);
        viewHolder.monthValueUnit = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_monthValueUnit);

        viewHolder.goalLayout = (LinearLayout)_parent_layout.findViewById(R.id.dailyRecordItem_goalLayout);
        viewHolder.goalText = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_goalText);

        viewHolder.equipLayout = (LinearLayout)_parent_layout.findViewById(R.id.dailyRecordItem_equipLayout);
        viewHolder.equipImage = (ImageView)_parent_layout.findViewById(R.id.dailyRecordItem_equipImage);
        viewHolder.equipText = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_equipText);
        viewHolder.equipValue = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_equipValue);

        viewHolder.descText = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_descText);

        viewHolder.multiSportLayout = (LinearLayout) _parent_layout.findViewById(R.id.dailyRecordItem_multiSportLayout);

        viewHolder.picLayout = (LinearLayout)_parent_layout.findViewById(R.id.dailyRecordItem_picLayout);
        viewHolder.pic1 = (ImageView)_parent_layout.findViewById(R.id.dailyRecordItem_pic1);
        viewHolder.pic2Layout = (LinearLayout)_parent_layout.findViewById(R.id.dailyRecordItem_pic2Layout);
        viewHolder.pic2 = (ImageView)_parent_layout.findViewById(R.id.dailyRecordItem_pic2);
        viewHolder.pic3Layout = (RelativeLayout)_parent_layout.findViewById(R.id.dailyRecordItem_pic3Layout);
        viewHolder.pic3 = (ImageView)_parent_layout.findViewById(R.id.dailyRecordItem_pic3);
        viewHolder.morePic = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_morePic);

        viewHolder.layoutGoRace = (LinearLayout)_parent_layout.findViewById(R.id.dailyRecordItem_goRaceLayout);

        viewHolder.imageViewGoRace = (ImageView)_parent_layout.findViewById(R.id.dailyRecordItem_goRace);

        // Detail-only widgets; in list mode these holder fields keep their null default.
        if (_detail_mode) {
            viewHolder.layoutGomore = (LinearLayout)_parent_layout.findViewById(R.id.dailyRecordItem_gomoreFrame);
            viewHolder.tableLayout = (RelativeLayout)_parent_layout.findViewById(R.id.dailyRecordItem_tableLayout);

            viewHolder.paceTableLayout = (RelativeLayout)_parent_layout.findViewById(R.id.dailyRecordItem_paceTableLayout);
            viewHolder.paceTableRowLayout = (LinearLayout)_parent_layout.findViewById(R.id.dailyRecordItem_paceTableRowLayout);
            viewHolder.morePaceRow = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_morePaceRow);

            viewHolder.lapTableLayout = (RelativeLayout)_parent_layout.findViewById(R.id.dailyRecordItem_lapTableLayout);
            viewHolder.lapTableRowLayout = (LinearLayout)_parent_layout.findViewById(R.id.dailyRecordItem_lapTableRowLayout);
            viewHolder.moreLapRow = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_moreLapRow);

            viewHolder.mapInfoLayout = (RelativeLayout)_parent_layout.findViewById(R.id.dailyRecordItem_mapInfoLayout);
            viewHolder.hideMapText = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_hideMapText);
            viewHolder.mapLayout = (RelativeLayout)_parent_layout.findViewById(R.id.dailyRecordItem_mapLayout);
            viewHolder.fakeMap = (ImageView)_parent_layout.findViewById(R.id.dailyRecordItem_fakeMap);
            viewHolder.layoutAltitude = (LinearLayout)_parent_layout.findViewById(R.id.dailyRecordItem_layoutAltitude);

            viewHolder.horizontalBarChart = (HorizontalBarChart)_parent_layout.findViewById(R.id.dailyRecordItem_horizontalBarChart);
            viewHolder.chartDescriptionLayout = (LinearLayout)_parent_layout.findViewById(R.id.dailyRecordItem_chartDescriptionLayout);
            viewHolder.chartTitle1 = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_chartTitle1);
            viewHolder.chartTitle2 = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_chartTitle2);
            viewHolder.chartTitle3 = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_chartTitle3);
            viewHolder.chartTitle4 = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_chartTitle4);
            viewHolder.chartTitle5 = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_chartTitle5);
            viewHolder.chartDescription1 = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_chartDescription1);
            viewHolder.chartDescription2 = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_chartDescription2);
            viewHolder.chartDescription3 = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_chartDescription3);
            viewHolder.chartDescription4 = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_chartDescription4);
            viewHolder.chartDescription5 = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_chartDescription5);
            viewHolder.horizontalBarChartDescription = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_horizontalBarChartDescription);

            viewHolder.lineChart = (LineChart)_parent_layout.findViewById(R.id.dailyRecordItem_lineChart);

            viewHolder.lineChartHr = (LineChart)_parent_layout.findViewById(R.id.dailyRecordItem_lineChartNew);

            viewHolder.hrMinChartTitle = (TextView) _parent_layout.findViewById(R.id.dailyRecordItem_hrMinChartTitle);
            viewHolder.hrMinChart = (LineChart) _parent_layout.findViewById(R.id.dailyRecordItem_hrMinChart);
        }

        viewHolder.actionLikeCommentView = (ActionLikeCommentView) _parent_layout.findViewById(R.id.dailyRecordItem_actionView);
    }

    /**
     * Forwards the record, converted by getTraining, to the host's upload callback; with no record
     * or no host callback nothing happens.
     */
    void doFbShare() {
        if (_tr != null) {
            if (_evt != null) _evt.doFBUpload(getTraining());
        }
    }

    /**
     * Copies the fields of _tr that an upload needs into a Training on the first call and returns
     * that same object afterwards.
     */
    private Training getTraining() {
        if (mTraining == null) {
            mTraining = new Training(2);
            mTraining.setTrStatus(100);
            mTraining.setRid(_tr._id);
            mTraining.setWorkoutType(_tr._workout_type);
            mTraining.setCondType(_tr._cond_type);
            mTraining.setTimeDiff(Consts.getCurrentTimeDiff());

            mTraining.setDateTime(_tr._date_time_utc);
            mTraining.setDistance(_tr._distance_km);
            mTraining.setInterval(_tr._time_interval);

            mTraining.setStatus(_tr._status);
            mTraining.setWeather(_tr._weather);
            mTraining.setPlace(_tr._place);

            mTraining.setViewLevel(_tr._view_level);
            mTraining.setShoesId(_tr._shoed_id);
            mTraining.setDescription(_tr._description);
            mTraining.setFBShareDsc(_tr._fb_share_dsc);

            // Photo items are copied only when the record has at least one photo, so a photo-less
            // record leaves the Training's own default in place.
            if (_tr._photos != null && _tr._photos.size() > 0) {
                mTraining.setPhotoItems(_tr._photos);
            }

            mTraining.setHasMap(_tr.hasMap);
        }

        return mTraining;
    }

    /**
     * Appends pace-table rows for lap indices from index_s up to but not including index_e to
     * paceTableRowLayout, with an optional header row first. It is called once for the first ten
     * laps and again from the expand link for the rest, so its third column must continue where
     * the first call stopped.
     */
    final void drawPaceTable(int index_s, int index_e, boolean add_header) {
        DecimalFormat dFmt = new DecimalFormat("0.0");
        int accu_t = 0;
        // Rebuilds the running total of the laps already drawn, so a second call starting at 10
        // shows accumulated times that carry on from row ten; for example ten laps of 300 s start
        // the total at 3000.
        if (index_s != 0) {
            for (int i=0; i<index_s; i++) {
                if (_user_unit == 1) accu_t += _tr._ana.lap_time_km[i];
                else accu_t += _tr._ana.lap_time_mi[i];
            }
        }

        // The header is added only for the run-like and cycling types listed below; other types
        // get no header and, in the loop, no rows either.
        if (add_header) {
            RelativeLayout cell = (RelativeLayout) LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.subitem_daily_record_pacetable, null);
            TextView co_n = (TextView)cell.findViewById(R.id.pacetable_col0);
            TextView co_0 = (TextView)cell.findViewById(R.id.pacetable_col1);
            TextView co_1 = (TextView)cell.findViewById(R.id.pacetable_col2);

            switch (_tr._workout_type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 6:
                case 12:
                    co_n.setBackgroundResource(R.color.logo_yellow);
                    co_n.getBackground().setAlpha(100);
                    co_0.setBackgroundResource(R.color.logo_yellow);
                    co_0.getBackground().setAlpha(50);
                    co_1.setBackgroundResource(R.color.logo_yellow);
                    co_1.getBackground().setAlpha(100);

                    if (_user_unit == 1) {
                        co_n.setText(_str_mgr.getString(R.string.dist) + "\n(km)");
                        co_0.setText(_str_mgr.getString(R.string.pace) + "\n(/km)");
                    } else {
                        co_n.setText(_str_mgr.getString(R.string.dist) + "\n(mi)");
                        co_0.setText(_str_mgr.getString(R.string.pace) + "\n(/mi)");
                    }

                    co_1.setLines(2);
                    // The third header must match the rows below: per-kilometre heart rate when
                    // hrKmBpm has values, otherwise the running total of lap times.
                    if (_tr.hrKmBpm != null && _tr.hrKmBpm.length() > 0) {
                        co_1.setText(context.getString(R.string.avg_heart_rate));
                    } else {
                        co_1.setText(_str_mgr.getString(R.string.accumulate_time));
                    }
                    viewHolder.paceTableRowLayout.addView(cell);
                    break;
                // Cycling header: speed instead of pace, and slope in the third column.
                case 7:
                case 11:
                    co_n.setBackgroundResource(R.color.logo_yellow);
                    co_n.getBackground().setAlpha(100);
                    co_0.setBackgroundResource(R.color.logo_yellow);
                    co_0.getBackground().setAlpha(50);
                    co_1.setBackgroundResource(R.color.logo_yellow);
                    co_1.getBackground().setAlpha(100);

                    if (_user_unit == 1) {
                        co_n.setText(_str_mgr.getString(R.string.dist) + "\n(km)");
                        co_0.setText(_str_mgr.getString(R.string.pace) + "\n(km/h)");
                    } else {
                        co_n.setText(_str_mgr.getString(R.string.dist) + "\n(mi)");
                        co_0.setText(_str_mgr.getString(R.string.pace) + "\n(mph)");

                    }

                    co_1.setLines(2);
                    co_1.setText(_str_mgr.getString(R.string.slope) + "\n(%)");
                    viewHolder.paceTableRowLayout.addView(cell);
                    break;
            }
        }
        // One cell is inflated for every index, but it is only added when the branch for the
        // workout type accepts that index.
        for (int i = index_s; i < index_e; i++) {

            RelativeLayout cell = (RelativeLayout) LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.subitem_daily_record_pacetable, null);
            TextView co_n = (TextView)cell.findViewById(R.id.pacetable_col0);
            TextView co_0 = (TextView)cell.findViewById(R.id.pacetable_col1);
            TextView co_1 = (TextView)cell.findViewById(R.id.pacetable_col2);

            switch (_tr._workout_type) {
                case 7:
                case 11:
                    // For these two types, a call whose end index is 10 or less hides the whole
                    // pace table instead of adding rows; rows are only drawn by a call ending past
                    // index 10.
                    if (index_e <= 10) viewHolder.paceTableLayout.setVisibility(View.GONE);
                    else {
                        // Both the kilometre and the mile branch bound i by the kilometre array's
                        // length, so indices beyond it are skipped.
                        if (i < _tr._ana.lap_time_km.length) {
                            if (_user_unit == 1) {
                                // The last entry is a partial lap, so its label is the total
                                // distance to one decimal rather than a lap number.
                                if (i != _tr._ana.lap_time_km.length - 1)
                                    co_n.setText(String.valueOf(i + 1));
                                else {
                                    co_n.setText(dFmt.format(_tr._ana.total_distance));
                                }
                                co_n.getBackground().setAlpha(30);
                                // Seconds per lap turned into units per hour: a 120 s kilometre
                                // shows as 30.0.
                                co_0.setText(dFmt.format(3600.0 / _tr._ana.lap_time_km[i]));
                                // Slope values and their colour tags come from the waypoint data
                                // in _tr._wpt and use the same lap index; each colour tag must be
                                // a string that Color.parseColor accepts.
                                co_1.setText(dFmt.format(_tr._wpt._slope[i]) + " %");
                                co_1.setBackgroundColor(Color.parseColor(_tr._wpt._slope_tag[i]));
                                co_1.getBackground().setAlpha(90);
                            } else {
                                if (i != _tr._ana.lap_time_mi.length - 1)
                                    co_n.setText(String.valueOf(i + 1));
                                else {
                                    co_n.setText(dFmt.format(_tr._ana.total_distance * Consts.KM_TO_MI));
                                }
                                co_n.getBackground().setAlpha(30);
                                co_0.setText(dFmt.format(3600.0 / _tr._ana.lap_time_mi[i]));
                                // Slope is shown only for kilometre laps; the mile view shows a
                                // dash.
                                co_1.setText("-");
                            }
                            viewHolder.paceTableRowLayout.addView(cell);
                        }
                    }
                    break;
                case 0:
                case 1:
                case 2:
                case 3:
                case 6:
                case 12:
                    // Run-like types: pace as minutes and seconds per unit, with the third column
                    // showing either that lap's heart rate or the running total of lap times.
                    if (i < _tr._ana.lap_time_km.length) {
                        if (_user_unit == 1) {
                            if (i != _tr._ana.lap_time_km.length - 1)
                                co_n.setText(String.valueOf(i + 1));
                            else {
                                co_n.setText(dFmt.format(_tr._ana.total_distance));
                            }
                            co_n.getBackground().setAlpha(30);
                            String s;
                            // The last lap covers only the fraction of a unit past the last whole
                            // one, so its time is scaled up to a full unit. For example, 10.5 km
                            // with 150 s for the final 0.5 km gives 300 s, shown as 05'00".
                            if (i == _tr._ana.lap_time_km.length-1) {
                                double extra_dist = _tr._ana.total_distance % 1.0;
                                int extra_t = (int)(_tr._ana.lap_time_km[i]/extra_dist);
                                s = String.format("%1$02d'%2$02d\"", (extra_t/60), (extra_t%60));
                            } else {
                                s = String.format("%1$02d\'%2$02d\"", (int) (_tr._ana.lap_time_km[i] / 60), (int) (_tr._ana.lap_time_km[i] % 60));
                            }
                            co_0.setText(s);
                            // The running total adds the final partial lap's real time, not its
                            // scaled pace.
                            accu_t += _tr._ana.lap_time_km[i];
                            if (_tr.hrKmBpm != null && _tr.hrKmBpm.length() > 0) {
                                // optString returns an empty string when hrKmBpm has no value at
                                // this index, which leaves the cell blank.
                                co_1.setText(_tr.hrKmBpm.optString(i));
                            } else {
                                co_1.setText(Consts.strTime(accu_t));
                            }
                        } else {
                            // Same scheme in miles, using the per-mile lap array and the total
                            // distance converted to miles for the partial last lap.
                            if (i != _tr._ana.lap_time_mi.length - 1) {
                                co_n.setText(String.valueOf(i + 1));
                            } else {
                                co_n.setText(dFmt.format(_tr._ana.total_distance * Consts.KM_TO_MI));
                            }
                            co_n.getBackground().setAlpha(30);
                            String s;
                            if (i == _tr._ana.lap_time_mi.length - 1) {
                                double extra_dist = (_tr._ana.total_distance * Consts.KM_TO_MI) % 1.0;
                                int extra_t = (int) (_tr._ana.lap_time_mi[i] / extra_dist);
                                s = String.format("%1$02d'%2$02d\"", (extra_t / 60), (extra_t % 60));
                            } else {
                                s = String.format("%1$02d\'%2$02d\"", (int) (_tr._ana.lap_time_mi[i] / 60), (int) (_tr._ana.lap_time_mi[i] % 60));
                            }
                            co_0.setText(s);
                            accu_t += _tr._ana.lap_time_mi[i];
                            if (_tr.hrKmBpm != null && _tr.hrKmBpm.length() > 0) {
                                co_1.setText(_tr.hrKmBpm.optString(i));
                            } else {
                                co_1.setText(Consts.strTime(accu_t));
                            }
                        }
                        viewHolder.paceTableRowLayout.addView(cell);
                    }
                    break;
            }
        }
    }

    /**
     * Appends lap rows for indices from index_s up to but not including index_e, each showing lap
     * time with distance in metres and the lap's pace or speed compared with the fastest lap
     * min_lap. min_lap must index a lap with a positive distance, since its time is divided by
     * that distance.
     */
    final void drawLapTable(int index_s, int index_e, int min_lap, boolean add_header) {
        DecimalFormat dFmt = new DecimalFormat("0.00");

        // Seconds per kilometre of the fastest lap, with lap distances in kilometres; a 0.5 km lap
        // of 150 s gives 300.
        int min_pace = (int)(_tr._ana.lap_time_ary[min_lap] / _tr._ana.lap_dist_ary[min_lap]);

        if (add_header) {
            // Header.
            RelativeLayout cell = (RelativeLayout) LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.subitem_daily_record_laptable, null);
            TextView co_n = (TextView)cell.findViewById(R.id.laptable_col0);
            TextView co_0 = (TextView)cell.findViewById(R.id.laptable_col1);
            TextView co_1 = (TextView)cell.findViewById(R.id.laptable_col2);

            co_n.setBackgroundResource(R.color.pt_lap_title_bg);
            co_n.getBackground().setAlpha(100);
            co_n.setText(R.string.lap_count);
            co_0.setBackgroundResource(R.color.pt_time_dist_title_bg);
            co_0.getBackground().setAlpha(50);
            co_0.setText(R.string.time_dist);
            co_1.setBackgroundResource(R.color.pt_pace_title_bg);
            co_1.getBackground().setAlpha(100);
            co_1.setText(R.string.pace_difference);

            // The header is added only for these types, swimming included; a type missing here
            // also matches no row branch below.
            switch (_tr._workout_type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 6:
                case 7:
                case 8:
                case 11:
                case 12:
                    viewHolder.lapTableRowLayout.addView(cell);
                    break;
            }
        }

        // For swimming, pace is compared per 100 m, so both the reference and each lap's pace are
        // divided by 10.
        if (_tr._workout_type == 8) {
            min_pace /= 10;
        }

        for (int i=index_s; i<index_e; i++) {
            RelativeLayout cell = (RelativeLayout) LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.subitem_daily_record_laptable, null);
            TextView co_n = (TextView)cell.findViewById(R.id.laptable_col0);
            TextView co_0 = (TextView)cell.findViewById(R.id.laptable_col1);
            TextView co_1 = (TextView)cell.findViewById(R.id.laptable_col2);

            // Lap numbers are one-based.
            co_n.setText(String.valueOf(i+1));
            co_n.getBackground().setAlpha(30);
            int tp = _tr._workout_type;
            String add_on = "";
            int pace;
            switch (tp) {
                // Swim lap example: 0.1 km in 120 s gives 1200 s per km, then 120 per 100 m, shown
                // as 02'00" with the distance column reading 100.
                case 8:
                    if (i < _tr._ana.lap_time_ary.length) {
                        pace = (int)(_tr._ana.lap_time_ary[i] / _tr._ana.lap_dist_ary[i]);
                        pace /= 10;
                        // Positive for laps slower than the fastest; zero marks the fastest lap
                        // itself.
                        int pace_diff = pace - min_pace;

                        String s = String.format("%1$02d'%2$02d\"", (int)(_tr._ana.lap_time_ary[i]/60), (int)(_tr._ana.lap_time_ary[i]%60));
                        s += " / " + String.valueOf((int)(_tr._ana.lap_dist_ary[i] * 1000));
                        co_0.setText(s);
                        // Slower laps get the gap appended as +mm'ss", so a pace of 130 against a
                        // best of 120 adds (+00'10"). The fastest lap instead gets the highlight
                        // background and white text.
                        if (pace_diff > 0) {
                            add_on = " (" + "+" + String.format("%1$02d'%2$02d\"", pace_diff / 60, pace_diff % 60) + ")";
                        } else if (pace_diff == 0){
                            co_1.setBackgroundResource(R.color.pt_min_pace_bg);
                            co_1.setTextColor(Color.parseColor("#ffffff"));
                        }

                        // Laps with no distance show a dash instead of a pace.
                        if (_tr._ana.lap_dist_ary[i] > 0)
                            co_1.setText(String.format("%1$02d'%2$02d\"", pace / 60, pace % 60) + add_on);
                        else co_1.setText("-");
                    }
                    // Unlike the other branches, the swim row is added even when i is past the lap
                    // arrays, where it carries only its number.
                    viewHolder.lapTableRowLayout.addView(cell);
                    break;

                // Run-like types: the same comparison as swimming, but pace stays per kilometre,
                // or is converted to per mile for other units.
                case 0:
                case 1:
                case 2:
                case 3:
                case 6:
                case 12:
                    if (i < _tr._ana.lap_time_ary.length) {
                        pace = (int)(_tr._ana.lap_time_ary[i] / _tr._ana.lap_dist_ary[i]);
                        int pace_diff = pace - min_pace;

                        String s;

                        if(_user_unit == 1) {
                            s = String.format("%1$02d'%2$02d\"", (int)(_tr._ana.lap_time_ary[i]/60), (int)(_tr._ana.lap_time_ary[i]%60));
                            s += " / " + String.valueOf((int)(_tr._ana.lap_dist_ary[i] * 1000));
                        } else {
                            s = String.format("%1$02d'%2$02d\"", (int)(_tr._ana.lap_time_ary[i]/60), (int)(_tr._ana.lap_time_ary[i]%60));
                            s += " / " + String.valueOf((int)((_tr._ana.lap_dist_ary[i] * Consts.KM_TO_MI) * 1000));

                            // Seconds per km divided by KM_TO_MI gives seconds per mile. A
                            // compound assignment on an int truncates the result, so 300 s/km
                            // becomes 482 rather than 482.8. The pace difference is converted in
                            // the same way.
                            pace /= Consts.KM_TO_MI;
                            pace_diff /= Consts.KM_TO_MI;
                        }

                        co_0.setText(s);

                        if (pace_diff > 0) {
                            add_on = " (" + "+" + String.format("%1$02d'%2$02d\"", pace_diff / 60, pace_diff % 60) + ")";
                        } else if (pace_diff == 0) {
                            co_1.setBackgroundResource(R.color.pt_min_pace_bg);
                            co_1.setTextColor(Color.parseColor("#ffffff"));
                        }
                        if (_tr._ana.lap_dist_ary[i] > 0)
                            co_1.setText(String.format("%1$02d'%2$02d\"", pace / 60, pace % 60) + add_on);
                        else co_1.setText("-");
                        viewHolder.lapTableRowLayout.addView(cell);
                    }
                    break;

                // Cycling types compare speeds instead of paces. A lap pace of 120 s per km is
                // 30.00 km/h; against a best of 100 (36.00 km/h) the gap is -6.00, shown as 30.00
                // (-6.00).
                case 7:
                case 11:
                    if (i < _tr._ana.lap_time_ary.length) {
                        pace = (int)(_tr._ana.lap_time_ary[i] / _tr._ana.lap_dist_ary[i]);
                        // Speed (per hour) and its difference to the fastest lap.
                        double s = 3600.0 / pace;
                        double pace_diff_s = s - 3600.0 / min_pace;
                        if (_user_unit == 1) {
                            String s_ = String.format("%1$02d'%2$02d\"", (int)(_tr._ana.lap_time_ary[i]/60), (int)(_tr._ana.lap_time_ary[i]%60));
                            s_ += " / " + String.valueOf((int)(_tr._ana.lap_dist_ary[i] * 1000));
                            co_0.setText(s_);
                        } else {
                            String s_ = String.format("%1$02d'%2$02d\"", (int)(_tr._ana.lap_time_ary[i]/60), (int)(_tr._ana.lap_time_ary[i]%60));
                            s_ += " / " + String.valueOf((int)((_tr._ana.lap_dist_ary[i] * Consts.KM_TO_MI) * 1000));
                            co_0.setText(s_);
                            // Speed and its gap are converted after the distance text is built, so
                            // only the third column changes unit.
                            s *= Consts.KM_TO_MI;
                            pace_diff_s *= Consts.KM_TO_MI;
                        }

                        // Slower laps have a negative gap, printed as a minus sign and its
                        // absolute value; a zero gap marks the fastest lap.
                        if (pace_diff_s < 0) {
                            add_on = " (" + "-" + dFmt.format(Math.abs(pace_diff_s)) + ")";
                        } else if (pace_diff_s == 0) {
                            co_1.setBackgroundResource(R.color.pt_min_pace_bg);
                            co_1.setTextColor(Color.parseColor("#ffffff"));
                        }
                        if (_tr._ana.lap_dist_ary[i] > 0) {
                            co_1.setText(dFmt.format(s) + add_on);
                        } else co_1.setText("-");
                        viewHolder.lapTableRowLayout.addView(cell);
                    }
                    break;
            }
        }
    }

    /**
     * Fills multiSportLayout from _tr.multiSports: a coloured header row, then one row per leg
     * with its name, distance and time. In detail mode each entry of multiSportDatas follows as
     * its own split table after a blank spacer row. initViews clears the layout before calling
     * this, so rows are not doubled on a recycled row.
     */
    void drawMultiSportTable() {
        RelativeLayout cell = (RelativeLayout) LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.subitem_daily_record_pacetable, null);
        TextView co_n = (TextView)cell.findViewById(R.id.pacetable_col0);
        TextView co_0 = (TextView)cell.findViewById(R.id.pacetable_col1);
        TextView co_1 = (TextView)cell.findViewById(R.id.pacetable_col2);

        co_n.setText(context.getString(R.string.multi_sport_type));
        co_0.setText(context.getString(R.string.distance));
        co_1.setText(context.getString(R.string.time));
        co_n.setTextColor(Color.WHITE);
        co_0.setTextColor(Color.WHITE);
        co_1.setTextColor(Color.WHITE);
        co_n.setBackgroundColor(context.getResources().getColor(R.color.red_challenge));
        co_0.setBackgroundColor(context.getResources().getColor(R.color.main_green));
        co_1.setBackgroundColor(context.getResources().getColor(R.color.red_challenge));

        viewHolder.multiSportLayout.addView(cell);

        for (int i=0; i<_tr.multiSports.size(); i++) {
            RelativeLayout _cell = (RelativeLayout) LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.subitem_daily_record_pacetable, null);
            TextView _co_n = (TextView)_cell.findViewById(R.id.pacetable_col0);
            TextView _co_0 = (TextView)_cell.findViewById(R.id.pacetable_col1);
            TextView _co_1 = (TextView)_cell.findViewById(R.id.pacetable_col2);

            // The three known leg names map to localised strings; any other name is shown as
            // stored.
            switch (_tr.multiSports.get(i).name) {
                case "swimming":
                    _co_n.setText(context.getString(R.string.user_goal_swimming));
                    break;

                case "cycling":
                    _co_n.setText(context.getString(R.string.user_goal_cycling));
                    break;

                case "running":
                    _co_n.setText(context.getString(R.string.user_goal_running));
                    break;

                default:
                    _co_n.setText(_tr.multiSports.get(i).name);
                    break;
            }

            _co_n.setBackgroundColor(Color.WHITE);
            // Distance is printed with String.valueOf, so no unit or fixed decimals are added.
            _co_0.setText(String.valueOf(_tr.multiSports.get(i).dist));
            _co_1.setText(Consts.strTime(_tr.multiSports.get(i).time));

            viewHolder.multiSportLayout.addView(_cell);
        }

        // Split tables appear only on the detail page.
        if (_detail_mode && _tr.multiSportDatas != null && _tr.multiSportDatas.size() > 0) {
            for (int k=0; k<_tr.multiSportDatas.size(); k++) {
                addBlankRow(); // 加入空行。

                TrainingRecord.MultiSportData msd = _tr.multiSportDatas.get(k);
                addSportTable(msd);
            }
        }

        viewHolder.multiSportLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one sport's heading row, then one row per split detail showing the split label, its
     * data text and the accumulated time as stored, with no further formatting.
     */
    private void addSportTable(TrainingRecord.MultiSportData msd) {
        addSportHeader(msd.sport);

        ArrayList<TrainingRecord.MultiSportDataDetail> details = msd.dataDetails;
        for (int j=0; j<details.size(); j++) {
            TrainingRecord.MultiSportDataDetail detail = details.get(j);

            RelativeLayout _cell = (RelativeLayout) LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.subitem_daily_record_laptable, null);
            TextView _co_n = (TextView)_cell.findViewById(R.id.laptable_col0);
            TextView _co_0 = (TextView)_cell.findViewById(R.id.laptable_col1);
            TextView _co_1 = (TextView)_cell.findViewById(R.id.laptable_col2);

            // The first detail row is tinted across all three cells, the rest only in the first
            // column.
            if (j == 0) {
                _co_n.setBackgroundResource(R.color.logo_yellow);
                _co_n.getBackground().setAlpha(50);
                _co_0.setBackgroundResource(R.color.logo_yellow);
                _co_0.getBackground().setAlpha(50);
                _co_1.setBackgroundResource(R.color.logo_yellow);
                _co_1.getBackground().setAlpha(50);
            } else {
                _co_n.setBackgroundResource(R.color.text_normal);
                _co_n.getBackground().setAlpha(50);
            }

            _co_n.setText(detail.split);
            _co_0.setText(detail.data);
            _co_1.setText(detail.accTime);

            viewHolder.multiSportLayout.addView(_cell);
        }
    }

    /**
     * Heading row for one sport's split table; the name follows the same mapping as the summary
     * rows and the other two cells stay empty.
     */
    private void addSportHeader(String tpName) {
        RelativeLayout _cell = (RelativeLayout) LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.subitem_daily_record_laptable, null);
        TextView _co_n = (TextView)_cell.findViewById(R.id.laptable_col0);
        TextView _co_0 = (TextView)_cell.findViewById(R.id.laptable_col1);
        TextView _co_1 = (TextView)_cell.findViewById(R.id.laptable_col2);

        _co_n.setBackgroundColor(Color.WHITE);

        switch (tpName) {
            case "swimming":
                _co_n.setText(context.getString(R.string.user_goal_swimming));
                break;

            case "cycling":
                _co_n.setText(context.getString(R.string.user_goal_cycling));
                break;
            case "running":
                _co_n.setText(context.getString(R.string.user_goal_running));
                break;
            default:
                _co_n.setText(tpName);
                break;
        }
        _co_0.setText("");
        _co_1.setText("");

        viewHolder.multiSportLayout.addView(_cell);
    }

    /**
     * Empty pace-table row used as a visual gap between split tables.
     */
    private void addBlankRow() {
        RelativeLayout cell = (RelativeLayout) LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.subitem_daily_record_pacetable, null);
        TextView co_n = (TextView)cell.findViewById(R.id.pacetable_col0);
        TextView co_0 = (TextView)cell.findViewById(R.id.pacetable_col1);
        TextView co_1 = (TextView)cell.findViewById(R.id.pacetable_col2);

        co_n.setBackgroundColor(Color.WHITE);

        co_n.setText("");
        co_0.setText("");
        co_1.setText("");

        viewHolder.multiSportLayout.addView(cell);
    }

    /**
     * Fills every widget from _tr in a fixed order: identity and goal, race or normal summary,
     * distance and pace per workout type, medals, the detail line, pace summary, multi-sport
     * table, photos, then the detail-only tables, map and charts, status, description and the
     * action footer. Visibility is set on each branch because a recycled list row still carries
     * the previous record's state. Returns at once when there is no record.
     */
    void initViews() {
        if (_tr == null) return;

        win_width = _parent_layout.getContext().getResources().getDisplayMetrics().widthPixels;

        // Both the race icon and its layout call goRace.
        viewHolder.imageViewGoRace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goRace();
            }
        });
        viewHolder.layoutGoRace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goRace();
            }
        });

        // Without a photo URL the image is cleared and any pending load on this view is cancelled,
        // so a recycled row shows no picture from its previous record.
        if (_tr._owner != null && _tr._owner.photo_img != null && !TextUtils.isEmpty(_tr._owner.photo_img)) {
            UtilsMgr.getImageLoader(context).displayImage(_tr._owner.photo_img, viewHolder.profileImage, UtilsMgr.getDisplayOptions(), null);
        } else {
            UtilsMgr.getImageLoader(context).cancelDisplayTask(viewHolder.profileImage);
            viewHolder.profileImage.setImageDrawable(null);
        }

        // Tapping the picture or the name opens the owner's dashboard; the Like object only
        // carries the owner's id, name and picture URL. The root's context must be an
        // MWMainActivity.
        viewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Like like = new Like();
                like.setId(String.valueOf(_tr._owner.id));
                like.setName(_tr._owner.name);
                like.setImgUrl(_tr._owner.photo_img);
                MWMainActivity activity = (MWMainActivity) _parent_layout.getContext();
                activity.replaceFragment(FragUtils.FragID.DASHBOARD, false, true, like);
            }
        });

        if (_tr._owner != null && _tr._owner.name != null && !_tr._owner.name.isEmpty()) {
            // Html.fromHtml decodes HTML entities in the name, for example "&amp;" becomes "&".
            viewHolder.profileText.setText(Html.fromHtml(_tr._owner.name).toString());
        } else {
            // Reached when there is no owner or the name is null or empty; the text is then empty,
            // or null when the name itself is null.
            viewHolder.profileText.setText(_tr._owner != null ? _tr._owner.name : "");
        }
        viewHolder.profileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Like like = new Like();
                like.setId(String.valueOf(_tr._owner.id));
                like.setName(_tr._owner.name);
                like.setImgUrl(_tr._owner.photo_img);
                MWMainActivity activity = (MWMainActivity) _parent_layout.getContext();
                activity.replaceFragment(FragUtils.FragID.DASHBOARD, false, true, like);
            }
        });

        // Breaks the record time into fields used for the month name and the date line; Time
        // months run from 0, which is also what Calendar.MONTH expects.
        Time time = new Time();
        time.set(_tr._date_time_utc);

        viewHolder.monthValue.setTypeface(UtilsMgr.getDinTf(context));

        //get month name
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, time.month);
        String monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());

        // The goal line is hidden and reset to black first, and shown only when the matching
        // monthly goal is positive.
        viewHolder.goalLayout.setVisibility(View.GONE);
        viewHolder.goalText.setTextColor(Color.BLACK);
        double percent;
        // Progress is the month total over the goal times 100, capped at 100 with the text turned
        // red. For example, 150 km run against a 100 km goal gives 150, shown as 100 in red.
        switch (_tr._workout_type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 12:
            case 20:
                if (_tr._summary != null && _tr._summary.goalRunDist > 0) {
                    percent = _tr._summary.sum_run_dist/_tr._summary.goalRunDist*100;
                    if (percent > 100) {
                        viewHolder.goalText.setTextColor(context.getResources().getColor(R.color.red_challenge));
                        percent = 100;
                    }
                    viewHolder.goalLayout.setVisibility(View.VISIBLE);
                    viewHolder.goalText.setText(String.format(context.getString(R.string.month_goal_percent), monthName, _tr._summary.goalRunDist, context.getString(R.string.km), percent));
                }
                break;
            case 7:
            case 11:
                if (_tr._summary != null && _tr._summary.goalBikeDist > 0) {
                    percent = _tr._summary.sum_bike_dist/_tr._summary.goalBikeDist*100;
                    if (percent > 100) {
                        viewHolder.goalText.setTextColor(context.getResources().getColor(R.color.red_challenge));
                        percent = 100;
                    }
                    viewHolder.goalLayout.setVisibility(View.VISIBLE);
                    viewHolder.goalText.setText(String.format(context.getString(R.string.month_goal_percent), monthName, _tr._summary.goalBikeDist, context.getString(R.string.km), percent));
                }
                break;
            case 8:
                if (_tr._summary != null && _tr._summary.goalSwimDist > 0) {
                    percent = _tr._summary.sum_swim_dist/_tr._summary.goalSwimDist*100;
                    if (percent > 100) {
                        viewHolder.goalText.setTextColor(context.getResources().getColor(R.color.red_challenge));
                        percent = 100;
                    }
                    viewHolder.goalLayout.setVisibility(View.VISIBLE);
                    viewHolder.goalText.setText(String.format(context.getString(R.string.month_goal_percent), monthName, _tr._summary.goalSwimDist, context.getString(R.string.km), percent));
                }
                break;
        }

        viewHolder.raceDistance.setTypeface(UtilsMgr.getDinTf(context));
        viewHolder.raceTime.setTypeface(UtilsMgr.getDinTf(context));
        viewHolder.racePace.setTypeface(UtilsMgr.getDinTf(context));

        // Hidden by default; only the owner of a race without a rating sees it.
        viewHolder.layoutAddRating.setVisibility(View.GONE);

        // A race shows the race summary block in place of the normal summary line, plus its rating
        // and plan declaration when present.
        if (_tr._is_race) {
            viewHolder.raceSummaryLayout.setVisibility(View.VISIBLE);
            viewHolder.recordSummaryLayout.setVisibility(View.GONE);

            viewHolder.layoutRatingScoreFrame.setVisibility(View.GONE);
            viewHolder.textViewRacePlanDeclaration.setVisibility(View.GONE);

            viewHolder.raceName.setText(_tr.raceName);

            // A positive score shows the stars, the comment and any plan declaration, and only the
            // owner gets the edit link. Without a score, only the owner sees the add-rating entry.
            int score = _tr.getRatingScore();
            if (score > 0) {
                viewHolder.layoutRatingScoreFrame.setVisibility(View.VISIBLE);
                viewHolder.textViewCommentModify.setVisibility(View.GONE);

                viewHolder.ratingBarRatingScore.setRating(score);
                viewHolder.textViewRatingComment.setText(_tr.getRatingComment());

                String planString = _tr.getRacePlanDeclaration();
                if (planString != null && !planString.isEmpty()) {
                    viewHolder.textViewRacePlanDeclaration.setVisibility(View.VISIBLE);
                    viewHolder.textViewRacePlanDeclaration.setText(String.format(context.getString(R.string.item_declaration), planString));
                }

                if (_tr._owner.id == _user_id) {
                    viewHolder.textViewCommentModify.setVisibility(View.VISIBLE);
                    // Pops the current back-stack entry first, then opens the rating page with the
                    // race details from prepareModifyRating.
                    viewHolder.textViewCommentModify.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MWMainActivity) context).getSupportFragmentManager().popBackStack();
                            prepareModifyRating();
                        }
                    });
                }
            } else {
                if (_tr._owner.id == _user_id) {
                    viewHolder.layoutAddRating.setVisibility(View.VISIBLE);
                    viewHolder.layoutAddRating.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MWMainActivity) context).getSupportFragmentManager().popBackStack();
                            prepareModifyRating();
                        }
                    });
                }
            }
        } else {
            viewHolder.raceSummaryLayout.setVisibility(View.GONE);
            viewHolder.recordSummaryLayout.setVisibility(View.VISIBLE);
        }

        // The label is the upload type's text, a space when that text is not empty, then the
        // manual or normal upload string.
        int uploadType = _tr.getUploadType();
        TrainingRecord.UploadType type = TrainingRecord.UploadType.ANDROID_MANUAL;
        type.setValue(uploadType);
        boolean isManual = type.isManual();
        viewHolder.uploadType.setText(type.getString() + (type.getString() == "" ? "" : " ") + (isManual ? _str_mgr.getString(R.string.manual_upload) : _str_mgr.getString(R.string.upload)));
        viewHolder.uploadTime.setText(UtilsMgr.getUploadTimeString(context, _tr._create_time));

        DecimalFormat dFmt = new DecimalFormat("0.00");

        // Shared summary widgets are made visible again; the branch for types without distance
        // hides them below.
        viewHolder.distance.setVisibility(View.VISIBLE);
        viewHolder.pace.setVisibility(View.VISIBLE);
        viewHolder.pipe1.setVisibility(View.VISIBLE);
        viewHolder.pipe2.setVisibility(View.VISIBLE);
        // The unit may have been hidden by getRaceDistanceString on an earlier bind, so it is
        // shown again here first. Its text is cleared too, since a swim record sets it to metres.
        viewHolder.raceDistanceUnit.setVisibility(View.VISIBLE);
        viewHolder.raceDistanceUnit.setText("");
        viewHolder.monthLayout.setVisibility(View.VISIBLE);
        // Distance, pace and monthly totals per workout type. Run-like types show pace as time per
        // unit, cycling shows speed, swimming shows metres and minutes per 100 m, and the types
        // without distance show neither.
        switch (_tr._workout_type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 12:
                viewHolder.monthText.setText(monthName + " " + _str_mgr.getString(R.string.total_dist));
                if (_user_unit == 1) {
                    viewHolder.distance.setText(String.format(distanceFormat + _str_mgr.getString(R.string.km), _tr._distance_km));
                    viewHolder.raceDistance.setText(getRaceDistanceString(_tr._distance_km, false));
                    // Seconds per unit, truncated to whole seconds; 3000 s over 10 km gives 300,
                    // shown as 05:00/km. Minutes are taken modulo 60.
                    long pace = (long) (_tr._time_interval / _tr._distance_km);
                    viewHolder.pace.setText(String.format("%1$02d:%2$02d", (int) (pace / 60 % 60), (int) (pace % 60)) + "/km");
                    // A zero pace hides the race pace and its unit instead of showing 00:00.
                    if (pace == 0) {
                        viewHolder.racePace.setVisibility(View.GONE);
                        viewHolder.raceUnit.setVisibility(View.GONE);
                    } else {
                        viewHolder.racePace.setText(String.format("%1$02d:%2$02d", (int) (pace / 60 % 60), (int) (pace % 60)));
                        viewHolder.racePace.setVisibility(View.VISIBLE);
                        viewHolder.raceUnit.setText("/km");
                        viewHolder.raceUnit.setVisibility(View.VISIBLE);
                    }
                    // The month total comes from the record's summary, or 0 when there is none.
                    viewHolder.monthValue.setText(dFmt.format(_tr._summary!=null ? _tr._summary.sum_run_dist : 0));
                    viewHolder.monthValueUnit.setText(_str_mgr.getString(R.string.km));
                } else {
                    viewHolder.distance.setText(String.format(distanceFormat + _str_mgr.getString(R.string.mi), _tr._distance_km * Consts.KM_TO_MI));
                    viewHolder.raceDistance.setText(getRaceDistanceString(_tr._distance_km, true));
                    long pace = (long) (_tr._time_interval / (_tr._distance_km * Consts.KM_TO_MI));
                    viewHolder.pace.setText(String.format("%1$02d:%2$02d", (int) (pace / 60 % 60), (int) (pace % 60)) + "/mi");
                    if (pace == 0) {
                        viewHolder.racePace.setVisibility(View.GONE);
                        viewHolder.raceUnit.setVisibility(View.GONE);
                    } else {
                        viewHolder.racePace.setText(String.format("%1$02d:%2$02d", (int) (pace / 60 % 60), (int) (pace % 60)));
                        viewHolder.racePace.setVisibility(View.VISIBLE);
                        viewHolder.raceUnit.setText("/mi");
                        viewHolder.raceUnit.setVisibility(View.VISIBLE);
                    }
                    viewHolder.monthValue.setText(dFmt.format(_tr._summary!=null ? _tr._summary.sum_run_dist*Consts.KM_TO_MI : 0));
                    viewHolder.monthValueUnit.setText(_str_mgr.getString(R.string.mi));
                }

                // The shoe line shows brand, name and the shoe's total distance in the user's
                // unit; without shoes the line is hidden.
                if (_tr._equip_shoes != null) {
                    viewHolder.equipLayout.setVisibility(View.VISIBLE);
                    viewHolder.equipImage.setVisibility(View.VISIBLE);
                    viewHolder.equipImage.setImageResource(R.drawable._ic_equip_shoe);
                    viewHolder.equipText.setText(_tr._equip_shoes.brand + " " + _tr._equip_shoes.name + " ");
                    // Formatted to two decimals, for example 123.456 becomes "123.46".
                    if (_user_unit == 1) viewHolder.equipValue.setText(dFmt.format(_tr._equip_shoes.dist)+_str_mgr.getString(R.string.km));
                    else viewHolder.equipValue.setText(dFmt.format(_tr._equip_shoes.dist*Consts.KM_TO_MI)+_str_mgr.getString(R.string.mi));
                } else {
                    viewHolder.equipLayout.setVisibility(View.GONE);
                }
                break;
            // Cycling types use the bike distance instead of the general distance, show speed per
            // hour, and list the bike as equipment.
            case 7:
            case 11:
                viewHolder.monthText.setText(monthName + " " + _str_mgr.getString(R.string.total_dist));
                if (_user_unit == 1) {
                    viewHolder.distance.setText(dFmt.format(_tr._dist_bike) + _str_mgr.getString(R.string.km));
                    viewHolder.raceDistance.setText(dFmt.format(_tr._dist_bike));
                    // Speed in km/h. For example, 40 km in 5400 s gives 26.67, which is shown as
                    // "26.67".
                    double pace = _tr._dist_bike / (_tr._time_interval / 3600.0);
                    viewHolder.pace.setText(dFmt.format(pace)+" km/h");
                    if (pace == 0) {
                        viewHolder.racePace.setVisibility(View.GONE);
                        viewHolder.raceUnit.setVisibility(View.GONE);
                    } else {
                        viewHolder.racePace.setText(dFmt.format(pace));
                        viewHolder.racePace.setVisibility(View.VISIBLE);
                        viewHolder.raceUnit.setText("km/h");
                        viewHolder.raceUnit.setVisibility(View.VISIBLE);
                    }
                    viewHolder.monthValue.setText(dFmt.format(_tr._summary!=null ? _tr._summary.sum_bike_dist : 0));
                    viewHolder.monthValueUnit.setText(_str_mgr.getString(R.string.km));
                } else {
                    viewHolder.distance.setText(dFmt.format(_tr._dist_bike*Consts.KM_TO_MI) + _str_mgr.getString(R.string.mi));
                    viewHolder.raceDistance.setText(dFmt.format(_tr._dist_bike*Consts.KM_TO_MI));
                    double pace = (_tr._dist_bike*Consts.KM_TO_MI) / (_tr._time_interval / 3600.0);
                    viewHolder.pace.setText(dFmt.format(pace) + " mph");
                    if (pace == 0) {
                        viewHolder.racePace.setVisibility(View.GONE);
                        viewHolder.raceUnit.setVisibility(View.GONE);
                    } else {
                        viewHolder.racePace.setText(dFmt.format(pace));
                        viewHolder.racePace.setVisibility(View.VISIBLE);
                        viewHolder.raceUnit.setText("mph");
                        viewHolder.raceUnit.setVisibility(View.VISIBLE);
                    }
                    viewHolder.monthValue.setText(dFmt.format(_tr._summary!=null ? _tr._summary.sum_bike_dist*Consts.KM_TO_MI : 0));
                    viewHolder.monthValueUnit.setText(_str_mgr.getString(R.string.mi));
                }
                if (_tr._equip_bike != null) {
                    viewHolder.equipLayout.setVisibility(View.VISIBLE);
                    viewHolder.equipImage.setVisibility(View.VISIBLE);
                    viewHolder.equipImage.setImageResource(R.drawable.daily_record_equip_bike);
                    viewHolder.equipText.setText(_tr._equip_bike.name + " ");
                    if (_user_unit == 1) viewHolder.equipValue.setText(dFmt.format(_tr._equip_bike.dist)+_str_mgr.getString(R.string.km));
                    else viewHolder.equipValue.setText(dFmt.format(_tr._equip_bike.dist*Consts.KM_TO_MI)+_str_mgr.getString(R.string.mi));
                } else {
                    viewHolder.equipLayout.setVisibility(View.GONE);
                }
                break;
            // Swimming is shown in metres and per 100 m whatever the user's unit, and its monthly
            // total is always in kilometres.
            case 8:
                viewHolder.monthText.setText(monthName + " " + _str_mgr.getString(R.string.total_dist));
                // Kilometres to whole metres, truncated: 1.5 km shows as 1500m.
                viewHolder.distance.setText(String.valueOf((int)(_tr._dist_swim * 1000)) + "m");
                viewHolder.raceDistance.setText(String.valueOf((int)(_tr._dist_swim * 1000)));
                viewHolder.raceDistanceUnit.setText(context.getString(R.string.item_meter));
                // Decimal minutes per 100 m, using km times 10 as the number of 100 m units. For
                // example, 1.5 km in 1800 s gives 30 / 15 = 2.0, shown as "2.00".
                double pace = (_tr._time_interval / 60.0) / (_tr._dist_swim * 10);
                viewHolder.pace.setText(dFmt.format(pace) + "/100m");
                if (pace == 0) {
                    viewHolder.racePace.setVisibility(View.GONE);
                    viewHolder.raceUnit.setVisibility(View.GONE);
                } else {
                    viewHolder.racePace.setText(dFmt.format(pace));
                    viewHolder.racePace.setVisibility(View.VISIBLE);
                    viewHolder.raceUnit.setText("/100m");
                    viewHolder.raceUnit.setVisibility(View.VISIBLE);
                }
                viewHolder.monthValue.setText(dFmt.format(_tr._summary!=null ? _tr._summary.sum_swim_dist : 0));
                viewHolder.monthValueUnit.setText(_str_mgr.getString(R.string.km));
                viewHolder.equipLayout.setVisibility(View.GONE);
                break;
            // Types without a distance hide distance, pace, both separators, the equipment line
            // and the monthly total, so only the time remains.
            case 9:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                viewHolder.distance.setVisibility(View.GONE);
                viewHolder.pace.setVisibility(View.GONE);
                viewHolder.pipe1.setVisibility(View.GONE);
                viewHolder.pipe2.setVisibility(View.GONE);
                viewHolder.equipLayout.setVisibility(View.GONE);
                viewHolder.monthLayout.setVisibility(View.GONE);
                break;
            default:
                viewHolder.equipLayout.setVisibility(View.GONE);
                break;
        }

        if (_tr.isMultiSport) {
            // 因: 複合式，不會有配速資訊，需要另算距離。
            double d = 0;
            if (_tr.multiSports != null) {
                for (TrainingRecord.MultiSport ms : _tr.multiSports) {
                    if (TextUtils.equals(ms.name, "running") || TextUtils.equals(ms.name, "swimming") || TextUtils.equals(ms.name, "cycling")) {
                        d += ms.dist;
                    }
                }
            }
            // Sum of the three known legs, rounded to whole kilometres: 1.5, 40 and 10 give 51.5,
            // shown as 52. This replaces the distance text set by the type switch above.
            viewHolder.distance.setText(String.format("%.0f" + context.getString(R.string.km), d));
            viewHolder.raceDistance.setText(String.format("%.0f" + context.getString(R.string.km), d));
        }

        // The medal is hidden first and shown only by a branch below that picks an icon.
        viewHolder.medal.setVisibility(View.GONE);
        switch (_tr._workout_type) {
            case 1:
                // Full marathon medal by finish time: up to 10800 s, 14400 s and 18000 s pick the
                // sub-3, sub-4 and sub-5 icons, and anything slower the plain one.
                if(_tr._time_interval <= 10800 ) {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardicon_sub3);
                } else if(_tr._time_interval <= 14400 ) {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardicon_sub4);
                } else if(_tr._time_interval <= 18000 ) {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardicon_sub5);
                } else {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardicon_m);
                }
                break;
            // Half marathon, ultra and duathlon types always show their fixed icon.
            case 2:
                viewHolder.medal.setVisibility(View.VISIBLE);
                viewHolder.medal.setImageResource(R.drawable.awardicon_hm);
                break;
            case 3:
                viewHolder.medal.setVisibility(View.VISIBLE);
                viewHolder.medal.setImageResource(R.drawable.awardicon_um);
                break;
            case 4:
                // Triathlon icon by total distance: 226 km or more, then 113 km or more, otherwise
                // the shortest one.
                if(_tr._distance_km >= 226) {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardiconion_triathion_226k);
                } else if(_tr._distance_km >= 113) {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardiconion_triathion_113k);
                } else {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardiconion_triathion_51k);
                }
                break;
            case 5:
                viewHolder.medal.setVisibility(View.VISIBLE);
                viewHolder.medal.setImageResource(R.drawable.awardiconion_duathion);
                break;
            case 6:
                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_running);

                // The monthly running total in whole hundreds of kilometres picks the medal: 350
                // km gives 3 and the 300 km icon, 900 km or more the top icon, under 100 km none.
                // The break inside the if leaves the outer switch and skips the lookup below.
                if (_tr._summary != null) {
                    int sum_run_dist = (int) _tr._summary.sum_run_dist;
                    if (sum_run_dist / 100 >= 9) {
                        viewHolder.medal.setVisibility(View.VISIBLE);
                        viewHolder.medal.setImageResource(R.drawable.awardicon_900k);
                        break;
                    }
                    switch (sum_run_dist / 100) {
                        case 1:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardicon_100k);
                            break;
                        case 2:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardicon_200k);
                            break;
                        case 3:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardicon_300k);
                            break;
                        case 4:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardicon_400k);
                            break;
                        case 5:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardicon_500k);
                            break;
                        case 6:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardicon_600k);
                            break;
                        case 7:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardicon_700k);
                            break;
                        case 8:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardicon_800k);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 7:
                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_cycling);

                if (_tr._summary != null) {
                    // Same scheme for the monthly cycling total on type 7: 1000 km or more gets
                    // the top icon, 300 to 999 km one icon per hundred, and less than 300 km none.
                    int sum_bike_dist = (int) _tr._summary.sum_bike_dist;
                    if (sum_bike_dist / 100 >= 10) {
                        viewHolder.medal.setVisibility(View.VISIBLE);
                        viewHolder.medal.setImageResource(R.drawable.awardiconbike_month1000k);
                        break;
                    }
                    switch (sum_bike_dist / 100) {
                        case 3:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_month300k);
                            break;
                        case 4:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_month400k);
                            break;
                        case 5:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_month500k);
                            break;
                        case 6:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_month600k);
                            break;
                        case 7:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_month700k);
                            break;
                        case 8:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_month800k);
                            break;
                        case 9:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_month900k);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 8:
                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_swimming);
                // A swim race always gets the race icon; otherwise the monthly swim total in tens
                // of kilometres picks one, 23 km giving the 20 km icon and 50 km or more the top
                // one.
                if (!_tr._is_race) {
                    if (_tr._summary != null) {
                        int sum_swim_dist = (int) _tr._summary.sum_swim_dist;
                        if (sum_swim_dist / 10 >= 5) {
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconswim_month50k);
                        } else {
                            switch (sum_swim_dist / 10) {
                                case 1:
                                    viewHolder.medal.setVisibility(View.VISIBLE);
                                    viewHolder.medal.setImageResource(R.drawable.awardiconswim_month10k);
                                    break;
                                case 2:
                                    viewHolder.medal.setVisibility(View.VISIBLE);
                                    viewHolder.medal.setImageResource(R.drawable.awardiconswim_month20k);
                                    break;
                                case 3:
                                    viewHolder.medal.setVisibility(View.VISIBLE);
                                    viewHolder.medal.setImageResource(R.drawable.awardiconswim_month30k);
                                    break;
                                case 4:
                                    viewHolder.medal.setVisibility(View.VISIBLE);
                                    viewHolder.medal.setImageResource(R.drawable.awardiconswim_month40k);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardiconswim);
                }
                viewHolder.equipLayout.setVisibility(View.GONE);
                break;
            case 9:
                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_workout);
                break;
            case 11:
                // Medal from this ride's own distance, not a monthly total: 500 km or more the top
                // icon, 100 to 499 km one per hundred, and under 100 km the generic bike icon.
                int dist_bike = (int)_tr._dist_bike;
                if (dist_bike / 100 >= 5) {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardiconbike_500k);
                    break;
                }
                switch (dist_bike/100) {
                    case 1:
                        viewHolder.medal.setVisibility(View.VISIBLE);
                        viewHolder.medal.setImageResource(R.drawable.awardiconbike_100k);
                        break;
                    case 2:
                        viewHolder.medal.setVisibility(View.VISIBLE);
                        viewHolder.medal.setImageResource(R.drawable.awardiconbike_200k);
                        break;
                    case 3:
                        viewHolder.medal.setVisibility(View.VISIBLE);
                        viewHolder.medal.setImageResource(R.drawable.awardiconbike_300k);
                        break;
                    case 4:
                        viewHolder.medal.setVisibility(View.VISIBLE);
                        viewHolder.medal.setImageResource(R.drawable.awardiconbike_400k);
                        break;
                    default:
                        viewHolder.medal.setVisibility(View.VISIBLE);
                        viewHolder.medal.setImageResource(R.drawable.awardiconbike);
                        break;
                }
                break;
            case 12:
                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_hiking);
                break;
            case 13:
                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_yoga);
                break;
            default:
                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_other);
                viewHolder.equipLayout.setVisibility(View.GONE);
                break;
        }

        // The detail line is HTML so Html.fromHtml can bold each value; it always starts with the
        // date, so every later part is joined with a separator.
        String detail = context.getString(R.string.date) + "：<b>" + String.format("%1$04d-%2$02d-%3$02d %4$02d:%5$02d", time.year, time.month+1, time.monthDay, time.hour, time.minute) + "</b>";
        // The optional parts are added only when at least one of place, weather, calories, steps,
        // steps per minute, stride or weather conditions is present; average heart rate, average
        // cadence and ascent also appear only when this holds.
        if ((_tr._place != null && !TextUtils.isEmpty(_tr._place))
                || (_tr._weather != null && !TextUtils.isEmpty(_tr._weather))
                || (_tr._calories > 0)
                || (_tr._ana != null && _tr._ana.total_steps > 0)
                || (_tr._ana != null && _tr._ana.SPM > 0)
                || (_tr._ana != null && _tr._ana.stride > 0)
                || (_tr._wc != null && _tr._wc.wcs.size() > 0)) {

            if (_tr._place != null && !TextUtils.isEmpty(_tr._place)) {
                if (detail.length() > 0)
                    detail += " | ";
                detail += context.getString(R.string.place)+"：<b>" + _tr._place + "</b>";
            }
            if (_tr._weather != null && !TextUtils.isEmpty(_tr._weather)) {
                if (detail.length() > 0)
                    detail += " | ";
                detail += context.getString(R.string.weather)+"：<b>" + _tr._weather + "</b>";
            }
            if (_tr.avgBpm > 0) {
                if (detail.length() > 0)
                    detail += " | ";
                detail += context.getString(R.string.avg_heart_rate)+"：<b>" + String.valueOf(_tr.avgBpm) + "</b>";
            }
            if(_tr.getAvgRPM() > 0){
                if (detail.length() > 0)
                    detail += " | ";
                detail += context.getString(R.string.avg_cadence)+"：<b>" + _tr.getAvgRPM() + "</b>";
            }
            if (_tr._calories > 0) {
                if (detail.length() > 0)
                    detail += " | ";
                detail += context.getString(R.string.calorie)+"：<b>" + String.valueOf(_tr._calories) + "Cal</b>";
            }

            if (_tr._ana != null && _tr._ana.total_steps > 0) {
                if (detail.length() > 0)
                    detail += " | ";
                detail += context.getString(R.string.total_steps)+"：<b>" + String.valueOf(_tr._ana.total_steps) + "</b>";
            }

            if (_tr._ana != null && _tr._ana.SPM > 0) {
                if (detail.length() > 0)
                    detail += " | ";
                detail += context.getString(R.string.SPM)+"：<b>" + String.valueOf(_tr._ana.SPM) + "</b>";
            }

            if (_tr._ana != null && _tr._ana.stride > 0) {
                if (detail.length() > 0)
                    detail += " | ";
                // Stride is stored in kilometres; times 100000 gives whole centimetres, so 0.0012
                // becomes 120 cm.
                detail += context.getString(R.string.stride)+"：<b>" + String.valueOf((int)(Math.floor(_tr._ana.stride*100000))) + " cm</b>";
            }

            // The earth-based ascent replaces the recorded one when positive, and ascent is shown
            // only above 10 m, truncated to whole metres.
            double total_ascend = 0;
            if (_tr._ana != null) total_ascend = _tr._ana.total_ascent;
            double earth_total_ascend = 0;
            if (_tr._ana != null) earth_total_ascend = _tr._ana.earth_total_ascent;
            if (earth_total_ascend > 0) total_ascend = earth_total_ascend;
            if (total_ascend > 10) {
                if (detail.length() > 0)
                    detail += " | ";
                detail += context.getString(R.string.total_ascent)+"：<b>" + String.valueOf((int)(Math.floor(total_ascend))) + " m</b>";
            }

            // Only the first weather entry is used, and only when longer than one character. Its
            // comma-separated fields are read by position: 0 is temperature, 1 humidity, 4 the
            // PM2.5 reading, and the rest are ignored.
            if (_tr._wc != null && _tr._wc.wcs.size() > 0) {
                if (_tr._wc.wcs.get(0).length() > 1) {
                    String[] wcs = _tr._wc.wcs.get(0).split(",");
                    for (int i = 0; i < wcs.length; i++) {
                        switch (i) {
                            case 0:
                                detail += " | " + context.getString(R.string.temperature) + "：<b>" + wcs[i] + "°C</b>";
                                break;
                            case 1:
                                detail += " | " + context.getString(R.string.humidity) + "：<b>" + wcs[i] + "</b>";
                                break;
                            case 4:
                                // The PM2.5 part is added only when processPM25 returns text,
                                // which happens for a positive reading.
                                String s = processPM25(wcs[i]);
                                if (s != "")
                                    detail += " | PM2.5：<b>" + s + "</b>";
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        viewHolder.detailText.setText(Html.fromHtml(detail));

        // One-line pace summary over the per-kilometre laps: minutes and seconds for most types,
        // speed to one decimal for cycling. Each value is followed by a space and a slash and the
        // last slash is cut, so laps of 300 and 310 s give 05:00 /05:10 with a trailing space.
        if (_tr._ana != null && _tr._ana.lap_time_km != null && _tr._ana.lap_time_km.length > 0) {
            String paceSummaryString = _parent_layout.getContext().getString(R.string.pace) + "：";
            for (int k = 0; k < _tr._ana.lap_time_km.length; k++) {
                if (k < DISPLAY_PACE_LIMIT) {
                    if (_tr._workout_type == 11 || _tr._workout_type == 7) {
                        paceSummaryString += String.format("%.1f", 3600.0 / (_tr._ana.lap_time_km[k])) + " /";
                    } else {
                        paceSummaryString += String.format("%1$02d:%2$02d", (int) (_tr._ana.lap_time_km[k] / 60), (int) (_tr._ana.lap_time_km[k] % 60)) + " /";
                    }
                }
            }
            paceSummaryString = paceSummaryString.substring(0, paceSummaryString.length()-1);
            if (DEBUG) Log.d(TAG, "paceSummaryString: " + paceSummaryString);

            viewHolder.paceSummary.setVisibility(View.VISIBLE);
            viewHolder.paceSummary.setText(paceSummaryString);
        } else {
            // Without per-kilometre laps there is no summary line.
            viewHolder.paceSummary.setVisibility(View.GONE);
        }

        // Types 13 to 19 map to entries 5 to 11 of the sport type array, placed in front of the
        // time; other types get no prefix.
        int sub_type = 0;
        switch (_tr._workout_type) {
            case 13: sub_type = 5; break;
            case 14: sub_type = 6; break;
            case 15: sub_type = 7; break;
            case 16: sub_type = 8; break;
            case 17: sub_type = 9; break;
            case 18: sub_type = 10; break;
            case 19: sub_type = 11; break;
        }
        String exercise_prefix = "";
        if (sub_type > 0) {
            String[] events_str_ary = context.getResources().getStringArray(R.array.sport_types);
            exercise_prefix = events_str_ary[sub_type] + " ";
        }

        String timeStr = exercise_prefix + Consts.strTime(_tr._time_interval);
        viewHolder.time.setText(timeStr);
        // A zero duration hides the race time instead of showing zero.
        if (_tr._time_interval == 0) {
            viewHolder.raceTime.setVisibility(View.GONE);
        } else {
            viewHolder.raceTime.setText(Consts.strTime(_tr._time_interval));
            viewHolder.raceTime.setVisibility(View.VISIBLE);
        }
        // Cleared before redrawing so a recycled row does not keep the previous record's rows;
        // shown again only by drawMultiSportTable.
        viewHolder.multiSportLayout.setVisibility(View.GONE);
        viewHolder.multiSportLayout.removeAllViews();
        if (_tr.multiSports != null && _tr.multiSports.size() > 0) {
            drawMultiSportTable();
        }

        // Photo area: one photo is sized to the screen width keeping its aspect ratio, while
        // several photos use a fixed 200 dp strip with up to three thumbnails and a +n badge for
        // the rest.
        viewHolder.picLayout.setVisibility(View.GONE);
        if (_tr._photos != null && _tr._photos.size() > 0) {
            int pW = 0, pH = 0;
            // A 1080-pixel-wide screen and an 800 by 600 photo give a height of 810; without a
            // known size the height stays 500 pixels.
            if (_tr._photos.size() == 1) {
                Resources res = context.getResources();
                // getSystem is a static method, so this reads the system display metrics, not
                // those of res.
                pW = res.getSystem().getDisplayMetrics().widthPixels;
                pH = 500;
                if (_tr._photos.get(0).height > 0 && _tr._photos.get(0).width > 0)
                    pH = (pW * _tr._photos.get(0).height) / _tr._photos.get(0).width;

                // The layout params are changed in place; requestLayout below applies the new
                // height.
                viewHolder.picLayout.getLayoutParams().height = pH;
            } else
                viewHolder.picLayout.getLayoutParams().height = UtilsMgr.dpToPixel(_parent_layout.getContext(), 200);

            viewHolder.picLayout.requestLayout();
            viewHolder.picLayout.setVisibility(View.VISIBLE);
            viewHolder.pic2Layout.setVisibility(View.GONE);
            viewHolder.pic3Layout.setVisibility(View.GONE);

            // Each thumbnail stores its index in _tr._photo_idx and then opens the photo page with
            // the record.
            viewHolder.pic1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _tr._photo_idx = 0;
                    Activity activity = (Activity) _parent_layout.getContext();
                    if (activity != null && activity instanceof MWMainActivity) {
                        MWMainActivity mwActivity = (MWMainActivity) activity;
                        mwActivity.replaceFragment(FragUtils.FragID.PHOTOS, false, true, _tr);
                    }
                }
            });
            UtilsMgr.getImageLoader(context).displayImage(_tr._photos.get(0).url, viewHolder.pic1, UtilsMgr.getDisplayOptions(), null);

            // The second and third frames start hidden on each bind and are shown only when those
            // photos exist.
            if (_tr._photos.size() >= 2) {
                viewHolder.pic2Layout.setVisibility(View.VISIBLE);
                viewHolder.pic3Layout.setVisibility(View.GONE);

                viewHolder.pic2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _tr._photo_idx = 1;
                        Activity activity = (Activity) _parent_layout.getContext();
                        if (activity != null && activity instanceof MWMainActivity) {
                            MWMainActivity mwActivity = (MWMainActivity) activity;
                            mwActivity.replaceFragment(FragUtils.FragID.PHOTOS, false, true, _tr);
                        }
                    }
                });
                UtilsMgr.getImageLoader(context).displayImage(_tr._photos.get(1).url, viewHolder.pic2, UtilsMgr.getDisplayOptions(), null);
                if (_tr._photos.size() >= 3) {
                    viewHolder.pic3Layout.setVisibility(View.VISIBLE);
                    viewHolder.morePic.setVisibility(View.GONE);

                    viewHolder.pic3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            _tr._photo_idx = 2;
                            Activity activity = (Activity) _parent_layout.getContext();
                            if (activity != null && activity instanceof MWMainActivity) {
                                MWMainActivity mwActivity = (MWMainActivity) activity;
                                mwActivity.replaceFragment(FragUtils.FragID.PHOTOS, false, true, _tr);
                            }
                        }
                    });
                    UtilsMgr.getImageLoader(context).displayImage(_tr._photos.get(2).url, viewHolder.pic3, UtilsMgr.getDisplayOptions(), null);
                    // Photos beyond the third are counted in the badge; six photos show +3.
                    if (_tr._photos.size() > 3) {
                        int more = _tr._photos.size() - 3;
                        viewHolder.morePic.setVisibility(View.VISIBLE);
                        viewHolder.morePic.setText("+" + more);
                    }
                }
            }
        }

        // Detail page only: tables, map and charts. Existing rows are removed first because
        // drawPaceTable and drawLapTable only append.
        if (_detail_mode) {
            // remove cells, add again from scratch.
            if (viewHolder.paceTableRowLayout.getChildCount() > 0) viewHolder.paceTableRowLayout.removeAllViews();
            if (viewHolder.lapTableRowLayout.getChildCount() > 0) viewHolder.lapTableRowLayout.removeAllViews();

            // Starts the training-effect fetch on every bind; its result is added later by
            // refreshGomoreChart.
            getGomoreData(_parent_layout.getContext(), _tr._id);

            boolean hasPace = false, hasLap = false;
            // Tables are considered when there is analysis data with either per-unit laps for the
            // user's unit or recorded laps.
            if ((_tr._ana != null) && ((_user_unit == 1 && _tr._ana.lap_time_km != null && _tr._ana.lap_time_km.length > 0)
                    || (_user_unit == 2 && _tr._ana.lap_time_mi != null && _tr._ana.lap_time_mi.length > 0)
                    || (_tr._ana.lap_time_ary != null && _tr._ana.lap_time_ary.length > 0))) {
                viewHolder.tableLayout.setVisibility(View.VISIBLE);
                long[] data = null;
                // Per-unit laps for the user's unit, used to decide whether the pace table is
                // shown and how many rows it has.
                if ((_user_unit == 1 && _tr._ana.lap_time_km != null) ||
                        (_user_unit == 2 && _tr._ana.lap_time_mi != null)) {
                    switch (_user_unit) {
                        case 1:
                            data = _tr._ana.lap_time_km;
                            break;
                        case 2:
                            data = _tr._ana.lap_time_mi;
                            break;
                    }
                }
                hasPace = (data != null && data.length > 0);
                if (hasPace) {

                    // Loads waypoint data in the background; on success the altitude chart is
                    // built from it. The pace table below is drawn straight away and does not wait
                    // for this task.
                    TrLoadWPTTask task = new TrLoadWPTTask(_parent_layout.getContext(), _tr, viewHolder.paceTableRowLayout, viewHolder.paceTableLayout, _user_unit);
                    task.setTaskCallback(new TrLoadWPTTask.TaskCallback() {
                        @Override
                        public void onFinish(boolean result) {
                            if (result) {
                                createAltitudeChart(_tr);
                            }
                        }
                    });
                    task.execute();

                    viewHolder.paceTableLayout.setVisibility(View.VISIBLE);

                    // Up to ten rows are drawn now; longer records get an expand link.
                    final int pt_rows = data.length;
                    if (pt_rows <= 10) {
                        drawPaceTable(0, pt_rows, true);
                        viewHolder.morePaceRow.setVisibility(View.GONE);
                    } else {
                        drawPaceTable(0, 10, true);
                        viewHolder.morePaceRow.setVisibility(View.VISIBLE);
                        viewHolder.morePaceRow.setText(R.string.spread_analysis);
                        viewHolder.morePaceRow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The expand link draws rows from 10 onward without a header and
                                // then hides itself, so those rows are added once.
                                drawPaceTable(10, pt_rows, false);
                                viewHolder.morePaceRow.setVisibility(View.GONE);
                            }
                        });
                    }

                    // If drawing added nothing, the pace section is hidden and counted as absent.
                    if (viewHolder.paceTableRowLayout.getChildCount() <= 0) {
                        viewHolder.paceTableLayout.setVisibility(View.GONE);
                        hasPace = false;
                    }
                } else {
                    viewHolder.paceTableLayout.setVisibility(View.GONE);
                }

                // The lap table needs at least two recorded laps with both times and distances.
                long[] ary = _tr._ana.lap_time_ary;
                double[] dist_ary = _tr._ana.lap_dist_ary;
                hasLap = (dist_ary != null && dist_ary.length >= 2 && ary != null && ary.length >= 2);
                if (hasLap) {
                    viewHolder.lapTableLayout.setVisibility(View.VISIBLE);

                    int pace;
                    int min_pace = 100000000;
                    int min_lap = 0;
                    // Finds the fastest lap by seconds per kilometre, skipping laps without
                    // distance and the last lap; if no lap qualifies, min_lap stays 0.
                    for (int i = 0; i < (ary.length - 1); i++) {
                        if (dist_ary[i] > 0) pace = (int) (ary[i] / dist_ary[i]);
                        else pace = 0;
                        if (pace > 0 && pace < min_pace) {
                            min_pace = pace;
                            min_lap = i;
                        }
                    }

                    // The row count comes from the lap time array; ten rows first and the rest
                    // through the expand link, as with the pace table.
                    final int lt_rows = _tr._ana.lap_time_ary.length;
                    if (lt_rows <= 10) {
                        drawLapTable(0, lt_rows, min_lap, true);
                        viewHolder.moreLapRow.setVisibility(View.GONE);
                    } else {
                        final int min_lap_ = min_lap;
                        drawLapTable(0, 10, min_lap, true);
                        viewHolder.moreLapRow.setVisibility(View.VISIBLE);
                        viewHolder.moreLapRow.setText(R.string.spread_lapanalysis);
                        viewHolder.moreLapRow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                drawLapTable(10, lt_rows, min_lap_, false);
                                viewHolder.moreLapRow.setVisibility(View.GONE);
                            }
                        });
                    }

                    if (viewHolder.lapTableRowLayout.getChildCount() <= 0) {
                        viewHolder.lapTableLayout.setVisibility(View.GONE);
                        hasLap = false;
                    }
                } else {
                    viewHolder.lapTableLayout.setVisibility(View.GONE);
                }

                // The outer table frame is hidden when neither section ended up with rows.
                if (!hasLap && !hasPace) {
                    viewHolder.tableLayout.setVisibility(View.GONE);
                }

            } else {
                viewHolder.tableLayout.setVisibility(View.GONE);
            }

            // With a start point the map block is shown. For view levels 1 and 4, a viewer other
            // than the owner gets the hidden-map text instead of the map, and tapping the map
            // image opens the map page.
            boolean hasMapStart = (_tr._ana != null && _tr._ana.hasStartPoint());
            if (hasMapStart) {
                if (((_tr._view_level==1 || _tr._view_level==4) && _tr._owner.id != _user_id)) {
                    viewHolder.mapLayout.setVisibility(View.GONE);
                    viewHolder.hideMapText.setVisibility(View.VISIBLE);
                }

                viewHolder.mapInfoLayout.setVisibility(View.VISIBLE);
                viewHolder.fakeMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = (Activity) _parent_layout.getContext();
                        if (activity != null && activity instanceof MWMainActivity) {
                            MWMainActivity mwActivity = (MWMainActivity) activity;
                            mwActivity.replaceFragment(FragUtils.FragID.MAP, false, true, _tr);
                        }
                    }
                });
            } else {
                viewHolder.mapInfoLayout.setVisibility(View.GONE);
            }

            // Heart-rate zone bars are shown only to the record's owner, not for type 9, and only
            // when zone data exists; each bar value is drawn as a whole number with a percent
            // sign.
            if (_tr.hrSection != null) {
                if (_tr.hrSection.length > 0 && _tr._owner.id == _user_id && _tr._workout_type != 9) {
                    viewHolder.horizontalBarChart.setVisibility(View.VISIBLE);
                    ArrayList<BarEntry> yValues = new ArrayList<>();
                    for (int i = 0; i < _tr.hrSection.length; i++) {
                        // Zone values take x positions from 0 upward, matching the five fixed zone
                        // labels below.
                        yValues.add(new BarEntry(_tr.hrSection[i], i));
                    }
                    BarDataSet set1 = new BarDataSet(yValues, "");
                    set1.setValueFormatter(new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                            return (int) value + "%";
                        }
                    });

                    String zone = context.getString(R.string.hr_zone);
                    ArrayList<String> yVals = new ArrayList<>();
                    yVals.add(zone + "1");
                    yVals.add(zone + "2");
                    yVals.add(zone + "3");
                    yVals.add(zone + "4");
                    yVals.add(zone + "5");
                    BarData data = new BarData(yVals, set1);
                    data.setValueTextSize(16f);
                    viewHolder.horizontalBarChart.setTouchEnabled(false);
                    viewHolder.horizontalBarChart.getLegend().setEnabled(false);
                    viewHolder.horizontalBarChart.setDescription("");
                    YAxis rightAxis = viewHolder.horizontalBarChart.getAxisRight();
                    rightAxis.setDrawLabels(false);
                    XAxis xAxis = viewHolder.horizontalBarChart.getXAxis();
                    xAxis.setDrawGridLines(false);
                    viewHolder.horizontalBarChart.setData(data);
                    viewHolder.horizontalBarChart.invalidate();
                    // Zone ranges are fixed fractions of the stored maximum heart rate, truncated:
                    // with 190 they read 123~150, 150~169, 169~174, 174~185 and 185~190.
                    int maxHR = _tr.hrMax;
                    viewHolder.chartDescriptionLayout.setVisibility(View.VISIBLE);
                    viewHolder.chartTitle1.setText("1：" + context.getString(R.string.hr_zone_1));
                    viewHolder.chartTitle2.setText("2：" + context.getString(R.string.hr_zone_2));
                    viewHolder.chartTitle3.setText("3：" + context.getString(R.string.hr_zone_3));
                    viewHolder.chartTitle4.setText("4：" + context.getString(R.string.hr_zone_4));
                    viewHolder.chartTitle5.setText("5：" + context.getString(R.string.hr_zone_5));
                    viewHolder.chartDescription1.setText(((int) (maxHR * 0.65)) + "~" + ((int) (maxHR * 0.79)));
                    viewHolder.chartDescription2.setText(((int) (maxHR * 0.79)) + "~" + ((int) (maxHR * 0.89)));
                    viewHolder.chartDescription3.setText(((int) (maxHR * 0.89)) + "~" + ((int) (maxHR * 0.92)));
                    viewHolder.chartDescription4.setText(((int) (maxHR * 0.92)) + "~" + ((int) (maxHR * 0.975)));
                    viewHolder.chartDescription5.setText(((int) (maxHR * 0.975)) + "~" + maxHR);
                    String htmlString = String.format(context.getString(R.string.max_heart_rate_and_setting), maxHR) + " <font color='#FF0000'>" + context.getString(R.string.click_here) + "</font>" + context.getString(R.string.set_max_heart_rate);
                    viewHolder.horizontalBarChartDescription.setText(Html.fromHtml(htmlString));
                    // Tapping the description, which ends in a red link text, opens the personal
                    // edit page.
                    viewHolder.horizontalBarChartDescription.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MWMainActivity) context).replaceFragment(FragUtils.FragID.PERSONAL_EDIT, false, true, null);
                        }
                    });
                }
            }

            // Per-kilometre heart-rate line, one point per entry, with x labels from 1 upward. An
            // entry that is not a number makes Float.parseFloat throw NumberFormatException, which
            // the JSONException catch does not handle.
            if (_tr.hrKmBpm != null && _tr.hrKmBpm.length() > 0) {
                viewHolder.lineChart.setVisibility(View.VISIBLE);
                ArrayList<Entry> yValues = new ArrayList<>();
                for (int i = 0; i < _tr.hrKmBpm.length(); i++) {
                    try {
                        yValues.add(new Entry(Float.parseFloat(_tr.hrKmBpm.get(i).toString()), i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                LineDataSet set1 = new LineDataSet(yValues, "");
                set1.setLineWidth(10f);
                set1.setValueTextSize(15f);
                set1.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        return String.valueOf((int) value);
                    }
                });
                List<ILineDataSet> lineDataSets = new ArrayList<>();
                lineDataSets.add(set1);
                List<String> xAxis = new ArrayList<>();
                for (int i = 0; i < _tr.hrKmBpm.length(); i++) {
                    xAxis.add(String.valueOf(i + 1));
                }
                LineData data = new LineData(xAxis, lineDataSets);
                viewHolder.lineChart.setTouchEnabled(false); // 關閉點選功能
                viewHolder.lineChart.getLegend().setEnabled(false); // 關閉標籤
                viewHolder.lineChart.setDescription(""); // 設置表的敘述，說明
                YAxis rightAxis = viewHolder.lineChart.getAxisRight(); // 獲得右側座標軸
                rightAxis.setDrawLabels(false); // 設置右側座標軸數字顯示
                viewHolder.lineChart.setData(data);
                viewHolder.lineChart.invalidate();
            }

            showHrChart(_tr); // 心率
        }

        // Per-minute heart rate for type 9. This also runs in list mode, where hrMinChart is null
        // and showLineChart returns at once.
        if (_tr._workout_type == 9) {
            String title = String.format("%s(%s)", context.getString(R.string.avg_heart_rate), context.getString(R.string.minute));
            showLineChart(viewHolder.hrMinChart,
                    viewHolder.hrMinChartTitle,
                    title,
                    _tr.hrMin);
        }

        // Feeling status 1 to 6 picks the matching icon and the entry at status minus one in the
        // sport states array; any other value hides the status line.
        viewHolder.statusLayout.setVisibility(View.VISIBLE);
        switch (_tr._status) {
            case 1:
                viewHolder.statusImage.setImageResource(R.drawable.daily_status_1);
                viewHolder.statusText.setText(String.format(_parent_layout.getContext().getString(R.string.feeling), _parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[0]));
                break;
            case 2:
                viewHolder.statusImage.setImageResource(R.drawable.daily_status_2);
                viewHolder.statusText.setText(String.format(_parent_layout.getContext().getString(R.string.feeling), _parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[1]));
                break;
            case 3:
                viewHolder.statusImage.setImageResource(R.drawable.daily_status_3);
                viewHolder.statusText.setText(String.format(_parent_layout.getContext().getString(R.string.feeling), _parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[2]));
                break;
            case 4:
                viewHolder.statusImage.setImageResource(R.drawable.daily_status_4);
                viewHolder.statusText.setText(String.format(_parent_layout.getContext().getString(R.string.feeling), _parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[3]));
                break;
            case 5:
                viewHolder.statusImage.setImageResource(R.drawable.daily_status_5);
                viewHolder.statusText.setText(String.format(_parent_layout.getContext().getString(R.string.feeling), _parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[4]));
                break;
            case 6:
                viewHolder.statusImage.setImageResource(R.drawable.daily_status_6);
                viewHolder.statusText.setText(String.format(_parent_layout.getContext().getString(R.string.feeling), _parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[5]));
                break;
            default:
                viewHolder.statusLayout.setVisibility(View.GONE);
                break;
        }

        // Hidden when there is no description, so a recycled row does not keep old text.
        if (_tr._description != null && !TextUtils.isEmpty(_tr._description))  {
            viewHolder.descText.setText(_tr._description);
            viewHolder.descText.setVisibility(View.VISIBLE);
        } else viewHolder.descText.setVisibility(View.GONE);

        // Binds the footer to the record; in list mode its more-detail area is also enabled.
        viewHolder.actionLikeCommentView.setupTrainingRecord(_tr);
        if (!_detail_mode) viewHolder.actionLikeCommentView.setMoreLayoutEnable(true);
        // Footer actions: like and comment start background tasks, more detail opens the full
        // record page, the like count opens the list of likers, and the photo actions go to the
        // host's Event when both a record and a host are present.
        viewHolder.actionLikeCommentView.setActionListener(new ActionLikeCommentView.MyActionListener() {
            @Override
            public void onClickAction(ActionLikeCommentView.MyAction action) {
                switch (action) {
                    case ACTION_LIKE:
                        prepareSetLike(_tr);
                        break;

                    case ACTION_COMMENT:
                        // The comment text is read from the footer; no photo is attached on this
                        // path.
                        prepareLeaveComment(viewHolder.actionLikeCommentView.getComment(), null);
                        break;

                    case ACTION_MORE_DETAIL:
                        ((MWMainActivity)context).replaceFragment(FragUtils.FragID.RECORD, false, true, _tr);
                        break;

                    case ACTION_SHOW_LIKE_LIST:
                        prepareShowLikeList();
                        break;

                    case ACTION_CHOOSE_PHOTO:
                        if (DEBUG) Log.e(TAG, "ACTION_CHOOSE_PHOTO _tr>> " + _tr + ", _evt>> " + _evt);
                        if (_tr != null && _evt != null) {
                            _evt.choosePhoto(_tr, currentView);
                        }
                        break;

                    case ACTION_TAKE_PICTURE:
                        if (DEBUG) Log.e(TAG, "ACTION_TAKE_PICTURE _tr>> " + _tr + ", _evt>> " + _evt);
                        if (_tr != null && _evt != null) {
                            _evt.takePicture(_tr, currentView);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Draws heart rate per 100 m on lineChartHr when hrBpm100m has values; values are printed as
     * whole numbers and touch is disabled.
     */
    private void showHrChart(TrainingRecord _tr) {
        if (_tr.hrBpm100m != null && _tr.hrBpm100m.length() > 0) {
            viewHolder.lineChartHr.setVisibility(View.VISIBLE);
            ArrayList<Entry> yValues = new ArrayList<>();
            for (int i = 0; i < _tr.hrBpm100m.length(); i++) {
                try {
                    if (i == 0) {
                        yValues.add(new Entry(Float.parseFloat(_tr.hrBpm100m.get(i).toString()), i));
                    }
                    yValues.add(new Entry(Float.parseFloat(_tr.hrBpm100m.get(i).toString()), i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            LineDataSet set1 = new LineDataSet(yValues, "");
            set1.setLineWidth(10f);
            set1.setValueTextSize(15f);
            set1.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return String.valueOf((int) value);
                }
            });
            List<ILineDataSet> lineDataSets = new ArrayList<>();
            lineDataSets.add(set1);
            List<String> xAxis = new ArrayList<>();
            for (int i = 0; i < _tr.hrBpm100m.length(); i++) {
                // Labels are the distance in kilometres with no decimals, after a leading 0. Only
                // every tenth label is drawn, landing on 0 and then on i equal to 9, 19 and so on,
                // where (i+1) times 0.1 gives 1km, 2km.
                String km = String.format("%.0fkm", (i + 1) * 0.1);
                if (i == 0) {
                    xAxis.add("0");
                }
                xAxis.add(km);
            }
            LineData data = new LineData(xAxis, lineDataSets);
            viewHolder.lineChartHr.setTouchEnabled(false); // 關閉點選功能
            viewHolder.lineChartHr.getLegend().setEnabled(false); // 關閉標籤
            viewHolder.lineChartHr.setDescription(""); // 設置表的敘述，說明
            YAxis rightAxis = viewHolder.lineChartHr.getAxisRight(); // 獲得右側座標軸
            rightAxis.setDrawLabels(false); // 設置右側座標軸數字顯示
            viewHolder.lineChartHr.setData(data);
            XAxis xAxis2 = viewHolder.lineChartHr.getXAxis();
            xAxis2.setLabelsToSkip(9);
            viewHolder.lineChartHr.invalidate();
        }
    }

    /**
     * Draws array on lineChart with an optional title, using x labels 0, 1, 2 and so on with every
     * tenth shown; values are printed as whole numbers.
     */
    private void showLineChart(LineChart lineChart, TextView title, String titleStr, JSONArray array) {

        // Nothing is drawn, and chart and title keep their visibility, when the chart is missing,
        // as in list mode, or when there is no data.
        if (lineChart == null || array == null || array.length() == 0) return;

        if (title != null && !TextUtils.isEmpty(titleStr)) {
            title.setText(titleStr);
            title.setVisibility(View.VISIBLE);
        }

        lineChart.setVisibility(View.VISIBLE);
        List<String> xAxis = new ArrayList<>();
        ArrayList<Entry> yValues = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                String xText = String.format("%d", i+1);
                if (i == 0) {
                    xAxis.add("0");
                    yValues.add(new Entry(Float.parseFloat(array.get(i).toString()), i));
                }
                xAxis.add(xText);
                yValues.add(new Entry(Float.parseFloat(array.get(i).toString()), i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        LineDataSet set1 = new LineDataSet(yValues, "");
        set1.setLineWidth(10f);
        set1.setValueTextSize(15f);
        set1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return String.valueOf((int) value);
            }
        });

        List<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(set1);
        LineData data = new LineData(xAxis, lineDataSets);
        lineChart.setTouchEnabled(false); // 關閉點選功能
        lineChart.getLegend().setEnabled(false); // 關閉標籤
        lineChart.setDescription(""); // 設置表的敘述，說明
        YAxis rightAxis2 = lineChart.getAxisRight(); // 獲得右側座標軸
        rightAxis2.setDrawLabels(false); // 設置右側座標軸數字顯示
        lineChart.setData(data);
        XAxis xAxis2 = lineChart.getXAxis();
        xAxis2.setLabelsToSkip(9);
        lineChart.invalidate();
    }

    /**
     * Fetches training-effect data for recordId in the background and hands it to
     * refreshGomoreChart only when the task reports success.
     */
    private void getGomoreData(Context context, String recordId) {
        GetGomoreDataTask task = new GetGomoreDataTask(context, recordId);
        task.setupTaskCallback(new GetGomoreDataTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, GomoreData gomore_data) {
                if (result) {
                    refreshGomoreChart(gomore_data);
                }
            }
        });
        task.execute();
    }

    /**
     * Adds three gauge views for stamina, aerobic and anaerobic training effect and a legend to
     * layoutGomore, and keeps the data in gomoreData. Views are added here and never removed.
     */
    private void refreshGomoreChart(GomoreData gomore_data) {
        if (gomore_data != null) {
            gomoreData = gomore_data;

            viewHolder.layoutGomore.addView(new MyHighChart(_parent_layout.getContext(), null, "training_effect_stamina", gomore_data.getTraining_effect_stamina()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            viewHolder.layoutGomore.addView(new MyHighChart(_parent_layout.getContext(), null, "training_effect_aerobic", gomore_data.getTraining_effect_aerobic()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            viewHolder.layoutGomore.addView(new MyHighChart(_parent_layout.getContext(), null, "training_effect_anaerobic", gomore_data.getTraining_effect_anaerobic()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Fixed legend text with five score bands from 0.0 to 5.9, one per line.
            String mark = "0.0 ~ 1.9 無效果\n2.0 ~ 2.9 維持能力\n3.0 ~ 3.9 提高能力\n4.0 ~ 4.9 大幅強化能力\n5.0 ~ 5.9 過度運動";
            viewHolder.layoutGomore.addView(new ChartDescriptionView(_parent_layout.getContext(), null, mark), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Opens the liker list for this record, passing like type 1.
     */
    private void prepareShowLikeList() {
        LikeInfo info = new LikeInfo();
        info.setLikeRecordId(_tr._id);
        info.setLikeType(1);
        ((MWMainActivity)_parent_layout.getContext()).replaceFragment(FragUtils.FragID.LIKE_LIST, false, true, info);
    }

    /**
     * Posts a comment, with an optional photo file, for this record in the background. On success
     * the comment is added to _tr and the footer is rebound; the footer's loading state is cleared
     * in either case. The host can call this with a picked file.
     */
    public void prepareLeaveComment(String comment, File photo) {
        AddCommentToRecordTask task = new AddCommentToRecordTask(context, _tr._id, comment, photo);
        task.setupAddCommentTaskCallback(new AddCommentToRecordTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, TrainingRecord.Comment comment) {
                if (result) {
                    refreshCommentView(comment);
                }
                hideLoadingAction();
            }
        });
        task.execute();
    }

    private void hideLoadingAction() {
        if (viewHolder != null && viewHolder.actionLikeCommentView != null)
            viewHolder.actionLikeCommentView.dismissCommentLoading();
    }

    /**
     * Adds the comment to the record as the owner's and rebinds the footer from the updated
     * record.
     */
    public void refreshCommentView(TrainingRecord.Comment cmt) {
        _tr.addCommentByOwner(cmt);
        if (viewHolder.actionLikeCommentView != null) {
            viewHolder.actionLikeCommentView.setupTrainingRecord(_tr);
        }
    }

    /**
     * Passes the race name, id, current score and comment to the rating page in a Bundle.
     */
    private void prepareModifyRating() {
        Bundle b = new Bundle();
        b.putString("race_name", _tr.raceName);
        b.putString("race_id", String.valueOf(_tr.getRaceId()));
        b.putInt("race_rating_score", _tr.getRatingScore());
        b.putString("race_rating_comment", _tr.getRatingComment());
        ((MWMainActivity)context).replaceFragment(FragUtils.FragID.RATING, false, true, b);
    }

    /**
     * Toggles the like in the background; the liked state the task reports is then applied by
     * handleLikeAction.
     */
    private void prepareSetLike(TrainingRecord tr) {
        SetRecordLikeTask task = new SetRecordLikeTask(context, tr);
        task.setLikeRecordCallback(new SetRecordLikeTask.LikeRecordCallback() {
            @Override
            public void onFinish(boolean result, boolean is_liked) {
                handleLikeAction(is_liked);
            }
        });
        task.execute();
    }

    /**
     * Keeps the local record in step with the task's answer without refetching: a like puts the
     * viewer at the front of the like list, an unlike removes the viewer, then the footer is
     * rebound.
     */
    private void handleLikeAction(boolean is_liked) {
        _tr._is_liked = is_liked;
        if (is_liked) _tr.addLikeToFront(_user_id, _user_name, _user_icon_url);
        else _tr.removeLike(_user_id);
        if (viewHolder.actionLikeCommentView != null) {
            viewHolder.actionLikeCommentView.setupTrainingRecord(_tr);
        }
    }

    /**
     * Builds the altitude chart once waypoint data has loaded. It needs a start point, altitudes
     * and coordinates, with at least as many coordinates as altitudes, and draws only for hilly
     * routes.
     */
    private void createAltitudeChart(TrainingRecord _tr) {
        if (_tr._ana == null || !_tr._ana.hasStartPoint() || (_tr._wpt == null || _tr._wpt._altitudes == null || _tr._wpt._coordinates == null)) {
            return;
        }

        double total_ascent = _tr._ana.total_ascent;
        double e_total_ascent = _tr._ana.earth_total_ascent;
        int altDiff = _tr._ana.alt_diff;

        int alt_o_diff = 0;
        int altMax = 0;
        int altMin = 0;
        // Sorts a copy so the waypoint order used by the chart is kept; the spread between lowest
        // and highest altitude needs at least two points.
        if (_tr._wpt._altitudes != null) {
            int[] sAry = Arrays.copyOf(_tr._wpt._altitudes, _tr._wpt._altitudes.length);
            if (sAry != null && sAry.length > 1) {
                Arrays.sort(sAry);
                altMin = sAry[0];
                altMax = sAry[sAry.length-1];
                alt_o_diff = altMax - altMin;
            }
        }

        // The earth-based ascent wins when positive, and the larger of the stored and measured
        // altitude spreads is used.
        if (e_total_ascent > 0) total_ascent = e_total_ascent;
        if (alt_o_diff > altDiff) altDiff = alt_o_diff;

        Log.e(TAG, "DebugAltitude total_ascent>> " + total_ascent + ", alt_diff>> " + altDiff + ", altMax: " + altMax + ", altMin: " + altMin);

        // Chart only when total ascent is above 100 m and the spread above 45 m; 120 m of ascent
        // with a 40 m spread is skipped.
        if (!(total_ascent <= 100) && (altDiff > 45)) {
            int[] altArray = _tr._wpt._altitudes;
            ArrayList<LatLng> points= _tr._wpt._coordinates;
            int num = altArray.length;
            ArrayList<Entry> entries = new ArrayList<>();
            List<String> labels = new ArrayList<>();

            float distance = 0f;
            LatLng lastRawPoint = null;
            // One point per waypoint. Labels are S for the first, E for the last, and in between
            // the distance so far in kilometres to one decimal, summed from straight-line
            // distances between consecutive points; points 500 m apart read S, 0.5, 1.0 and so on.
            for (int i = 0; i < num; i++) {
                entries.add(new Entry(altArray[i], i));
                LatLng rawPoint = points.get(i);
                if (lastRawPoint == null) { // Start.
                    labels.add("S");
                    lastRawPoint = rawPoint;
                } else if (i == num-1) { // End.
                    labels.add("E");
                } else {
                    float[] results_s = new float[1];
                    Location.distanceBetween(lastRawPoint.latitude, lastRawPoint.longitude, rawPoint.latitude, rawPoint.longitude, results_s);
                    distance += results_s[0];
                    labels.add(String.format("%.1f", distance/1000));
                    lastRawPoint = rawPoint;
                }
            }
            customLineChartNew = new CustomLineChartNew(context, null, context.getString(R.string.item_altitude), labels, entries, 3, -1f, 0f);
            viewHolder.layoutAltitude.addView(customLineChartNew);
        } else {
            if (DEBUG) Log.e(TAG, "createAltitudeChart no CustomLineChartNew");
        }
    }

    /**
     * Only writes a log line.
     */
    private void goRace() {
        Log.d(TAG, "Go race");
    }

    /**
     * Race distance text: 41 to 43 km reads as a marathon and 20 to 22 km as a half marathon, both
     * hiding the unit label; other distances are formatted to two decimals in the user's unit. The
     * range checks always use kilometres, so 21.1 km is a half marathon in either unit.
     */
    private String getRaceDistanceString(double dt, boolean isMile) {
        if (dt >= 41 && dt <= 43) {
            viewHolder.raceDistanceUnit.setVisibility(View.GONE);
            return context.getString(R.string.marathon);
        } else if (dt >= 20 && dt <= 22) {
            viewHolder.raceDistanceUnit.setVisibility(View.GONE);
            return context.getString(R.string.half_marathon);
        } else {
            if (isMile) return String.format(distanceFormat, (dt * Consts.KM_TO_MI));
            else return String.format(distanceFormat, dt);
        }
    }

    /**
     * Shows the share chooser as a full-window dialog. An earlier dialog with the same tag is
     * removed and the transaction goes on the back stack; fragment hosts the link share dialog.
     */
    public void showDlg(final Fragment fragment) {
        FragmentTransaction transaction = ((MWMainActivity) context).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((MWMainActivity) context).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (prev != null) transaction.remove(prev);
        transaction.addToBackStack(null);

        final CommentEditDlgFragment c_dlg = new CommentEditDlgFragment();
        c_dlg.setWindowSize(-1, -1);
        c_dlg.setViewSize(-1, -1);
        c_dlg.setHideTitle(true);
        c_dlg.setHideActLayout(true);
        c_dlg.setDlgBackgroundResource(0);
        c_dlg.setOtherAreaClickBack(true);

        View v = LayoutInflater.from(context).inflate(R.layout.dlg_share, null);
        Button sportPicture = (Button) v.findViewById(R.id.shareDlg_sportPicture);
        Button plainText = (Button) v.findViewById(R.id.shareDlg_plainText);
        Button cancel = (Button) v.findViewById(R.id.shareDlg_cancel);

        // Picture share: closes the chooser and opens the picture page for this record.
        sportPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c_dlg.dismiss();
                ((MWMainActivity) context).replaceFragment(FragUtils.FragID.PICTURE, false, true, _tr);
            }
        });

        // Text share: closes the chooser and, when the share dialog can show link content, shares
        // the record's page link with a short sentence giving the distance to two decimals, worded
        // as a ride for types 7 and 11 and as a run otherwise.
        plainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c_dlg.dismiss();
                ShareDialog shareDialog = new ShareDialog(fragment);
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    String evt_url = "http://www.app.example/artapp/fbOpenGraph.php?rid=" + _tr._id + "&ver=2";
                    String desc = "使用 Example App ";
                    switch (_tr._workout_type) {
                        case 7:
                        case 11:
                            desc += "騎了" + String.format("%.2f", _tr.getDistance()) + "公里。";
                            break;
                        default:
                            desc += "跑了" + String.format("%.2f", _tr.getDistance()) + "公里。";
                            break;

                    }
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(evt_url))
                            .setQuote(desc)
                            .build();
                    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c_dlg.dismiss();
            }
        });

        c_dlg.setView(v);
        c_dlg.show(transaction, "simple_dlg_tag");
    }

    /*
	Air Quality index
	0 ~ 35 good
	36 ~ 53 normal
	54 ~ 70 bad
	71 ~ dangerous
	*/
    private String processPM25(String s) {
        // Maps a PM2.5 reading to the air quality label followed by the reading in brackets, so 42
        // gives the normal label with (42). A reading of zero or less returns an empty string.
        String r = "";
        // Integer.parseInt throws NumberFormatException for text that is not a whole number, such
        // as 12.5, and that exception leaves initViews.
        int v = Integer.parseInt(s);
        if (v > 0) {
            int idx;
            if (v <= 35) idx = R.string.item_air_quality_good;
            else if (v <= 53) idx = R.string.item_air_quality_normal;
            else if (v <= 70) idx = R.string.item_air_quality_bad;
            else idx = R.string.item_air_quality_dangerous;

            r = context.getString(idx) + String.format("(%s)", s);
        }
        return r;
    }
}
