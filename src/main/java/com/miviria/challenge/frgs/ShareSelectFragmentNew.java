/*
 * Shows the end-of-workout summary screen: user name and icon, distance, pace, total time and a
 * "feeling" status, the recorded track on a map, and the weather and place name found from the
 * first location fix. After the views are found, initViews builds a TrainingRecord from the
 * Training given to newInstance. It fills in user info before training info, so userUnit is
 * already set when pace is computed, and then starts the map track task. GdLocation sends location
 * updates to this fragment; only the first fix starts a weather task and a geocoder lookup, and
 * their results fill the weather views and the location label. The complete button goes back to
 * the dashboard and broadcasts a finish action. The share button opens the picture screen with the
 * current TrainingRecord, which refreshTraining may replace in the background.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.SupportMapFragment;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Track;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GMapFragment;
import com.miviria.challenge.frgs.utils.GetTrainingRecordTask;
import com.miviria.challenge.frgs.utils.GetWeatherTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.ShowMapTrackTask;
import com.miviria.challenge.frgs.utils.TaskResult;
import com.miviria.challenge.utils.MwTextView;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.ios.GdFile;
import com.miviria.challenge.utils.locations.GdLocation;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.ImageViews.BezelImageView;

import java.util.List;

public class ShareSelectFragmentNew extends MWFragment implements GetWeatherTask.TaskCallback,
                                                                  GdLocation.Event {

    private static final String TAG = ShareSelectFragmentNew.class.getSimpleName();

    private Context mContext;
    private MwPref mwPref;

    private Training training;

    private BezelImageView imageViewUserIcon;
    private TextView textViewUserName;
    private TextView textViewTemperature;
    private TextView textViewLocation;
    private ImageView imageViewWeather;
    private TextView textViewComplete;

    private MwTextView textViewDistance;
    private MwTextView textViewPace;
    private TextView textViewPaceUnit;
    private MwTextView textViewTotalTime;

    private LinearLayout layoutShare;

    private ImageView imageViewStatus;
    private TextView textViewStatus;

    private GdLocation gdLocation;
    /**
     * Cleared on the first location update so weather and address are fetched once; nothing sets
     * it back to true, so later fixes and a recreated view do not fetch again.
     */
    private boolean isNeedLocation = true;

    private LinearLayout layoutPoints;

    private GMapFragment gMapFragment;

    /**
     * Filled by getAddress from the geocoder result and joined by refreshLocation; an empty string
     * means that part is unknown and is left out of the label.
     */
    private String currentCountry = "";
    private String currentLocality = "";

    /**
     * Null until initViews builds it from training; initTrainingInfo and prepareShare read it, and
     * refreshTraining replaces it when its task succeeds.
     */
    private TrainingRecord trainingRecord = null;

    /**
     * A value of 1 makes initTrainingInfo show pace per km, and any other value shows it per mile;
     * initUserInfo overwrites it from the profile, so it must run before initTrainingInfo.
     */
    private int userUnit = 1;

    /**
     * The training is kept in a field rather than in arguments; a null training leaves the field
     * null, and initViews still passes it to new TrainingRecord.
     */
    public static ShareSelectFragmentNew newInstance(final Training training) {
        final ShareSelectFragmentNew ssfn = new ShareSelectFragmentNew();
        if (training != null) {
            ssfn.training = training;
        }
        return ssfn;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The cast requires the host activity to be MWMainActivity; the pref it returns is used
        // later by initUserInfo and the complete button.
        mwPref = ((MWMainActivity)this.mContext).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_share_select_new, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)this.getActivity()).addFrag(this);
        // gdLocation is created in initViews; forwarding onResume here and onPause below ties
        // location updates to the fragment being in the foreground.
        if (gdLocation != null) {
            gdLocation.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)this.getActivity()).removeFrag(this);
        if (gdLocation != null) {
            gdLocation.onPause();
        }
    }

    @Override
    public int msgId() {
        // Fixed id returned through MWFragment; msgDispatch below does nothing with the messages
        // it is given.
        return 598040;
    }

    @Override
    public void msgDispatch(Message msg) {
        // Nothing
    }

    private void findViews(View convertView) {
        imageViewUserIcon = (BezelImageView)convertView.findViewById(R.id.fragShareSelectNew_userIcon);
        textViewUserName = (TextView)convertView.findViewById(R.id.fragShareSelectNew_userName);
        textViewTemperature = (TextView)convertView.findViewById(R.id.fragShareSelectNew_temperature);
        textViewLocation = (TextView)convertView.findViewById(R.id.fragShareSelectNew_location);
        textViewComplete = (TextView)convertView.findViewById(R.id.fragShareSelectNew_complete);

        textViewDistance = (MwTextView)convertView.findViewById(R.id.fragShareSelectNew_distance);
        textViewPace = (MwTextView)convertView.findViewById(R.id.fragShareSelectNew_pace);
        textViewPaceUnit = (TextView)convertView.findViewById(R.id.fragShareSelectNew_paceUnit);
        textViewTotalTime = (MwTextView)convertView.findViewById(R.id.fragShareSelectNew_totalTime);

        imageViewWeather = (ImageView)convertView.findViewById(R.id.fragShareSelectNew_weather);

        layoutShare = (LinearLayout)convertView.findViewById(R.id.fragShareSelectNew_share);

        imageViewStatus = (ImageView)convertView.findViewById(R.id.fragShareSelectNew_statusIcon);
        textViewStatus = (TextView)convertView.findViewById(R.id.fragShareSelectNew_statusText);

        layoutPoints = (LinearLayout)convertView.findViewById(R.id.fragShareSelectNew_withoutPoints);
    }

    /**
     * Weather, temperature and status views start hidden and are shown only when a lookup yields a
     * nonzero resource or non-empty text.
     */
    private void initViews() {
        imageViewWeather.setVisibility(View.GONE);
        textViewTemperature.setVisibility(View.GONE);
        imageViewStatus.setVisibility(View.GONE);
        textViewStatus.setVisibility(View.GONE);
        // Passing this as the Event listener makes onLocationChanged below receive the fixes.
        gdLocation = new GdLocation(mContext, this);
        trainingRecord = new TrainingRecord(training);

        initUserInfo();
        initTrainingInfo();
        initMap();

        textViewComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, true, true, null);
                // The record-finish flag is cleared in preferences before the
                // BC_ACTION_SHARE_FINISH broadcast is sent.
                mwPref.setRecordFinishStatus(false);
                sendFinishIntent();
            }
        });

        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareShare();
            }
        });
    }

    /**
     * Passes the current record, which may be the one swapped in by refreshTraining, to the
     * picture screen.
     */
    private void prepareShare() {
        if (trainingRecord != null) {
            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.PICTURE, true, true, trainingRecord);
        }
    }

    private void sendFinishIntent() {
        Intent intent = new Intent();
        intent.setAction("BC_ACTION_SHARE_FINISH");
        mContext.sendBroadcast(intent);
    }

    private void initTrainingInfo() {
        double dist = 0;

        // Chooses the distance field by workout type: 0 to 3, 6, 12 and 20 use _distance_km, 7 and
        // 11 use _dist_bike, and 8 uses _dist_swim; any other type leaves dist at 0, which shows
        // "0" and pace "00:00".
        switch (trainingRecord._workout_type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
                dist = trainingRecord._distance_km;
                break;
            case 7:
                dist = trainingRecord._dist_bike;
                break;
            case 8:
                dist = trainingRecord._dist_swim;
                break;
            case 11:
                dist = trainingRecord._dist_bike;
                break;
            case 12:
                // fall through
            case 20:
                dist = trainingRecord._distance_km;
                break;
        }

        // Zero or negative distance uses "%.0f", below 1 two decimals, otherwise one decimal:
        // 0.456 gives "0.46", 5.27 gives "5.3", 0 gives "0".
        String format = "%.0f";

        if (dist > 0) {
            if (dist >= 1){
                format = "%.1f";
            }else{
                format = "%.2f";
            }
        }

        textViewDistance.setText(String.format(format, dist));

        String pace = "00:00";

        // Pace is _time_interval divided by distance and formatted by Consts.strTime, for example
        // 1800 over 5 gives 360; the dist > 0 guard avoids dividing by zero. The mile branch first
        // multiplies dist by KM_TO_MI.
        if (userUnit == 1){
            if (dist > 0) {
                pace = Consts.strTime((long) (trainingRecord._time_interval / dist));
            }

            textViewPace.setText(pace);
            textViewPaceUnit.setText("/km");
        }else{
            if (dist > 0) {
                pace = Consts.strTime((long) (trainingRecord._time_interval / (dist * Consts.KM_TO_MI)));
            }

            textViewPace.setText(pace);
            textViewPaceUnit.setText("/mi");
        }

        textViewTotalTime.setText(Consts.strTime(trainingRecord._time_interval));

        // A return of 0 means no icon for this status, so the icon stays hidden; the string lookup
        // below follows the same rule and is inserted into R.string.feeling.
        int iRes = Consts.getTrainingStatus(trainingRecord._status);

        if (0 != iRes) {
            imageViewStatus.setImageResource(iRes);
            imageViewStatus.setVisibility(View.VISIBLE);
        }

        int iStrRes = Consts.getTrainingStatusString(trainingRecord._status);

        if (0 != iStrRes) {
            textViewStatus.setText(String.format(mContext.getString(R.string.feeling), mContext.getString(iStrRes)));
            textViewStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a null profile the name stays blank and userUnit keeps 1. Html.fromHtml turns the
     * stored name into plain text, and the icon is replaced only when the file exists and decodes
     * to a bitmap that is not recycled.
     */
    private void initUserInfo() {
        UserProfile user = mwPref.getUserProfile();

        if (user != null) {
            userUnit = user.unit;
            textViewUserName.setText(Html.fromHtml(user.name).toString());
        }

        if (GdFile.isFileExist(mwPref.getUserImagePath())) {
            BitmapDrawable drawable = (BitmapDrawable) BitmapDrawable.createFromPath(mwPref.getUserImagePath());

            if (imageViewUserIcon != null &&
                    drawable != null &&
                    drawable.getBitmap() != null &&
                    !drawable.getBitmap().isRecycled()) {
                imageViewUserIcon.setImageDrawable(drawable);
            }
        }
    }

    private void initMap() {
        // The map is a child fragment; an existing one from an earlier creation is reused,
        // otherwise a new one is created and committed and used right away.
        FragmentManager fragmentManager = getChildFragmentManager();
        SupportMapFragment supportMapFragment = (SupportMapFragment)fragmentManager.findFragmentById(R.id.fragShareSelectNew_map);

        if (supportMapFragment == null) {
            supportMapFragment = new SupportMapFragment();
            fragmentManager.beginTransaction().replace(R.id.fragShareSelectNew_map, supportMapFragment).commit();
        }

        if (supportMapFragment != null) {
            gMapFragment = new GMapFragment(mContext, supportMapFragment);
            gMapFragment.createEndMarker(true);

            final MyTracksProviderUtils myTracksProviderUtils = MyTracksProviderUtils.Factory.get(mContext);
            // Shared track data from Consts may be null; the callback checks it before moving to
            // the last location.
            final SportFragment.TrackData trackData = Consts.getTrackData();

            ShowMapTrackTask task = new ShowMapTrackTask(mContext, myTracksProviderUtils, trackData);
            // When the track has loaded, it is drawn, the few-points notice is hidden if it is
            // long enough, and the map moves to the last known location if there is one.
            task.setupShowMapTrackCallback(new ShowMapTrackTask.ShowMapTrackCallback() {
                @Override
                public void onFinish(Track track) {
                    gMapFragment.showTrack(track, true);

                    checkPoints(track);

                    if (null != trackData && null != trackData._last_loc) {
                        gMapFragment.setMyLocation(trackData._last_loc, true);
                    }
                }
            });

            task.execute();
        }
    }

    /**
     * A null track or one with fewer than two locations leaves the notice shown.
     */
    private void checkPoints(Track track) {
        // Hide the "without points" notice once the track has at least 2 points
        if (track != null && track.getLocations().size() >= 2) {
            layoutPoints.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetWeatherTaskFinish(TaskResult taskResult, String outlook, String humidity, String temperature, String airQuality) {
        // Only OK results change the screen; the icon needs a nonzero resource for outlook, and an
        // empty temperature keeps its view hidden, otherwise "°C" is appended.
        if (taskResult == TaskResult.OK) {
            int weatherIconRes = Consts.getWeatherResource(outlook, false);

            if (0 != weatherIconRes) {
                imageViewWeather.setImageResource(weatherIconRes);
                imageViewWeather.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(temperature)) {
                textViewTemperature.setText(temperature + "°C");
                textViewTemperature.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onGPSStatusEvent(int event) {
        // Do nothing
    }

    @Override
    public void onLocationChanged(int event, Location location) {
        if (isNeedLocation) {
            isNeedLocation = false;
            // The first fix starts both the async weather task and the address lookup; getAddress
            // runs the Geocoder synchronously in this callback.
            prepareGetWeather(location);
            getAddress(location.getLatitude(), location.getLongitude());
        }
    }

    private void prepareGetWeather(Location location) {
        GetWeatherTask task = new GetWeatherTask(mContext, location.getLatitude(), location.getLongitude());
        task.hook(this);
        task.execute();
    }

    public void getAddress(double latitude, double longitude) {
        // A coordinate that is exactly 0 skips the lookup. An empty result list makes get(0)
        // throw, and the catch absorbs it, leaving the label unchanged.
        if (latitude != 0 && longitude != 0) {
            try {
                // Create an instance of GeoCoder
                Geocoder geocoder = new Geocoder(mContext);

                // Call the synchronous getFromLocation() method
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                currentCountry = addresses.get(0).getCountryName();
                currentLocality = addresses.get(0).getLocality();
                refreshLocation();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProviderDisabled(int provider) {
        // Do nothing
    }

    @Override
    public void onProviderEnabled(int provider) {
        // Do nothing
    }

    @Override
    public void onStatusChanged(int provider, int status, Bundle extras) {
        // Do nothing
    }

    /**
     * Builds "Locality, Country", dropping whichever part is empty: only a country gives
     * "Country", only a locality gives "Locality".
     */
    private void refreshLocation() {
        String location = "";

        if (!TextUtils.isEmpty(currentLocality)) {
            location = location + currentLocality;
        }

        if (!TextUtils.isEmpty(currentCountry)) {
            if (location != "") {
                location = location + ", ";
            }

            location = location + currentCountry;
        }

        textViewLocation.setText(location);
    }

    /**
     * The new id is set on the current record at once, so a share made before the task ends still
     * carries it; on success the whole record is replaced, and on failure the old record with the
     * new id stays.
     */
    public void refreshTraining(final String trainingId) {
        Log.d(TAG, "refreshTraining>> " + trainingId);

        trainingRecord._id = trainingId;

        GetTrainingRecordTask getTrainingRecordTask = new GetTrainingRecordTask(mContext, trainingId);
        getTrainingRecordTask.setupTaskCallback(new GetTrainingRecordTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, TrainingRecord value) {
                if (result) {
                    trainingRecord = value;
                }
            }
        });

        getTrainingRecordTask.execute();
    }
}
