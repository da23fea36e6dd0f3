/*
 * Shows running tracks on a Google map in one of two modes. When a training record with a start
 * point is supplied, TrMapTask draws that single route and the marker-style toggle redraws it in
 * three styles. Otherwise the fragment counts the user's stored tracks, draws them from the local
 * DBMyTrack database in three timed rounds, then syncs newer tracks page by page with
 * GetMyTracksTask, storing each page before drawing it. All drawing goes through refreshMap, which
 * runs ShowMyTracks on a thread pool, while zoom changes feed record ids back into prepareMaps.
 * Pending work checks isAdded because onDestroy closes the database.
 */
package com.miviria.challenge.frgs;

import android.animation.ObjectAnimator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.google.android.gms.maps.SupportMapFragment;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.DBMyTrack;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.frgs.utils.GMapFragment;
import com.miviria.challenge.frgs.utils.GetMyTracksTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.ShowMyTracks;
import com.miviria.challenge.frgs.utils.TrMapTask;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.prefs.MwPref;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MapFragment extends MWFragment {
    private static final String TAG = MapFragment.class.getSimpleName();
    /**
     * When true, checkTrackDb writes the track counts to the debug text view and updateZoomStatus
     * shows the zoom span; when false those views are not touched.
     */
    private static final Boolean DEBUG_UI = false;
    /**
     * syncNext stops only once this many rounds have run and the stored last rid has reached the
     * rid read at the start of the current sync.
     */
    private static final int SYNC_LIMIT = 1000;
    /**
     * DIST_1 and DIST_2 are passed in pairs to getMyTracks in showMyTracks: (DIST_1, 0) in round
     * 1, (DIST_2, DIST_1) in round 2 and (0, DIST_2) in round 3.
     */
    private static final int DIST_1 = 50000;     // 50km
    private static final int DIST_2 = 30000;     // 30km

    // UI =============================================================
    private LinearLayout layoutChangeFrame, layoutChangeMapType, layoutWaiting, loadingFrame;
    private TextView textViewDebug, textViewStatus, textViewTip, textViewMapType, textViewZoomStatus;
    private ProgressBar progressBar;
    private MwPref mwPref;

    /**
     * Set by the TrMapTask callback and reused when the marker style changes; it stays null until
     * the task reports a map.
     */
    TrainingRecord.Map _map;
    /**
     * A non-null record selects single-route mode; a null one selects the all-tracks mode that
     * needs read permission and the track database.
     */
    TrainingRecord trainingRecord;
    private DBMyTrack dbMyTrack = null;
    GMapFragment _mygmap_frg;
    /**
     * Cycles 1, 2, 3 and back to 1; each value has its own pair of legend layout visibilities.
     */
    int markerStyle = 1;
    /**
     * syncCount counts syncNext rounds, drawCount sums the maps drawn in rounds 2 and 3, and
     * totalTracks from checkTrackDb is the divisor for that progress.
     */
    private int syncCount = 0, drawCount = 0, totalTracks = 0;
    /**
     * lastTrackRid is the stored last rid when the current sync page started; tempTime is the time
     * of the first progress update, used to log elapsed time when the loading frame hides.
     */
    private long lastTrackRid = 0, uid = 0, tempTime = 0;
    /**
     * Counts showMyTracks rounds; once it goes above 3, loading switches from the database to
     * syncing.
     */
    private int showCnt = 0;

    public MapFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment MapFragment.
     */
    public static MapFragment newInstance(TrainingRecord train) {
        // The record is kept only in a field, not in the arguments, so a fragment the system
        // recreates starts with a null record and takes the all-tracks path.
        MapFragment fragment = new MapFragment();
        if (train != null)
            fragment.trainingRecord = train;
        return fragment;
    }

    /**
     * With no record this instance always takes the all-tracks path.
     */
    public static MapFragment newInstanceNew() {
        MapFragment fragment = new MapFragment();
        return fragment;
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_map, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        // Binding runs before findViews, and the views are looked up before the click listener
        // below uses them.
        ButterKnife.bind(this, view);

        mwPref = ((MWMainActivity) getActivity()).getPref();
        // The profile's uid is parsed with Long.valueOf, which throws NumberFormatException if it
        // is not a whole number.
        uid = Long.valueOf(mwPref.getUserProfile().uid);

        findViews(view);
        // The toggle stays hidden unless onActivityCreated finds per-km lap times for the record.
        layoutChangeFrame.setVisibility(View.GONE);

        final RelativeLayout markerPaceLayout = (RelativeLayout) view.findViewById(R.id.mapFrag_markerPaceLayout);
        final RelativeLayout markerDistanceLayout = (RelativeLayout) view.findViewById(R.id.mapFrag_markerDistanceLayout);
        layoutChangeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the map wrapper exists do nothing.
                if (_mygmap_frg != null) {
                    // Example: from style 3 the counter goes to 4 and wraps to 1.
                    markerStyle++;
                    if (markerStyle > 3)
                        markerStyle = 1;
                    _mygmap_frg.setMarkerStyle(markerStyle);
                    // The map is cleared first so the redraw does not stack markers from the
                    // previous style on top of the new ones.
                    _mygmap_frg.clearMap();

                    _mygmap_frg.showMap(_map, false, trainingRecord);

                    // Style 1 shows only the distance legend, style 2 shows both legends and style
                    // 3 hides both.
                    switch (markerStyle) {
                        case 1:
                            markerPaceLayout.setVisibility(View.INVISIBLE);
                            markerDistanceLayout.setVisibility(View.VISIBLE);
                            break;

                        case 2:
                            markerPaceLayout.setVisibility(View.VISIBLE);
                            markerDistanceLayout.setVisibility(View.VISIBLE);
                            break;

                        case 3:
                            markerPaceLayout.setVisibility(View.INVISIBLE);
                            markerDistanceLayout.setVisibility(View.INVISIBLE);
                            break;
                    }

                }
            }
        });
    }

    private void findViews(View view) {
        layoutChangeFrame = (LinearLayout) view.findViewById(R.id.mapFrag_changeMarkerLayout);
        layoutChangeMapType = (LinearLayout) view.findViewById(R.id.mapFrag_changeMapType);
        textViewMapType = (TextView) view.findViewById(R.id.mapFrag_changeMapTypeText);
        layoutWaiting = (LinearLayout) view.findViewById(R.id.mapFrag_waiting);
        loadingFrame = (LinearLayout) view.findViewById(R.id.mapFrag_loadingFrame);
        progressBar = (ProgressBar) view.findViewById(R.id.mapFrag_loadingBar);
        textViewStatus = (TextView) view.findViewById(R.id.mapFrag_loadingStatus);
        textViewTip = (TextView) view.findViewById(R.id.mapFrag_loadingFirst);
        textViewZoomStatus = (TextView) view.findViewById(R.id.mapFrag_zoomStatus);
        textViewDebug = (TextView) view.findViewById(R.id.mapFrag_debug);
    }

    /**
     * Creates the database helper on first use, so prepareMaps, showMyTracks and updateMyTracks
     * can rely on it in all-tracks mode. The two counts, taken with the flag false and then true,
     * are summed into totalTracks.
     */
    private void checkTrackDb() {
        if (dbMyTrack == null) {
            dbMyTrack = new DBMyTrack(getActivity());
        }
        int trackCount = dbMyTrack.countTotalTracks(uid, false);
        String msgT = "T: " + trackCount;
        int mapCount = dbMyTrack.countTotalTracks(uid, true);
        String msg = msgT + ", M: " + mapCount;
        totalTracks = trackCount + mapCount;

        // The first-use tip appears only when both counts are zero.
        if (totalTracks == 0) {
            textViewTip.setVisibility(View.VISIBLE);
        }

        // for debug
        if (DEBUG_UI) {
            textViewDebug.setText(msg);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only all-tracks mode needs permission 103 and the track database; a record is drawn
        // without them.
        if (trainingRecord == null) {
            if (!UtilsMgr.checkPermissions(getActivity(), 103)) {
                UtilsMgr.requestPermissions(getActivity(), 103);
                Toast.makeText(getActivity(), "請允許讀取權限並重新進入我的地圖", Toast.LENGTH_LONG).show();
                // Returning here skips the map setup entirely, so the map stays empty until the
                // user leaves and re-enters after granting access.
                return;
            }

            // UI Initial Setting
            checkTrackDb();
        }

        //創建地圖
        FragmentManager fm = getChildFragmentManager();
        //GoogleMap會被綁定到R.id.mapFrag_map
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.mapFrag_map);
        //創建一個地圖
        if (mapFragment == null) {
            // On this branch the new map fragment is only committed; no GMapFragment is built and
            // nothing is drawn during this call.
            mapFragment = new SupportMapFragment();
            //將map添加到FragementLayout上
            fm.beginTransaction().replace(R.id.mapFrag_map, mapFragment).commit();
        } else {
            // 在背景處理繪製地圖
            _mygmap_frg = new GMapFragment(getActivity(), mapFragment);
            _mygmap_frg.createEndMarker(true);
            // Single-route mode needs an analysis with a start point; a record without one falls
            // through to the all-tracks branch.
            if (trainingRecord != null && trainingRecord._ana != null && trainingRecord._ana.hasStartPoint()) {
                if (trainingRecord._ana.lap_time_km != null) {
                    layoutChangeFrame.setVisibility(View.VISIBLE);
                }
                TrMapTask task = new TrMapTask(getActivity(), trainingRecord, _mygmap_frg);
                // The callback caches the map data so the marker-style toggle can redraw without
                // running the task again.
                task.setupTaskCallback(new TrMapTask.TaskCallback() {
                    @Override
                    public void getMapData(TrainingRecord.Map map) {
                        _map = map;
                    }
                });
                task.execute();
            } else {
                if (_mygmap_frg != null) {
                    _mygmap_frg.keepLayout(layoutWaiting);

                    _mygmap_frg.turnOnZoomListener(true);
                }

                // Zoom levels feed the debug span text, and the record ids reported after a zoom
                // are loaded and drawn; an empty id list is ignored.
                _mygmap_frg.setMapListener(new GMapFragment.GMapListener() {
                    @Override
                    public void updateZoomUpdate(Float zoom) {
                        updateZoomStatus(zoom);
                    }

                    @Override
                    public void onZoomChange(ArrayList<Long> zoomRid) {
                        if (zoomRid.size() > 0) {
                            prepareMaps(zoomRid);
                        }
                    }
                });

                // The map-type switch is offered only in all-tracks mode; the label view is passed
                // so GMapFragment can update it.
                layoutChangeMapType.setVisibility(View.VISIBLE);
                layoutChangeMapType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e(TAG, "onClick");
                        _mygmap_frg.changeMapType(textViewMapType);
                    }
                });

                // Starts the staged loading: three database rounds one second apart, then the
                // network sync.
                showMyTracks();
            }
        }
    }

    /**
     * The thresholds are checked in ascending order, so the last one passed sets the span in
     * metres. Example: zoom 10.5 passes 8.3, 9.0 and 10.0, giving 3000 and the text "> 3km"; zoom
     * 8.0 keeps 30000 (30 km) and anything above 12.0 gives 0.
     */
    private void updateZoomStatus(Float zoom) {
        float SPAN1 = 30000;
        float SPAN2 = 6000;
        float SPAN3 = 3000;
        float SPAN4 = 1000;
        float SPAN5 = 0;

        float span = SPAN1;
        if (zoom > 8.3) {
            span = 10000;
        }

        if (zoom > 9.0) {
            span = SPAN2;
        }

        if (zoom > 10.0) {
            span = SPAN3;
        }

        if (zoom > 11.0) {
            span = SPAN4;
        }

        if (zoom > 12.0) {
            span = SPAN5;
        }

        // Formats the zoom level with two decimals for the debug text.
        DecimalFormat df = new DecimalFormat("#.00");
        int km = (int) (span/1000);

        if (DEBUG_UI) {
            textViewZoomStatus.setVisibility(View.VISIBLE);
            textViewZoomStatus.setText("> " + km + "km (zoomLv: " + df.format(zoom) + ")");
        }
    }

    /**
     * Draws the stored tracks for the given record ids without re-centring the map; nothing
     * happens when the database returns no maps.
     */
    private void prepareMaps(ArrayList<Long> zoomRid) {
        ArrayList<TrainingRecord.Map> zMap = dbMyTrack.getMapByNew(zoomRid);
        if (zMap.size() > 0) {
            refreshMap(zMap, false, false);
        }
    }

    /**
     * Each call schedules one round one second later, and each round either schedules the next
     * round or hands off to syncMyTracks, so calls never overlap.
     */
    private void showMyTracks() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen already left stops loading: its database is closed.
                if (!isAdded()) return;
                showCnt++;
                // Loading moves to the sync after three rounds, or at once when the database holds
                // no tracks (its last rid is 0).
                if (showCnt > 3 || getMyTracksLastRid("showMyTracks") == 0) {
                    syncMyTracks();
                    return;
                }

                ArrayList<TrainingRecord.Map> maps = null;
                switch (showCnt) {
                    case 1:
                        // Round 1 shows the loading frame at 1% and draws with firstCenter set, so
                        // it is the only round that centres the map.
                        updateProgressBar(0, false, true);
                        maps = dbMyTrack.getMyTracks(uid, DIST_1, 0);
                        refreshMap(maps, true, false);
                        break;

                    case 2:
                    case 3:
                        if (showCnt == 2) {
                            maps = dbMyTrack.getMyTracks(uid, DIST_2, DIST_1);
                        } else {
                            maps = dbMyTrack.getMyTracks(uid, 0, DIST_2);
                        }
                        // Example: with totalTracks 200 and drawCount 80 the progress is 40, shown
                        // as 41%; the guard avoids dividing by zero.
                        if (totalTracks > 0) {
                            drawCount += maps.size();
                            int progress = (drawCount * 100) / totalTracks;
                            updateProgressBar(progress, false, true);
                        }
                        refreshMap(maps, false, false);
                        break;
                }
                showMyTracks();
            }
        }, 1000);
    }

    /**
     * The rid is read after the previous page has been stored, so it reflects the newest track in
     * the database.
     */
    private void syncNext() {
        long rid = getMyTracksLastRid("syncNext");
        Log.e(TAG, "syncCount: " + syncCount + ", lastTrackRid: " + lastTrackRid + ", rid: " + rid);
        syncCount++;
        // Both conditions must hold: before 1000 rounds the sync continues even when caught up,
        // and after 1000 rounds it stops only once the rid has reached lastTrackRid.
        if (syncCount >= SYNC_LIMIT && rid >= lastTrackRid) {
            return;
        }

        // Posting lets the current callback return first, and the isAdded check stops the chain
        // once the fragment is detached.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) syncMyTracks();
            }
        });
    }

    private void syncMyTracks() {
        // The newest stored rid is passed to GetMyTracksTask and kept as the numerator for the
        // progress computed in the callback.
        lastTrackRid = getMyTracksLastRid("syncMyTracks");
        // An empty database shows the loading frame at 1% with the fetching status text.
        if (lastTrackRid == 0) {
            updateProgressBar(0, false, false);
        }
        GetMyTracksTask task = new GetMyTracksTask(getActivity(), lastTrackRid, _mygmap_frg);
        task.setTaskCallback(new GetMyTracksTask.TaskCallback() {
            @Override
            public void onFinish(boolean status, ArrayList<TrainingRecord.Map> maps, long last_rid) {
                // On failure, or once the fragment is detached, the chain ends here without a
                // further progress update.
                if (status && isAdded()) {
                    updateMyTracks(maps, false);

                    if (maps.size() > 0) {
                        // The multiplication is done in long before the cast; example:
                        // lastTrackRid 250 and last_rid 1000 give 25, shown as 26%.
                        int progress = (int) ((lastTrackRid * 100)/last_rid);
                        updateProgressBar(progress, false, false);

                        syncNext();
                    } else {
                        // An empty page ends the sync; finish=true hides the loading frame.
                        updateProgressBar(0, true, false);
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * Returns 0 when the database helper was never created, which showMyTracks and syncMyTracks
     * read as having no stored tracks.
     */
    private long getMyTracksLastRid(String by) {
        long rid = 0;
        if (dbMyTrack == null) {
            return rid;
        }

        rid = dbMyTrack.getMyTracksLastRid(uid);

        return rid;
    }

    /**
     * Each non-null map is stored under its record id before the whole page is drawn; an empty
     * page neither stores nor draws anything.
     */
    private void updateMyTracks(ArrayList<TrainingRecord.Map> maps, boolean firstCenter) {
        if (maps.size() > 0) {
            for (int i = 0; i < maps.size(); i++) {
                TrainingRecord.Map map = maps.get(i);
                if (map != null)
                    dbMyTrack.insertMap(uid, map.getRecord_id(), map);
            }
            refreshMap(maps, firstCenter, false);
        }
    }

    /**
     * May be called from task callbacks; the UI work is posted to the main looper. tempTime is set
     * only on the first call and never reset, so the logged time runs from the first update.
     */
    private void updateProgressBar(final int pro, final boolean finish, final boolean fromDB) {
        if (tempTime == 0) {
            tempTime = System.currentTimeMillis();
        }

        Log.e(TAG, "updateProgressBar percent: " + pro + ", finish: " + finish + " ");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The displayed value is offset by one and capped: pro 0 shows 1%, and pro 99 or
                // more shows 100%, which hides the frame.
                int percent = pro + 1;
                percent = (percent >= 100) ? 100 : percent;
                // API 24 and later animate through setProgress; older versions use the
                // ObjectAnimator helper below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(percent, true);
                } else {
                    setProgressAnimate(progressBar, percent);
                }
                // fromDB selects the status prefix between the processing text (database rounds)
                // and the fetching-new-data text (sync).
                String s = (fromDB) ? "處理中..." : "新資料抓取中...";
                textViewStatus.setText(s + percent + "%");

                if (getActivity() != null) {
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.custom_progressbar));
                }

                // The frame stays visible while progress is below 100 and finish is false;
                // otherwise it hides and the elapsed time is logged.
                if (percent < 100 && !finish) {
                    loadingFrame.setVisibility(View.VISIBLE);
                } else {
                    long time = (System.currentTimeMillis() - tempTime);
                    Log.e(TAG, "showMyTracks process: " + time);
                    loadingFrame.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Animates the bar's progress property over 500 ms from its current value, with deceleration.
     */
    private void setProgressAnimate(ProgressBar pb, int progressTo) {
        ObjectAnimator animation = ObjectAnimator.ofInt(pb, "progress", pb.getProgress(), progressTo);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * Posts to the main thread and drops the batch if the fragment is detached. ShowMyTracks runs
     * on the thread pool, so several batches can draw at once instead of queueing on AsyncTask's
     * default serial executor.
     */
    private void refreshMap(final ArrayList<TrainingRecord.Map> maps, final boolean firstCenter, final boolean drawAll) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                ShowMyTracks task = new ShowMyTracks(getActivity(), _mygmap_frg, maps, firstCenter, drawAll);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * The helper exists only in all-tracks mode, so record mode has nothing to close.
     */
    private void closeDB() {
        if (dbMyTrack != null) {
            dbMyTrack.closeDB();
        }
    }

    @Override public void onDestroy() { super.onDestroy();
        // Closing here is why the posted runnables and callbacks check isAdded before touching the
        // database.
        closeDB();
    }

    /**
     * The host activity holds the registration only while this fragment is resumed; onPause
     * removes it.
     */
    @Override public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }
}
