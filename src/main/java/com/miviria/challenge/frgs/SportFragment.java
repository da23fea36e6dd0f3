/*
 * Runs the live workout screen and turns it into a saved training when the user stops. It binds to
 * TrackRecordingService to learn which track is being recorded. A 500 ms Timer then posts
 * runnables onto the activity's UI handler: one refreshes elapsed time on every tick, and one
 * re-reads the track row whenever a ContentObserver on the tracks URI has set a flag. Each
 * statistic appears on both a stat page and a map page. For workout types 6 and 12 a step-counter
 * sensor adds cadence, and in indoor mode it also writes location points whose distance comes from
 * stride length. Stopping ends the track, builds a TrainingRecord, inserts a Training row and
 * opens RecordEditActivity.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.miviria.challenge.R;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.WorkoutActivity;
import com.miviria.challenge.anims.FlipAnim;
import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Track;
import com.miviria.challenge.contents.TracksColumns;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.PhotoItem;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.frgs.utils.ChangeStateRecLog;
import com.miviria.challenge.frgs.utils.GMapFragment;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TrMapTrackTask;
import com.miviria.challenge.services.ITrackRecordingService;
import com.miviria.challenge.services.TrackRecordingService;
import com.miviria.challenge.utils.MwTextView;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.StatView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * State is kept in fields shared by the timer task, the service callbacks and the sensor listener.
 * The timer task runs on the Timer's own thread, so it hands every view change to the activity's
 * UI handler instead of touching views itself.
 */
public class SportFragment extends MWFragment {
    private static final String TAG = SportFragment.class.getSimpleName();
    /**
     * Taken from WorkoutActivity in onActivityCreated, and fetched again in stopWorkout and
     * createTrainingRecord before the training is built.
     */
    MwPref _pref;

    /**
     * Matched in onActivityResult so that only camera results add photos to the workout.
     */
    private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * getOutputMediaFile uses these to choose the IMG_/.jpg or VID_/.mp4 name.
     */
    public final static int MEDIA_TYPE_IMAGE = 1;
    public final static int MEDIA_TYPE_VIDEO = 2;


    /**
     * Each control exists twice, once on the stat page and once on the map page. Handlers update
     * both copies, so whichever page is visible stays current.
     */
    ImageView musicImage,
            cameraImage,
            switchImage,

            // map page
    mapSwitchImage,
            mapMusicImage,
            timeImage, mapCameraImage;
    LinearLayout statLayout, goalLayout,
            stopLayout,
            layoutCadence,layoutCadenceMap;
    RelativeLayout mapLayout, actionLayout, pauseLayout;
    TextView distanceUnit, goalText, paceText, mapPaceText, avgPaceText,
            mapAvgPaceText, resumeText, stopText, pauseText;
    MwTextView distance, mapDistance, time, mapTime, pace, mapPace,
            avgPace, mapAvgPace, calorie, mapCalorie, lap, mapLap, textViewCadence, mapCadence;
    ProgressBar goalBar;

    /**
     * True while the map page is visible. Both switch buttons read it to pick the direction of the
     * transition and then flip it.
     */
    boolean _is_in_map = false;
    /**
     * Non-null only between startTimer and stopTimer, which keeps startTimer from scheduling a
     * second task.
     */
    Timer _timer = null;
    /**
     * Loaded in stopWorkout from the track that has just ended; createTrainingRecord reads its
     * start time, duration and distance.
     */
    Track _sport_track = null;
    /**
     * Copied from the finished track's CkTimeStamp. doCreateTraining gives the training status 1
     * when this is positive and 0 otherwise.
     */
    long _tr_time_stamp = 0;
    /**
     * Id of the Training row inserted by doCreateTraining, passed to RecordEditActivity in the
     * launch bundle.
     */
    long _recording_training_id = 0;
    /**
     * -1 means no recording track is known yet. onServiceConnected adopts the service's track only
     * while it is -1, and stopRecording puts it back to -1.
     */
    long _recording_track_id = -1;
    Training _training;
    /**
     * Time of the last TrMapTrackTask launch. uiUpdateInfo uses it to redraw the map at most once
     * every 15 seconds.
     */
    public long _last_update_track_time = 0;

    TrainingRecord _tr;

    /**
     * Shared state handed to TrMapTrackTask on each map refresh, and stored through
     * Consts.tempTrackData when the workout stops.
     */
    public class TrackData {
        public Track _selected_track; // current show track
        /**
         * Starts at -1, before any location id has been recorded.
         */
        public long _last_seen_location_id = -1;
        public Location _last_loc = null;

        /**
         * Read from preferences in onActivityCreated. When true, uiUpdateInfo shows the track's
         * lapcount in the lap views.
         */
        public boolean _is_lap_mode = false;
        public List<Long> _laps_time = new ArrayList<Long>();
        public List<Double> _laps_dist = new ArrayList<Double>();
        public double _total_distance = 0;
        public double _last_lap_dist = 0;
        public long _last_lap_time = 0;
        public boolean isIndoor = false;
    }

    TrackData _track_data = new TrackData();

    /**
     * Sets _register_cr so that the first tick registers the content observer off the UI thread.
     * Ticks start after 500 ms and repeat every 500 ms. Passing true makes the Timer thread a
     * daemon, so it does not keep the process alive.
     */
    private void startTimer() {
        _register_cr = true;
        if (_timer == null) {
            _timer = new Timer(true);
            _timer.schedule(new updateTimeTask(), 500, 500);
        }

    }

    /**
     * Unregisters the observer and clears _register_cr, so a later startTimer registers it again
     * before the new timer runs. This calls getActivity(), so the fragment must still be attached,
     * as it is in onDestroy and stopWorkout.
     */
    private void stopTimer() {
        ContentResolver cr = getActivity().getContentResolver();
        if (cr != null) {
            cr.unregisterContentObserver(observer);
        }
        _register_cr = false;

        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    /**
     * Start time of the track in ms, read from the track row. It stays 0 until uiUpdateInfo first
     * finds the row, and uiUpdateTime shows nothing while it is 0.
     */
    long _start_time = 0;
    /**
     * _pause_time totals the ms spent paused. _pause_now holds the start of the current pause and
     * is 0 when not paused, which is how pauseRecord tells the two states apart.
     */
    long _pause_time = 0;
    long _pause_now = 0;
    /**
     * Largest elapsed-seconds value shown so far. It keeps the clock from stepping backward when
     * the service's pause total grows, and refreshCadence divides indoor distance by it to get
     * speed.
     */
    long _last_time_interval = 0;
    /**
     * Elapsed time shown on screen, in ms with pauses excluded. stopWorkout writes it onto the
     * track as its total time.
     */
    long _total_sport_time = 0;
    /**
     * The default of 6 is replaced by the preference in onActivityCreated before any label or
     * calorie factor is chosen.
     */
    int _workout_type = 6;

    /**
     * Goal kind: 2, 3 and 4 are time, distance and calorie goals, and any other value means no
     * goal. _wo_cond_val holds the target that matches the kind.
     */
    int _wo_cond_type = 1;
    int _wo_cond_val = 0;

    ITrackRecordingService _track_recording_service;
    boolean _register_cr;
    ContentObserver observer;
    StatView _stat_view;
    MyTracksProviderUtils _provider_util;
    GMapFragment _mygmap_frg;
    private Context mContext;

    int _distance_unit_type = 1;
    double _weight = 60;
    boolean _day_mode = true;

    /**
     * Keeps the context and builds the provider helper before any view or service callback can
     * need them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        _provider_util = MyTracksProviderUtils.Factory.get(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_sport, container, false);
    }

    /**
     * The observer's handler is the activity's UI handler, and onChange only sets _update_trackui.
     * The next timer tick turns that flag into one ui_updateTrack post, so a burst of provider
     * changes costs a single query. The cast requires the host to be a WorkoutActivity.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews(view);
        initViews();
        observer = new ContentObserver(
                ((WorkoutActivity) getActivity()).getUIHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                Log.d("MyTracks", "StatsActivity: ContentObserver.onChange");
                _update_trackui = true;
                super.onChange(selfChange);
            }
        };
    }

    void findViews(View view) {
        mapLayout = (RelativeLayout) view.findViewById(R.id.sportFrag_mapLayout);
        mapMusicImage = (ImageView) view.findViewById(R.id.sportFrag_mapMusicImage);
        mapCameraImage = (ImageView) view.findViewById(R.id.sportFrag_mapCameraImage);
        mapSwitchImage = (ImageView) view.findViewById(R.id.sportFrag_mapSwitchImage);
        mapDistance = (MwTextView) view.findViewById(R.id.sportFrag_mapDistance);
        mapTime = (MwTextView) view.findViewById(R.id.sportFrag_mapTime);
        mapPaceText = (TextView) view.findViewById(R.id.sportFrag_mapPaceText);
        mapPace = (MwTextView) view.findViewById(R.id.sportFrag_mapPace);
        mapAvgPaceText = (TextView) view.findViewById(R.id.sportFrag_mapAvgPaceText);
        mapAvgPace = (MwTextView) view.findViewById(R.id.sportFrag_mapAvgPace);
        mapCalorie = (MwTextView) view.findViewById(R.id.sportFrag_mapCalorie);
        mapLap = (MwTextView) view.findViewById(R.id.sportFrag_mapLap);

        statLayout = (LinearLayout) view.findViewById(R.id.sportFrag_statLayout);

        distance = (MwTextView) view.findViewById(R.id.sportFrag_distance);
        distanceUnit = (TextView) view.findViewById(R.id.sportFrag_distanceUnit);
        timeImage = (ImageView) view.findViewById(R.id.sportFrag_timeImage);
        time = (MwTextView) view.findViewById(R.id.sportFrag_time);
        goalLayout = (LinearLayout) view.findViewById(R.id.sportFrag_goalLayout);
        goalBar = (ProgressBar) view.findViewById(R.id.sportFrag_goalBar);
        goalText = (TextView) view.findViewById(R.id.sportFrag_goalText);
        musicImage = (ImageView) view.findViewById(R.id.sportFrag_musicImage);
        cameraImage = (ImageView) view.findViewById(R.id.sportFrag_cameraImage);
        switchImage = (ImageView) view.findViewById(R.id.sportFrag_switchImage);
        paceText = (TextView) view.findViewById(R.id.sportFrag_paceText);
        pace = (MwTextView) view.findViewById(R.id.sportFrag_pace);
        avgPaceText = (TextView) view.findViewById(R.id.sportFrag_avgPaceText);
        avgPace = (MwTextView) view.findViewById(R.id.sportFrag_avgPace);
        calorie = (MwTextView) view.findViewById(R.id.sportFrag_calorie);
        lap = (MwTextView) view.findViewById(R.id.sportFrag_lap);

        actionLayout = (RelativeLayout) view.findViewById(R.id.sportFrag_actionLayout);
        pauseLayout = (RelativeLayout) view.findViewById(R.id.sportFrag_pauseLayout);
        pauseText = (TextView) view.findViewById(R.id.sportFrag_pauseText);
        stopLayout = (LinearLayout) view.findViewById(R.id.sportFrag_stopLayout);
        resumeText = (TextView) view.findViewById(R.id.sportFrag_resumeText);
        stopText = (TextView) view.findViewById(R.id.sportFrag_stopText);

        textViewCadence = (MwTextView) view.findViewById(R.id.sportFrag_cadenceValue);
        mapCadence = (MwTextView) view.findViewById(R.id.sportFrag_cadenceValueMap);

        layoutCadence = (LinearLayout) view.findViewById(R.id.sportFrag_cadenceFrame);
        layoutCadenceMap = (LinearLayout) view.findViewById(R.id.sportFrag_cadenceFrameMap);

    }

    /**
     * Pause and resume play the same FlipAnim between pauseLayout and stopLayout, forward on pause
     * and reversed on resume, so the action area swaps back each time.
     */
    void initViews() {
        musicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reads MediaStore's music-player action name by reflection. Any failure, from
                    // a missing field to no matching activity, is caught and only printed, so the
                    // tap then does nothing.
                    String name = (String) MediaStore.class.getDeclaredField("INTENT_ACTION_MUSIC_PLAYER").get(null);
                    Intent intent = new Intent(name);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mapMusicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    String name = (String) MediaStore.class.getDeclaredField("INTENT_ACTION_MUSIC_PLAYER").get(null);
                    Intent intent = new Intent(name);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The pause action is recorded first, then the flip animation is started on the containing
        // layout.
        pauseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseRecord(true);
                FlipAnim a = new FlipAnim(pauseLayout, stopLayout, 200);
                actionLayout.startAnimation(a);
            }
        });

        resumeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseRecord(false);
                FlipAnim a = new FlipAnim(pauseLayout, stopLayout, 200);
                a.reverse();
                actionLayout.startAnimation(a);
            }
        });

        stopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopWorkout();
            }
        });

        // Both switch buttons run the same toggle, so a change to one should be made to the other.
        // Slide animations run only on API 11 and above; the visibility change happens on every
        // version.
        switchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_is_in_map) {
                    mapLayout.setVisibility(View.GONE);
                    statLayout.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= 11) {
                        Animation animDown = AnimationUtils.loadAnimation(
                                getActivity(), R.anim.slide_down_out);
                        Animation animUp = AnimationUtils.loadAnimation(
                                getActivity(), R.anim.slide_up_in);
                        mapLayout.startAnimation(animDown);
                        statLayout.startAnimation(animUp);
                    }

                    // Both icons show the page a tap would switch to: the map icon while
                    // statistics are visible, and the table icon while the map is visible.
                    switchImage.setImageResource(R.drawable._ic_map);
                    mapSwitchImage.setImageResource(R.drawable._ic_map);
                } else {
                    statLayout.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT >= 11) {
                        Animation animDown = AnimationUtils.loadAnimation(
                                getActivity(), R.anim.slide_up_out);
                        Animation animUp = AnimationUtils.loadAnimation(
                                getActivity(), R.anim.slide_down_in);
                        statLayout.startAnimation(animDown);
                        mapLayout.startAnimation(animUp);
                    }
                    switchImage.setImageResource(R.drawable._ic_table);
                    mapSwitchImage.setImageResource(R.drawable._ic_table);
                }
                // Flipped only after the views change, because the branch above must read the
                // state from before the tap.
                _is_in_map = _is_in_map ? false : true;
            }
        });

        mapSwitchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_is_in_map) {
                    mapLayout.setVisibility(View.GONE);
                    statLayout.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= 11) {
                        Animation animDown = AnimationUtils.loadAnimation(
                                getActivity(), R.anim.slide_down_out);
                        Animation animUp = AnimationUtils.loadAnimation(
                                getActivity(), R.anim.slide_up_in);
                        mapLayout.startAnimation(animDown);
                        statLayout.startAnimation(animUp);
                    }

                    switchImage.setImageResource(R.drawable._ic_map);
                    mapSwitchImage.setImageResource(R.drawable._ic_map);
                } else {
                    statLayout.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT >= 11) {
                        Animation animDown = AnimationUtils.loadAnimation(
                                getActivity(), R.anim.slide_up_out);
                        Animation animUp = AnimationUtils.loadAnimation(
                                getActivity(), R.anim.slide_down_in);
                        statLayout.startAnimation(animDown);
                        mapLayout.startAnimation(animUp);
                    }
                    switchImage.setImageResource(R.drawable._ic_table);
                    mapSwitchImage.setImageResource(R.drawable._ic_table);
                }
                _is_in_map = _is_in_map ? false : true;
            }
        });

        cameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });


        mapCameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
    }

    /**
     * Each branch of takePicture fills only one of these: fileUri on old versions, tempFilePath on
     * Android N and later. onActivityResult reads both.
     */
    Uri fileUri;
    String tempFilePath;

    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File image = null;
            try {
                image = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (image != null) {
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(mContext,
                        "com.miviria.challenge.fileprovider",
                        image);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            }else{
                Log.e(TAG,"createImageFile null");
            }
        } else {
            fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image
            if (fileUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
                startActivityForResult(intent,
                        CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            } else {
                Log.e(TAG, "getOutputMediaFile null");
            }
        }
    }

    /**
     * createTempFile puts a random part between the prefix and ".jpg", so two shots taken in the
     * same second still get different names. The absolute path is saved so onActivityResult can
     * record it, and an IOException leaves takePicture logging without starting the camera.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        tempFilePath = image.getAbsolutePath();
        Log.e(TAG,"createImageFile imageFilePath: "+tempFilePath);
        return image;
    }

    /**
     * Paths of photos taken during the workout. createTrainingRecord turns each one into a
     * PhotoItem.
     */
    ArrayList<String> workoutPic = new ArrayList<String>();

    /**
     * Only a successful capture for this request code records a path; a cancelled capture adds
     * nothing. Whichever of fileUri or tempFilePath is set gets added.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                Log.e(TAG, "fileUri: " + fileUri + ", tempFilePath: " + tempFilePath);

                if (fileUri != null) {
                    workoutPic.add(fileUri.getPath());
                }
                if (tempFilePath != null) {
                    workoutPic.add(tempFilePath);
                }
            }
        }
    }

    /**
     * Create a file Uri for saving an image or video
     */
    private Uri getOutputMediaFileUri(int type) {
        File file = getOutputMediaFile(type);
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Create a File for saving an image or video
     */
    private File getOutputMediaFile(int type) {
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory("Challenge");

        // Create the storage directory if it does not exist
        File contentFolder = new File(mediaStorageDir, "Pictures");
        if (!contentFolder.exists()) {
            if (!contentFolder.mkdirs()) {
                Log.e(TAG, "Failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(contentFolder.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(contentFolder.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }


    /**
     * Loads the user settings, attaches a map if the child manager does not already hold one, and
     * then sets labels, units and goal views for this workout. _weight starts at 80 and is
     * replaced by the profile weight when a profile exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        _pref = ((WorkoutActivity) getActivity()).getPref();
        indoorRun = _pref.isIndoorRun();

        _weight = 80.0;
        if (_pref != null) {
            if (_pref.getUserProfile() != null)
                _weight = _pref.getUserProfile().weight;
            _distance_unit_type = _pref.getUserDistanceUnit();
        }

        FragmentManager fm = getChildFragmentManager();

        SupportMapFragment map_frg = (SupportMapFragment) fm
                .findFragmentById(R.id.map_frg);

        // After recreation the child fragment manager already holds the map fragment, so a new one
        // is built and added only on first creation.
        if (map_frg == null) {
            GoogleMapOptions options = new GoogleMapOptions();
            options.mapType(GoogleMap.MAP_TYPE_NORMAL).compassEnabled(false)
                    .rotateGesturesEnabled(false).scrollGesturesEnabled(false)
                    .tiltGesturesEnabled(false).zoomControlsEnabled(false)
                    .zoomGesturesEnabled(false);

            // Fixed start camera at zoom 15, with no bearing and no tilt, shown until a track is
            // drawn.
            options.camera(new CameraPosition(new LatLng(24.825750, 121.009128), 15, 0, 0));

            map_frg = SupportMapFragment.newInstance(options);

            // commit runs later, but the fragment object already exists, so it can be wrapped in
            // GMapFragment straight away.
            fm.beginTransaction().replace(R.id.map_frg, map_frg).commit();
        }

        if (map_frg != null) {
            _mygmap_frg = new GMapFragment(getActivity(), map_frg);
            _mygmap_frg.createEndMarker(false);
        }

        _workout_type = _pref.getGPSWorkoutTypeSelected();

        _wo_cond_type = _pref.getWorkoutCondType();

        _track_data._is_lap_mode = _pref.getWorkoutIsLapMode();

        updateABar();

        // Workout type 7 labels these fields as speed; every other type labels them as pace.
        if (_workout_type != 7) {
            paceText.setText(R.string.pace);
            avgPaceText.setText(R.string.ave_pace);
            mapPaceText.setText(R.string.pace);
            mapAvgPaceText.setText(R.string.ave_pace);
        } else {
            paceText.setText(R.string.speed);
            avgPaceText.setText(R.string.ave_speed);
            mapPaceText.setText(R.string.speed);
            mapAvgPaceText.setText(R.string.ave_speed);
        }

        if (_distance_unit_type == 1) {
            distanceUnit.setText(R.string.km);
        } else {
            distanceUnit.setText(R.string.mi);
        }

        // When a goal is set, the clock icon gives way to the goal bar; with no goal the bar is
        // hidden. The goal value is kept for the progress calculations in uiUpdateTime and
        // uiUpdateInfo.
        switch (_wo_cond_type) {
            case 4: // calorie run
                _wo_cond_val = _pref.getWorkoutCalorieRunVal();
                timeImage.setVisibility(View.GONE);
                goalLayout.setVisibility(View.VISIBLE);
                break;

            case 3: // distance run
                _wo_cond_val = _pref.getWorkoutDistRunVal();
                timeImage.setVisibility(View.GONE);
                goalLayout.setVisibility(View.VISIBLE);
                break;

            case 2: // time run
                _wo_cond_val = _pref.getWorkoutTimeRunVal();
                timeImage.setVisibility(View.GONE);
                goalLayout.setVisibility(View.VISIBLE);
                break;

            default:
                timeImage.setVisibility(View.VISIBLE);
                goalLayout.setVisibility(View.GONE);
                break;
        }

        // 傳感器
        supportIndoor = isSupportIndoor();
        // The average stride is loaded only for types that count steps. refreshCadence uses it for
        // indoor distance and checkStride adjusts it.
        if (supportIndoor) {
            tempStride = _pref.getAverageStride();
        }
    }

    /**
     * Messages routed to this fragment are ignored.
     */
    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId() {
        return 258;
    }

    /**
     * Picks the action bar title from the workout type and, for type 6, from the goal kind. Other
     * workout types keep whatever title is already set.
     */
    void updateABar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        switch (_workout_type) {
            case 6:
                switch (_wo_cond_type) {
                    case 4:
                        actionBar.setTitle(R.string.calorie_run);
                        break;
                    case 3:
                        actionBar.setTitle(R.string.distance_run);
                        break;
                    case 2:
                        actionBar.setTitle(R.string.time_run);
                        break;
                    default:
                        actionBar.setTitle(R.string.basic_run);
                        break;
                }
                break;

            case 7:
                actionBar.setTitle(R.string.bike);
                break;

            default:
                break;
        }
    }

    /**
     * Step counting, and with it cadence and indoor distance, is enabled only for workout types 6
     * and 12.
     */
    private boolean isSupportIndoor() {
        return _workout_type == 6 || _workout_type == 12;
    }

    /**
     * Calling onChange by hand sets _update_trackui, so the first tick after resuming refreshes
     * the statistics without waiting for a provider change. The sensor is registered again here as
     * well.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (observer != null) {
            observer.onChange(false);
        }

        tryBindTrackRecordingService();
        startSensor();
    }

    /**
     * Only the service binding is dropped here; the timer and the step sensor run on until
     * onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();

        tryUnbindTrackRecordingService();
    }

    /**
     * Stops the timer, which also unregisters the observer, and stops step events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
        tryUnbindSensor();
    }

    /**
     * Flags of 0 leave out BIND_AUTO_CREATE, so this connects only if the recording service is
     * already running and never starts it.
     */
    private void tryBindTrackRecordingService() {
        Log.d("MyTracks", "MyTracks: Trying to bind to track recording service...");
        getActivity().bindService(
                new Intent(getActivity(), TrackRecordingService.class),
                _service_connect, 0);


    }

    /**
     * Unbinding a connection that is not bound throws IllegalArgumentException, which is only
     * logged. That lets both stopRecording and onPause call this.
     */
    private void tryUnbindTrackRecordingService() {
        Log.d("MyTracks", "MyTracks: Trying to unbind from track recording service...");
        try {
            getActivity().unbindService(_service_connect);
        } catch (IllegalArgumentException e) {
            Log.d("MyTracks",
                    "MyTracks: Tried unbinding, but service was not registered.", e);
        }
    }

    /**
     * When the service connects while it is recording and no track is known yet, the fragment
     * takes the service's track, draws it, and for a positive id enters workout state and starts
     * the timer.
     */
    private final ServiceConnection _service_connect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("MyTracks", "MyTracks: Service now connected.");
            _track_recording_service = ITrackRecordingService.Stub
                    .asInterface(service);

            try {
                if (_recording_track_id == -1 && _track_recording_service != null
                        && _track_recording_service.isRecording()) {
                    _recording_track_id = _track_recording_service
                            .getRecordingTrackId();
                    setSelectedTrack(_recording_track_id);
                    if (_recording_track_id > 0) {
                        uiInWorkoutState();
                        startTimer();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("MyTracks", "MyTracks: Service now disconnected.");
            _track_recording_service = null;
        }
    };

    /**
     * Returns false both when no service is bound and when the remote call fails.
     */
    public boolean isRecording() {
        if (_track_recording_service == null) {
            return false;
        }

        try {
            return _track_recording_service.isRecording();
        } catch (RemoteException e) {
            Log.e("MyTracks", "MyTracks: Remote exception.", e);
        }
        return false;
    }

    /**
     * Pausing stops step events. Resuming sets stepResumed so the listener resets its baseline. A
     * pause start is recorded only when none is open, so a second pause keeps the first start
     * time. On resume the open span is added, e.g. paused at 10 000 ms and resumed at 25 000 ms
     * adds 15 000 ms to _pause_time. With no service bound, both pause fields go back to 0.
     */
    void pauseRecord(boolean on) {
        if (on) {
            // Step events stop while paused and start again on resume, without the steps taken
            // meanwhile.
            tryUnbindSensor();
        } else {
            stepResumed = true;
            startSensor();
        }
        if (_track_recording_service != null) {
            if (on) {
                if (_pause_now == 0) {
                    _pause_now = System.currentTimeMillis();
                    try {
                        _track_recording_service.pauseOn(); // set TrackRecordingService's pause time
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                if (_pause_now > 0) {
                    try {
                        _track_recording_service.pauseOff();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    _pause_time += System.currentTimeMillis() - _pause_now;
                    _pause_now = 0;
                }
            }
        } else {
            _pause_now = _pause_time = 0;
        }
    }

    /**
     * Copies the pause start and running total from the service, so local pause state matches a
     * pause the service already holds.
     */
    void restorePause() {
        if (_track_recording_service != null) {
            try {
                _pause_now = _track_recording_service.getPauseStartTime();
                _pause_time = _track_recording_service.getPauseTotalTime();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The track is ended while the binding still exists, because endCurrentTrack goes through it.
     * Only then does this unbind, stop the service and clear the local track id and pause state.
     */
    private void stopRecording() {
        if (_track_recording_service != null) {
            try {
                _track_recording_service.endCurrentTrack();
            } catch (RemoteException e) {
                Log.e("MyTracks", "Unable to stop recording.", e);
            }
        }
        tryUnbindTrackRecordingService();
        try {
            getActivity().stopService(new Intent(getActivity(), TrackRecordingService.class));
        } catch (SecurityException e) {
            Log.e("MyTracks", "Encountered a security exception when trying to stop service.", e);
        }
        _track_recording_service = null;
        _recording_track_id = -1;
        _pause_now = 0;
        _pause_time = 0;

        tryUnbindSensor();
    }

    /**
     * The track id must be saved before stopRecording resets it to -1. The timer stops before the
     * finished track is read, so no further UI refresh runs while the training is built, and the
     * activity finishes once RecordEditActivity is launched.
     */
    void stopWorkout() {
        long old_track_id = _recording_track_id;

        stopRecording();

        stopTimer();

        _sport_track = _provider_util.getTrack(old_track_id);
        if (_sport_track != null) {
            _tr_time_stamp = _sport_track.getCkTimeStamp();
            // Stores the on-screen elapsed time, with pauses excluded, on the in-memory track.
            // createTrainingRecord reads it back through getTotalTime for the training interval.
            _sport_track.setTotalTime(_total_sport_time);
            _pref = ((WorkoutActivity) getActivity()).getPref();
            if (_pref != null) {
                new ChangeStateRecLog(_pref, _sport_track.getCkTimeStamp(), 20)
                        .execute();
            }

        }

        // Records whether this was an indoor workout before the track data is handed on.
        _track_data.isIndoor = indoorRun;
        Consts.tempTrackData(_track_data);

        createTrainingRecord(old_track_id);

        Bundle b = new Bundle();
        b.putLong("view_trining_record_trainingid", _recording_training_id);
        b.putInt("view_training_record_workout_type", _workout_type);
        Intent in = new Intent(getActivity(), RecordEditActivity.class);
        in.putExtras(b);
        startActivity(in);
        getActivity().finish();
    }

    // 校正步距
    private void checkStride(){
        // 檢查距離 公尺
        final double distanceM = _tr._distance_km*1000;
        if (distanceM>1000&&stepCount>0){
            // 戶外跑平均步距 = 戶外跑距離m/步數
            double avgStride = distanceM / stepCount;
            // It will modify pedometer stride, don't calculate over 5 m stride.
            if (avgStride < 5) {
                // 步距更新公式：步距=原步距*0.8+戶外跑平均步距*0.2
                _pref.updateAverageStride((float) (tempStride * 0.8 + avgStride * 0.2));
            }
        }
    }

    /**
     * Builds and inserts at most one Training per fragment, copying fields from _tr. After the
     * insert it reads back the newest training id, uses it to store the indoor flag, and keeps it
     * for RecordEditActivity.
     */
    void doCreateTraining(long track_id) {
        if (_training == null) {
            _training = new Training(0);

            if (_tr_time_stamp > 0) {
                _training.setTrStatus(1);
            } else {
                _training.setTrStatus(0);
            }

            _training.setWorkoutType(_tr._workout_type);

            _training.setCondType(_tr._cond_type);

            _training.setTimeDiff(Consts.getCurrentTimeDiff());

            _training.setCadence(_tr.cadence);

            _training.setDateTime(_tr._date_time_utc);

            _training.setDistance(_tr._distance_km);

            _training.setInterval(_tr._time_interval);

            _training.setStatus(_tr._status);

            _training.setWeather(_tr._weather);

            _training.setPlace(_tr._place);

            _training.setViewLevel(_pref.getUserPrivacy());

            _training.setShoesId(_tr._shoed_id);

            _training.setDescription(_tr._description);

            // A track id of -1 means no track was recorded, so the training is saved without one.
            if (track_id >= 0) {
                _training.setTrackId(track_id);
            }

            if (_tr._photos != null && _tr._photos.size() > 0) {
                _training.setPhotoItems(_tr._photos);
            }

            _training.setTrTimeStamp(_tr_time_stamp);

            _provider_util.insertTraining(_training);

            long tid = _provider_util.getLastTrainingId();
            if (_pref != null) {
                _pref.setTrainingIndoorStatus(tid, indoorRun);
            }
            _training.setId(tid);

            _recording_training_id = _provider_util.getLastTrainingId();
        }
    }

    /**
     * Fills _tr from the finished track and the captured photos, works out cadence from the step
     * total, and then inserts the training.
     */
    public void createTrainingRecord(long old_track_id) {
        if (_pref == null) {
            FragmentActivity a = getActivity();
            if (a instanceof WorkoutActivity) {
                _pref = ((WorkoutActivity) a).getPref();
            }
        }

        if (_tr == null) {
            _tr = new TrainingRecord();
        }

        if (_sport_track != null) {
            _provider_util.getTrackPoints(_sport_track, -1);
            _tr._workout_type = _workout_type;
            _tr._cond_type = _pref.getWorkoutCondType();

            _tr._date_time_utc = _sport_track.getStartTime();

            _tr._time_interval = _sport_track.getTotalTime() / 1000;

            // Distance is turned from meters into km rounded to two decimals: 12345 m gives
            // 12.345, then 1234.5 rounds to 1235, giving 12.35 km.
            _tr._distance_km = Math.round((_sport_track.getTotalDistance()) / 1000.0 * 100.0) / 100.0;
            for (int i = 0; i < workoutPic.size(); i++) {
                PhotoItem photoItem = new PhotoItem();
                photoItem.urlThumbnail = workoutPic.get(i);
                _tr.addPhoto(photoItem);
            }
        }
        // Cadence is steps per minute over the whole workout, e.g. 3000 steps in 1500 s gives
        // 3000*60/1500 = 120. The stride is adjusted only when both values are positive.
        if (_tr._time_interval>0&&stepCount>0){
            _tr.cadence =  (int) (stepCount * 60 / _tr._time_interval);
            checkStride();
        }
        doCreateTraining(old_track_id);
    }

    /**
     * A negative id clears the selection. Otherwise the track is loaded and drawn if it exists.
     */
    public void setSelectedTrack(long track_id) {
        if (track_id < 0) {
            _track_data._selected_track = null;
            return;
        }

        _track_data._selected_track = _provider_util.getTrack(track_id);
        if (_track_data._selected_track != null) {
            uiShowTrack(_track_data._selected_track);
        }
    }

    /**
     * A track is drawn only once it has at least two locations, and only after the map wrapper has
     * been made in onActivityCreated.
     */
    public void uiShowTrack(Track track) {
        if (track == null || _mygmap_frg == null)
            return;

        if (track.getLocations().size() >= 2) {
            _mygmap_frg.showTrack(track, false);
        }
    }

    /**
     * Posted to the UI handler on every timer tick.
     */
    private Runnable ui_updateTime = new Runnable() {
        @Override
        public void run() {
            uiUpdateTime();
        }
    };

    /**
     * After refreshing the statistics, it checks for a pause the service holds that this fragment
     * has not recorded, and copies that pause state into the fragment.
     */
    public Runnable ui_updateTrack = new Runnable() {
        @Override
        public void run() {
            uiUpdateInfo();
            try {
                if (_track_recording_service != null && _track_recording_service.isPause() && _pause_now == 0) {
                    restorePause();
                    uiInPauseState();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Set by the content observer and by refreshCadence, and cleared by the timer task before it
     * posts ui_updateTrack. A change that arrives during an update therefore asks for one more
     * refresh.
     */
    boolean _update_trackui = false; // report by content observer

    /**
     * Written by uiInPauseState and uiInWorkoutState.
     */
    Consts.WorkoutState _w_state = Consts.WorkoutState.IN_WORKOUT_STATE;

    void uiInPauseState() {
        _w_state = Consts.WorkoutState.IN_PAUSE_STATE;
    }

    void uiInWorkoutState() {
        _w_state = Consts.WorkoutState.IN_WORKOUT_STATE;
    }

    /**
     * Elapsed seconds are wall time since the track start minus the service's pause total. For
     * example, starting at 10:00:00, now 10:30:10, with 70 s paused gives 1810 - 70 = 1740 s,
     * shown as "00:29:00". autoPause is called first on each tick, so the service can settle its
     * pause state before the total is read.
     */
    void uiUpdateTime() {
        if (_start_time > 0) {
            long time_interval = (System.currentTimeMillis() - _start_time) / 1000;
            if (_track_recording_service != null) {
                try {
                    _track_recording_service.autoPause();
                    time_interval -= _track_recording_service.getPauseTotalTime() / 1000;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // The shown value never decreases; a smaller result keeps the previous value.
            if (_last_time_interval > time_interval) {
                time_interval = _last_time_interval;
            } else {
                _last_time_interval = time_interval;
            }

            long sec = time_interval % 60;
            long min = (time_interval / 60) % 60;
            long h = (time_interval / 3600);
            String s = String.format("%1$02d:%2$02d:%3$02d", h, min, sec);

            time.setText(s);
            mapTime.setText(s);
            _total_sport_time = time_interval * 1000;

            // A time goal counts whole minutes. With 1740 s and a 30-minute target, 29/30*100 =
            // 96.7, shown as 96%. Progress is capped at 100.
            if (_wo_cond_type == 2) {
                // goal progress uses the total elapsed minutes
                double percent = (double) (time_interval / 60) / (double) _wo_cond_val * 100;
                int prog = (int) percent;
                if (prog > 100) {
                    prog = 100;
                }

                goalBar.setProgress(prog);
                goalText.setText(String.format("%d%%", prog));
            }
        }
    }

    /**
     * Reads the single row of the recording track and turns it into the displayed distance,
     * calories, pace or speed, goal progress and lap or altitude. At most every 15 seconds it also
     * starts a map redraw.
     */
    void uiUpdateInfo() {
        if (getActivity() == null) {
            return;
        }
        final ContentResolver contentResolver = getActivity().getContentResolver();
        if (contentResolver == null)
            return;

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(TracksColumns.CONTENT_URI, PROJECTION_COLUMNS,
                    "_id=" + _recording_track_id, null, "_id LIMIT 1");

            if (cursor != null && cursor.moveToFirst()) {
                int startTimeIndex = cursor.getColumnIndexOrThrow("starttime");
                int distanceIndex = cursor.getColumnIndexOrThrow("totaldistance");
                int speedIndex = cursor.getColumnIndexOrThrow("avgspeed");
                int lapIndex = cursor.getColumnIndexOrThrow("lapcount");
                int beacon1LatIndex = cursor.getColumnIndexOrThrow("beacon1Lat");
                int beacon1LonIndex = cursor.getColumnIndexOrThrow("beacon1Lon");
                int beacon2LatIndex = cursor.getColumnIndexOrThrow("beacon2Lat");
                int beacon2LonIndex = cursor.getColumnIndexOrThrow("beacon2Lon");

                // The first time the row is read, its start time becomes the clock's reference,
                // and the time is drawn at once instead of on the next tick.
                if (_start_time <= 0) {
                    _start_time = cursor.getLong(startTimeIndex);
                    uiUpdateTime();
                }
                // Beacon positions are copied onto the selected track only when all four
                // coordinates are present.
                if (_track_data._selected_track != null && !cursor.isNull(beacon1LatIndex)
                        && !cursor.isNull(beacon1LonIndex) && !cursor.isNull(beacon2LatIndex)
                        && !cursor.isNull(beacon2LonIndex)) {
                    _track_data._selected_track.setBeacon1(cursor.getInt(beacon1LatIndex), cursor.getInt(beacon1LonIndex));
                    _track_data._selected_track.setBeacon2(cursor.getInt(beacon2LatIndex), cursor.getInt(beacon2LonIndex));
                }

                double total_dist = cursor.getFloat(distanceIndex);

                double avg_speed;

                // Converts meters to km, since the distance label and the calorie factor both work
                // in km.
                double dist = total_dist / 1000;
                avg_speed = cursor.getFloat(speedIndex);
                double speed = cursor.getFloat(speedIndex);

                // Calories are km × factor × weight in kg: 0.825 for type 6 and 0.41 for every
                // other type. For example, 5 km at 60 kg gives 247.5, shown as 248.
                double cal = dist * 0.825 * _weight;
                if (_workout_type != 6) {
                    cal = dist * 0.41 * _weight;
                }

                // Current speed uses the latest location's speed when it is nonzero; otherwise it
                // falls back to the track's average speed.
                Location loc = _provider_util.getLastLocation();
                if (loc != null) {
                    if (loc.getSpeed() != 0) {
                        speed = loc.getSpeed();
                    }
                }
                double m_dd = dist;
                if (_distance_unit_type != 1) {
                    m_dd *= Consts.KM_TO_MI;
                }

                // The pattern pads to at least two integer digits and two decimals, e.g. 3.456 km
                // is shown as "03.46".
                DecimalFormat df = new DecimalFormat("00.00");

                distance.setText(df.format(m_dd));
                mapDistance.setText(df.format(m_dd));

                calorie.setText(String.valueOf(Math.round(cal)));
                mapCalorie.setText(String.valueOf(Math.round(cal)));

                pace.setText(Consts.speedStringBySpeedMS(_distance_unit_type,
                        _workout_type, speed, null));
                mapPace.setText(Consts.speedStringBySpeedMS(_distance_unit_type,
                        _workout_type, speed, null));

                avgPace.setText(Consts.speedStringBySpeedMS(_distance_unit_type,
                        _workout_type, avg_speed, null));

                mapAvgPace.setText(Consts.speedStringBySpeedMS(_distance_unit_type,
                        _workout_type, avg_speed, null));

                int prog;
                double goal_dist = 0;
                double percent;
                switch (_wo_cond_type) {
                    case 4: // calorie goal
                        percent = cal / (double) _wo_cond_val * 100;
                        prog = (int) percent;
                        if (prog > 100) {
                            prog = 100;
                        }
                        goalBar.setProgress(prog);
                        goalText.setText(String.format("%d%%", prog));
                        break;

                    // The distance target is stored in tenths of a km, so 50 means 5.0 km. The
                    // target is converted with the same factor as the distance, which makes the
                    // percentage the same in km or miles: 2.5 km of 5.0 km gives 50%.
                    case 3: // distance goal
                        goal_dist = _wo_cond_val / 10.0;
                        if (_distance_unit_type != 1) {
                            goal_dist *= Consts.KM_TO_MI;
                        }
                        percent = m_dd / goal_dist * 100;
                        prog = (int) percent;
                        if (prog > 100) {
                            prog = 100;
                        }
                        goalBar.setProgress(prog);
                        goalText.setText(String.format("%d%%", prog));
                        break;

                    default:
                        break;
                }

                if (_track_data._is_lap_mode) {
                    int laps = cursor.getInt(lapIndex);
                    lap.setText(String.valueOf(laps));
                    mapLap.setText(String.valueOf(laps));

                } else {
                    // Outside lap mode, type 7 reuses the lap views to show the latest altitude,
                    // cut to whole meters.
                    if (_workout_type == 7) {
                        if (loc != null) {
                            lap.setText(String.valueOf((int) loc.getAltitude()));
                            mapLap.setText(String.valueOf((int) loc.getAltitude()));
                        }
                    }
                }

            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (_track_data._selected_track != null) {
            // try to update here
            Time now = new Time();
            now.setToNow();
            long current = now.toMillis(true);

            // Starting a TrMapTrackTask at most once every 15 seconds limits how often the track
            // is reloaded and redrawn.
            if ((current - _last_update_track_time) > 15 * 1000) {
                new TrMapTrackTask(getActivity(), _provider_util, _track_data, _mygmap_frg, _stat_view)
                        .execute();

                _last_update_track_time = current;
            }
        }
    }

    /**
     * Inserts the point, reads its new row id from the last segment of the returned URI, and then
     * updates the track row with that stop id, the stop time and the given total distance. It
     * returns false when SQLite throws.
     */
    private boolean insertLocation(Location loc, long trackId, boolean newSegment, double totalDistance) {

        try {
            Uri result = _provider_util.insertTrackPoint(
                    loc, trackId, 0, 0, newSegment);
            int trackPointId = Integer.parseInt(result.getLastPathSegment());

            ContentValues values = new ContentValues();
            values.put("stopid", trackPointId);
            values.put("stoptime", System.currentTimeMillis());
            values.put("totaldistance", totalDistance);

            mContext.getContentResolver().update(TracksColumns.CONTENT_URI, values,
                    "_id=" + trackId, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Runs on the Timer thread. The first tick after startTimer registers the observer. Each tick
     * posts the time refresh, and a track refresh is posted only when a change has been flagged.
     */
    public class updateTimeTask extends TimerTask {
        @Override
        public void run() {
            if (_register_cr) {
                ContentResolver cr = getActivity().getContentResolver();
                if (cr != null) {
                    _register_cr = false;
                    cr.registerContentObserver(TracksColumns.CONTENT_URI, false,
                            observer);
                }
            }

            ((WorkoutActivity) getActivity()).getUIHandler().post(ui_updateTime);

            if (_update_trackui) {
                _update_trackui = false;
                ((WorkoutActivity) getActivity()).getUIHandler().post(
                        ui_updateTrack);
            }
        }
    }

    /**
     * Must include every column that uiUpdateInfo looks up with getColumnIndexOrThrow; a missing
     * one makes that lookup throw IllegalArgumentException.
     */
    private static final String[] PROJECTION_COLUMNS = new String[]{
            "_id", "starttime", "totaltime",
            "movingtime", "totaldistance",
            "avgspeed", "avgmovingspeed",
            "maxspeed", "minelevation",
            "maxelevation", "elevationgain",
            "mingrade", "maxgrade",
            "runtrackmode", "lapcount",
            "beacon1Lat", "beacon1Lon", "beacon2Lat",
            "beacon2Lon"};



    private SensorManager mSensorManager = null;
    private Sensor mStepCounterSensor = null;
    /**
     * Steps counted since the sensor baseline, leaving out steps taken while paused.
     */
    private int stepCount = 0;
    private boolean stepResumed = false;
    /**
     * Value of stepCount / CADENCE_GAP at the last refresh. A refresh happens when that value
     * changes, which is once every 30 steps.
     */
    private int preGap = 0;
    /**
     * Average stride in meters, read from preferences. It converts steps to indoor distance and is
     * the base that checkStride blends with the outdoor stride.
     */
    private float tempStride = 0f;
    /**
     * Step count and time at the last cadence refresh, so cadence is measured over the gap between
     * two refreshes. A tempMillis of 0 means no refresh has happened yet.
     */
    private int tempStep = 0;
    private long tempMillis = 0;
    /**
     * Starts from the latest stored location, or a fixed point when none exists, and is reused for
     * each synthetic indoor point.
     */
    private Location tempLastLocation = null;
    private final static int CADENCE_GAP = 30;
    private boolean supportIndoor = false;//是否支援跑步機? 目前是跑步跟健走支援

    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        private float mStepOffset;
        private float step;
        @Override
        public void onSensorChanged(SensorEvent event) {
            if(event.sensor.getType()==Sensor.TYPE_STEP_COUNTER){
                // The step counter reports a running total, so the first reading becomes the
                // baseline and stepCount counts only the steps taken since then. The first reading
                // after a resumed pause moves the baseline, so steps taken while paused don't count.
                if(mStepOffset == 0 || stepResumed){
                    // Example: 500 steps were counted before the pause and the sensor reads 12 300
                    // after resuming, so the offset becomes 11 800 and stepCount goes on from 500.
                    mStepOffset = event.values[0] - stepCount;
                    stepResumed = false;
                }
                step  = event.values[0];
                stepCount = Math.round(event.values[0]-mStepOffset);
                // Each block of 30 steps changes this value, e.g. 59 steps give 1 and 60 give 2,
                // which starts one refresh.
                int tempGap = stepCount/(CADENCE_GAP);
                Log.e(TAG,"STEP_COUNTER:"+step +", stepCount: "+stepCount+", tempGap: "+tempGap+", preGap: "+preGap);
                if (stepCount>0&&tempGap != preGap) {
                    refreshCadence();
                    preGap = tempGap;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


    /**
     * Runs on the main looper. The first call only records the step count and time. Later calls
     * show cadence as steps since the last refresh × 60 / elapsed seconds, e.g. 30 steps in 18 s
     * gives 100. The call also sets _update_trackui, so the statistics are read again on the next
     * tick.
     */
    private void refreshCadence() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                _update_trackui = true;
                if (_provider_util != null) {
                    tempLastLocation = _provider_util.getLastLocation();
                }
                if (tempMillis > 0) {
                    int offsetStep = stepCount - tempStep;
                    long offsetSec = (System.currentTimeMillis() - tempMillis) / 1000;
                    // A refresh less than a second after the previous one gives 0 seconds, so no
                    // cadence is shown and division by zero is avoided.
                    if (offsetSec > 0) {
                        int tempCadence = (int) ((offsetStep * 60) / offsetSec);
                        if (tempCadence > 0) {
                            textViewCadence.setText(tempCadence + "");
                            mapCadence.setText(tempCadence + "");
                        }
                    }
                }
                tempMillis = System.currentTimeMillis();
                tempStep = stepCount;
                //室內
                if (indoorRun) {
                    // Indoor distance is steps × stride, e.g. 1200 steps × 0.75 m = 900 m. Speed
                    // divides that by the shown elapsed seconds, so 900 m after 600 s gives 1.5
                    // m/s. The point is stored with the current time.
                    float distance = stepCount * tempStride;
                    if (tempLastLocation==null){
                        tempLastLocation = new Location("mw_provider");
                        tempLastLocation.setLatitude(24.825435);
                        tempLastLocation.setLongitude(121.009165);
                    }
                    tempLastLocation.setSpeed(distance / _last_time_interval);
                    tempLastLocation.setTime(System.currentTimeMillis());
                    //存入db
                    insertLocation(tempLastLocation, _recording_track_id, false, distance);
                }

            }
        });
    }

    /**
     * Registers the listener only for step-counting workout types and only on devices that have a
     * step counter. The cadence frames become visible only after registration succeeds; otherwise
     * the missing sensor is logged and they stay as they were.
     */
    private void startSensor() {
        if (supportIndoor) {
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager != null) {
                mStepCounterSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                if (mStepCounterSensor == null) {
                    Log.e(TAG, "設備不支援");
                    return;
                }
                mSensorManager.registerListener(mSensorEventListener, mStepCounterSensor, SensorManager.SENSOR_DELAY_GAME);
                layoutCadence.setVisibility(View.VISIBLE);
                layoutCadenceMap.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Read from preferences in onActivityCreated. When true, refreshCadence stores step-based
     * location points, and the flag is saved with the training and put into the track data at
     * stop.
     */
    private boolean indoorRun = false;

    /**
     * Only unregisters when startSensor could have registered, that is when a manager exists and
     * the workout type counts steps.
     */
    private void tryUnbindSensor() {
        if (mSensorManager != null && supportIndoor) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }


}
