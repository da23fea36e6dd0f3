/*
 * Drives the pre-workout setup screen: the user picks an activity with radio buttons, the menu bar
 * or a ViewPager of type cards, and each choice writes a sport type and a condition type into
 * MwPref and switches the shared WorkoutSetupViewNew. GdLocation feeds location fixes in. The
 * first fix starts a weather lookup whose callback fills the temperature, humidity and PM2.5 rows.
 * GPS fixes grade the signal label, and a runnable reposted every 20 s on the host's UI handler
 * marks it weak when no new accuracy came in. An ActivityMaterial, cached in MwPref and then
 * refetched in the background, picks the images, texts and the white or black palette. The start
 * button checks GPS and permissions before asking the host MWMainActivity to show the preview
 * fragment.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.datas.ActivityMaterial;
import com.miviria.challenge.datas.AdsBoard;
import com.miviria.challenge.datas.PageAdapterWorkoutSetup;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetUserActivityMaterialTask;
import com.miviria.challenge.frgs.utils.GetWeatherTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.ShowAdsBoardTask;
import com.miviria.challenge.frgs.utils.TaskResult;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.locations.GdLocation;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.ImageViews.BezelImageView;
import com.miviria.challenge.views.PlatformWebView;
import com.miviria.challenge.views.WorkoutSetupViewNew;
import com.miviria.challenge.views.WorkoutTypeBarView;
import com.miviria.challenge.views.dlgs.SimpleDlg;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Implements GdLocation.Event to receive fixes and GetWeatherTask.TaskCallback to receive the
 * weather result. The host activity must be an MWMainActivity, because onAttach, onCreateView,
 * onResume, onPause and uiUpdate all cast to it and would throw ClassCastException otherwise.
 */
public class WorkoutSetupFragmentNew extends MWFragment implements GdLocation.Event, GetWeatherTask.TaskCallback {
    private Context mContext;
    private final static String TAG = WorkoutSetupFragmentNew.class.getSimpleName();

    /**
     * Set from the active material in refreshMaterial. refreshBackground, refreshViewStyle,
     * refreshButtonCheckStatus and refreshGpsStatus all branch on it, so it must be updated before
     * they run or they apply the old palette.
     */
    private int materialStyle = 1; //1 is white, otherwise black

    /**
     * Built in onCreate with this fragment as its listener, and paused and resumed together with
     * the fragment; it stays null before onCreate, which the null checks in onResume, onPause and
     * the start click allow for.
     */
    GdLocation _gd_location = null;
    MwPref _pref;
    /**
     * The host activity's UI handler, fetched in onAttach; runGpsCheck lives on it and is removed
     * in onDetach so it stops touching views once the fragment is gone.
     */
    Handler handler;

    private LinearLayout mainSettingLayout;

    TextView _cond_txt;
    TextView _cond_txt_value;

    WorkoutSetupViewNew _workout_setup_view;

    private LinearLayout layoutDivide1;
    private LinearLayout layoutDivide2;
    private LinearLayout layoutBottom;
    private LinearLayout layoutBottomFrame;
    private LinearLayout infoLayout;
    private LinearLayout layoutWarning;
    private PlatformWebView platformWebView;
    private ImageView imageViewWarning;
    private TextView gpsWarning;

    private LinearLayout temperatureLayout;
    private LinearLayout humidityLayout;
    private TextView temperature;
    private TextView humidity;
    private ImageView imageViewTemperature;
    private ImageView imageViewHumidity;
    private LinearLayout layoutPM25;
    private TextView textViewPM25Status;
    private TextView textViewPM25Value;
    private ImageView imageViewPm25;

    private RelativeLayout layoutStart;
    private BezelImageView imageViewStart;
    private TextView startWorkout;

    private ImageView imageViewGps;
    private LinearLayout layoutGps;
    private TextView textViewGps;
    private ViewPager pager;

    private BezelImageView imageViewBackground;

    private TextView textViewTip;
    private RadioGroup radioGroupTypes;
    private RadioButton buttonRun;
    private RadioButton buttonHiking;
    private RadioButton buttonRide;
    private RadioButton buttonAddRecord;
    /**
     * Read from MwPref in onCreateView. A value of 1 makes initDefault load the bike backgrounds
     * and makes refreshViewStyle click the ride button; any other value picks the run background
     * and the run button.
     */
    private int targetSportMode;
    private Spinner spinnerRunType;
    private ImageView imageViewMusic;
    private ImageView imageViewSetting;
    private CheckBox checkBoxIndoor;

    /**
     * Coordinates of the first fix received, passed once to GetWeatherTask.
     */
    private double firstLat;
    private double firstLng;
    /**
     * True until the first fix; onLocationChanged clears it so the weather lookup runs once per
     * fragment instance, not on every fix.
     */
    private boolean isNeedLocation = true;
    /**
     * Accuracy in metres of the latest GPS-provider fix, -1 before any arrives; prevGpsAccuracy
     * holds the value seen at the previous 20 s check so runGpsCheck can tell whether anything new
     * arrived.
     */
    private float gpsAccuracy = -1f;
    private float prevGpsAccuracy = -1f;

    // Marks the GPS signal as weak when no new accuracy arrived since the last check
    private Runnable runGpsCheck = new Runnable() {
        @Override
        public void run() {
            // Before any GPS fix both values are -1, so the first check, 20 s after attach,
            // already shows weak; later, a full interval with the stored accuracy unchanged drops
            // the label to weak until the next fix regrades it.
            if (gpsAccuracy == prevGpsAccuracy) {
                refreshGpsStatus(3);
            }
            prevGpsAccuracy = gpsAccuracy;
            // Reposting itself makes the check repeat every 20 s from the first post in onAttach
            // until onDetach removes it.
            handler.postDelayed(this, 20000);
        }
    };

    /**
     * Set in initViews from the device's step-counter support; when false the indoor checkbox is
     * never shown, and refreshCondition leaves it alone.
     */
    private boolean isSupportStepCount = false;

    static final private Boolean NEW_ADS = false;

    /**
     * Turns a stored sport type and condition type back into the bar event that uiUpdate writes
     * them from. Example: (6, 3) gives CLICK_DIST_RUN and (6, 2) CLICK_TIME_RUN; 7 gives
     * CLICK_BIKE whatever the condition; (6, 1) and any other sport type, such as the 12 written
     * for hiking, fall back to CLICK_BASIC_RUN. It never returns CLICK_MANUAL_ADD or NONE.
     */
    public WorkoutTypeBarView.EventType woType2barType(int sport_type, int cond_type) {
        switch (sport_type) {
            case 6:
                switch (cond_type) {
                    case 2:
                        return WorkoutTypeBarView.EventType.CLICK_TIME_RUN;
                    case 3:
                        return WorkoutTypeBarView.EventType.CLICK_DIST_RUN;
                    case 4:
                        return WorkoutTypeBarView.EventType.CLICK_CALORIES_RUN;
                    default:
                        return WorkoutTypeBarView.EventType.CLICK_BASIC_RUN;
                }
            case 7:
                return WorkoutTypeBarView.EventType.CLICK_BIKE;
            default:
                return WorkoutTypeBarView.EventType.CLICK_BASIC_RUN;
        }
    }

    /**
     * Keeps the activity as the context used throughout and starts the GPS check loop with its
     * first run 20 s later.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        handler = ((MWMainActivity) mContext).getUIHandler();
        // If the host has no handler, the GPS check never runs, and onDetach skips removal in the
        // same way.
        if (handler != null) {
            handler.postDelayed(runGpsCheck, 20000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this as the listener routes every location callback into the GdLocation.Event
        // methods at the end of the class.
        _gd_location = new GdLocation(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // _pref must be set here, before onViewCreated, because initViews and every refresh method
        // read and write it.
        _pref = ((MWMainActivity) getActivity()).getPref();
        targetSportMode = _pref.getUserSportMode();
        return inflater.inflate(R.layout.frag_workout_setup_new, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (handler != null) {
            handler.removeCallbacks(runGpsCheck);
        }
    }

    /**
     * Copies the first two entries of the setup view's info list into the condition label and
     * value. The list must hold exactly three entries; otherwise both labels keep their previous
     * text. The third entry is not shown here.
     */
    void uiUpdateSetting() {
        ArrayList<String> infos = _workout_setup_view.infoStringList();
        if ((infos != null) && (infos.size() == 3)) {
            _cond_txt.setText(infos.get(0));
            _cond_txt_value.setText(infos.get(1));
        }
    }

    /**
     * Handles menu bar events and the initial type. Each run or bike case writes sport type 6 or 7
     * plus a condition type (1 basic, 3 distance, 2 time, 4 calories) into MwPref, switches the
     * setup view and refreshes the labels. The condition row, which opens the target dialog, is
     * shown only for the distance, time and calorie runs. CLICK_MANUAL_ADD writes nothing: it
     * calls the host's onBackPressed and then opens RecordEditActivity.
     */
    void uiUpdate(WorkoutTypeBarView.EventType type) {
        switch (type) {
            case CLICK_BASIC_RUN:
                _pref.setGPSWorkoutTypeSelected(6);
                _pref.setWorkoutCondType(1);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_BASIC_RUN);
                uiUpdateSetting();
                mainSettingLayout.setVisibility(View.GONE);
                break;
            case CLICK_DIST_RUN:
                _pref.setGPSWorkoutTypeSelected(6);
                _pref.setWorkoutCondType(3);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_DIST_RUN);
                uiUpdateSetting();
                mainSettingLayout.setVisibility(View.VISIBLE);
                break;
            case CLICK_TIME_RUN:
                _pref.setGPSWorkoutTypeSelected(6);
                _pref.setWorkoutCondType(2);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_TIME_RUN);
                uiUpdateSetting();
                mainSettingLayout.setVisibility(View.VISIBLE);
                break;
            case CLICK_CALORIES_RUN:
                _pref.setGPSWorkoutTypeSelected(6);
                _pref.setWorkoutCondType(4);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_CALORIES_RUN);
                uiUpdateSetting();
                mainSettingLayout.setVisibility(View.VISIBLE);
                break;
            case CLICK_BIKE:
                _pref.setGPSWorkoutTypeSelected(7);
                _pref.setWorkoutCondType(1);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_BIKE);
                uiUpdateSetting();
                mainSettingLayout.setVisibility(View.GONE);
                break;
            case CLICK_MANUAL_ADD:
                ((MWMainActivity) getActivity()).onBackPressed();
                startActivity(new Intent(getActivity(), RecordEditActivity.class));
                break;
            case NONE:
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    /**
     * Looks up every view in frag_workout_setup_new, including menubar_view, which is declared
     * further down. An ID missing from the layout leaves its field null and fails later with a
     * NullPointerException in initViews.
     */
    private void findViews(View view) {
        radioGroupTypes = view.findViewById(R.id.fragWorkoutSetupNew_types);
        buttonRun = view.findViewById(R.id.fragWorkoutSetupNew_typeRun);
        buttonHiking = view.findViewById(R.id.fragWorkoutSetupNew_typeHiking);
        buttonRide = view.findViewById(R.id.fragWorkoutSetupNew_typeRide);
        buttonAddRecord = view.findViewById(R.id.fragWorkoutSetupNew_typeMore);
        platformWebView = view.findViewById(R.id.workoutSetupFrag_platformWebView);
        pager = view.findViewById(R.id.workoutSetupFrag_pager);
        infoLayout = view.findViewById(R.id.workoutSetupFrag_infoLayout);
        gpsWarning = view.findViewById(R.id.workoutSetupFrag_gpsWarning);
        imageViewWarning = view.findViewById(R.id.workoutSetupFrag_warning);
        layoutWarning = view.findViewById(R.id.workoutSetupFrag_warningFrame);
        humidityLayout = view.findViewById(R.id.fragWorkoutSetupNew_humidityLayout);
        humidity = view.findViewById(R.id.fragWorkoutSetupNew_humidity);
        temperatureLayout = view.findViewById(R.id.fragWorkoutSetupNew_temperatureLayout);
        temperature = view.findViewById(R.id.fragWorkoutSetupNew_temperature);
        layoutPM25 = view.findViewById(R.id.fragWorkoutSetupNew_pm25Layout);
        textViewPM25Status = view.findViewById(R.id.fragWorkoutSetupNew_pm25Status);
        textViewPM25Value = view.findViewById(R.id.fragWorkoutSetupNew_pm25Value);
        imageViewTemperature = view.findViewById(R.id.fragWorkoutSetupNew_temperatureImage);
        imageViewHumidity = view.findViewById(R.id.fragWorkoutSetupNew_humidityImage);
        imageViewPm25 = view.findViewById(R.id.fragWorkoutSetupNew_pm25Image);
        layoutStart = view.findViewById(R.id.fragWorkoutSetupNew_start);
        imageViewStart = view.findViewById(R.id.fragWorkoutSetupNew_startFrame);
        startWorkout = view.findViewById(R.id.fragWorkoutSetupNew_startWorkout);
        imageViewGps = view.findViewById(R.id.fragWorkoutSetupNew_gps);
        layoutGps = view.findViewById(R.id.fragWorkoutSetupNew_gpsLayout);
        textViewGps = view.findViewById(R.id.fragWorkoutSetupNew_gpsStatus);
        mainSettingLayout = view.findViewById(R.id.workoutSetupFrag_mainSettingLayout);
        _cond_txt = view.findViewById(R.id.txt_mainset);
        _cond_txt_value = view.findViewById(R.id.value_mainset);
        menubar_view = view.findViewById(R.id.menubar_layout);
        spinnerRunType = view.findViewById(R.id.workoutSetupFrag_spinnerRunType);
        imageViewMusic = view.findViewById(R.id.workoutSetupFrag_music);
        imageViewSetting = view.findViewById(R.id.workoutSetupFrag_setting);
        layoutDivide1 = view.findViewById(R.id.fragWorkoutSetupNew_divide1);
        layoutDivide2 = view.findViewById(R.id.fragWorkoutSetupNew_divide2);
        imageViewBackground = view.findViewById(R.id.fragWorkoutSetupNew_activityBackground);
        layoutBottomFrame = view.findViewById(R.id.workoutSetupFrag_bottomFrame);
        textViewTip = view.findViewById(R.id.fragWorkoutSetupNew_activityTip);
        checkBoxIndoor = view.findViewById(R.id.workoutSetupFrag_indoor);
    }

    /**
     * Wires the screen in a fixed order. The setup view must exist before uiUpdate and the pager
     * code use it. The pager block then forces the basic-run state to match page 0, overriding
     * what uiUpdate wrote from the stored prefs. getActivityMaterial comes last because it
     * restyles views and clicks type buttons, whose listeners must already be attached.
     */
    private void initViews() {
        isSupportStepCount = Consts.isSupportStepCountSensor(mContext);
        if (isSupportStepCount) {
            // Detaching the listener before setChecked keeps the restored value from being written
            // straight back to MwPref through refreshIndoorStatus.
            checkBoxIndoor.setOnCheckedChangeListener(null);
            checkBoxIndoor.setChecked(_pref.isIndoorRun());
            checkBoxIndoor.setVisibility(View.VISIBLE);
            checkBoxIndoor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    refreshIndoorStatus(b);
                }
            });
        }
        initWorkoutTypeListener();
        // The web view starts hidden and is shown only on the NEW_ADS path, which then loads the
        // board.
        platformWebView.setVisibility(View.GONE);
        if (NEW_ADS) {
            platformWebView.setVisibility(View.VISIBLE);
            showAdsBoard();
        }
        // The warning panel needs gpsWarning and _pref, both set by now.
        checkBrand();
        WorkoutTypeBarView.EventType initType = woType2barType(_pref.getGPSWorkoutTypeSelected(), _pref.getWorkoutCondType());
        // The bar reports clicks through _menubar_evt, so they land in uiUpdate like the initial
        // type below.
        _workout_type_bar_view = new WorkoutTypeBarView(menubar_view, _menubar_evt, initType);
        _workout_setup_view = new WorkoutSetupViewNew(_pref, getActivity(), initType);

        // initType always comes from woType2barType, so this call never takes the CLICK_MANUAL_ADD
        // branch that leaves the screen.
        uiUpdate(initType);

        imageViewMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareMusic();
            }
        });
        imageViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 4 opens the settings dialog without the size change that invokeSettingDlg
                // applies for other modes; the condition row below uses mode 1.
                invokeSettingDlg(4);
            }
        });
        mainSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invokeSettingDlg(1);
            }
        });
        humidity.setTypeface(UtilsMgr.getDinTf(mContext));
        temperature.setTypeface(UtilsMgr.getDinTf(mContext));
        textViewGps.setTypeface(UtilsMgr.getDinTf(mContext));
        // The order of checks matters. A disabled GPS shows the system alert and stops. Missing
        // permissions for group 1 are only requested, so the user has to tap again once they are
        // granted. Only then does the host replace this screen with SPORT_PREVIEW. When
        // _gd_location is null, the GPS check is skipped.
        layoutStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_gd_location != null) {
                    if (!_gd_location.isGPSEnable()) {
                        _gd_location.createGpsDisabledAlert();
                        return;
                    }
                }

                if (!UtilsMgr.checkPermissions(mContext, 1)) {
                    UtilsMgr.requestPermissions(mContext, 1);
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof MWMainActivity) {
                        ((MWMainActivity) activity).replaceFragment(FragUtils.FragID.SPORT_PREVIEW, false, true, null);
                    }
                }
            }
        });
        // Page order is basic, distance, time, calorie, bike, manual; the page index goes straight
        // into refreshCondition, whose cases 0 to 5 follow this order. Its case 6 is reached only
        // from the hiking button.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(WorkoutSetupTypeFragment.newInstance(R.drawable._ic_workout_setup_run, R.string.basic_run));
        fragments.add(WorkoutSetupTypeFragment.newInstance(R.drawable._ic_workout_setup_distance_run, R.string.distance_run));
        fragments.add(WorkoutSetupTypeFragment.newInstance(R.drawable._ic_workout_setup_time_run, R.string.time_run));
        fragments.add(WorkoutSetupTypeFragment.newInstance(R.drawable._ic_workout_setup_calorie_run, R.string.calorie_run));
        fragments.add(WorkoutSetupTypeFragment.newInstance(R.drawable._ic_workout_setup_bike, R.string.bike));
        fragments.add(WorkoutSetupTypeFragment.newInstance(R.drawable._ic_workout_setup_manual, R.string.add_record_manual));
        pager.setAdapter(new PageAdapterWorkoutSetup(getChildFragmentManager(), fragments));
        // The pager opens on page 0 and no page change fires for it, so the basic-run state is
        // applied by hand here to match the page shown.
        _pref.setGPSWorkoutTypeSelected(6);
        _pref.setWorkoutCondType(1);
        _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_BASIC_RUN);
        uiUpdateSetting();
        mainSettingLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        layoutStart.setVisibility(View.VISIBLE);
        // Selecting the manual page calls refreshCondition(5), which only hides the info,
        // condition and start areas; opening the record editor is left to the add-record button
        // and the bar.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                refreshCondition(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Applies any cached material at once, then refetches it, so the palette and backgrounds
        // settle after all listeners exist.
        getActivityMaterial();
    }

    /**
     * Stores the indoor flag that the checkbox shows; refreshCondition unchecking the box also
     * reaches here and stores false.
     */
    private void refreshIndoorStatus(boolean isChecked) {
        _pref.setIndoorRun(isChecked);
    }

    /**
     * Flips the stored flag and the panel together. If the flag was true, false is stored and the
     * panel collapses to the warning icon with no background. If it was false, true is stored and
     * the text shows with the cross icon on the tinted background. The expanded state is applied
     * first and undone when collapsing.
     */
    private void refreshGpsWarning() {
        boolean showStatus = _pref.gpsWarningShow();
        _pref.setGpsWarningShow(!showStatus);
        gpsWarning.setVisibility(View.VISIBLE);
        imageViewWarning.setImageResource(R.drawable.ic_cross);
        layoutWarning.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_color_black_alpha_tip));
        if (showStatus) {
            gpsWarning.setVisibility(View.INVISIBLE);
            imageViewWarning.setImageResource(R.drawable.warning);
            layoutWarning.setBackgroundDrawable(null);
        }
    }

    /**
     * Fallback when there is no usable material: the built-in background for targetSportMode plus
     * a full restyle.
     */
    private void initDefault() {
        refreshBackground(targetSportMode);
        refreshViewStyle();
    }

    /**
     * Picks a built-in background: sportMode 1 uses the bike images, any other value the run
     * images. A materialStyle of 1 (white text) pairs with the dark image. Example:
     * refreshBackground(1) with style 1 sets bg_workout_default_dark_bike. The type buttons call
     * this too, so a tap replaces any downloaded background with a built-in one.
     */
    private void refreshBackground(int sportMode) {
        int resId = 0;
        if (sportMode == 1) {
            if (materialStyle == 1) {
                resId = R.drawable.bg_workout_default_dark_bike;
            } else {
                resId = R.drawable.bg_workout_default_light_bike;
            }
        } else {
            if (materialStyle == 1) {
                resId = R.drawable.bg_workout_default_dark;
            } else {
                resId = R.drawable.bg_workout_default_light;
            }
        }
        imageViewBackground.setImageResource(resId);
    }

    /**
     * Styles the screen from the cached list, or from the defaults if there is none, before the
     * network call. The task then fetches a fresh list and reapplies it only when getResult is
     * true; on failure, whatever was applied first stays.
     */
    private void getActivityMaterial() {
        if (_pref.getActivityMaterial() != null) {
            refreshMaterial(_pref.getActivityMaterial());
        } else {
            initDefault();
        }
        GetUserActivityMaterialTask task = new GetUserActivityMaterialTask(mContext);
        task.setupTaskCallback(new GetUserActivityMaterialTask.TaskCallback() {
            @Override
            public void getMaterial(boolean getResult, ArrayList<ActivityMaterial> materials) {
                if (getResult) {
                    refreshMaterial(materials);
                }
            }
        });
        task.execute();
    }

    /**
     * Uses only the first entry, and only while its end time, compared in seconds, has not passed.
     * Example: at 5_000_999 ms, now is 5_000 s, so a dateEnd of 5_000 still counts. The list is
     * cached before that test; an expired entry or an empty or null list replaces the cache with
     * null and falls back to initDefault.
     */
    private void refreshMaterial(ArrayList<ActivityMaterial> materials) {
        if (materials != null && materials.size() > 0) {
            _pref.tempActivityMaterial(materials);
            ActivityMaterial material = materials.get(0);
            if (material.getDateEnd() >= System.currentTimeMillis() / 1000) {
                // Set before refreshViewStyle below so the palette follows the material.
                materialStyle = material.getStyle();
                String backgroundPath = material.getBackgroundPath();
                String tipText = material.getMessage();
                // An empty message keeps the tip text already in the layout; the same holds for
                // the bottom text below.
                if (!TextUtils.isEmpty(tipText)) {
                    if (tipText != "") {
                        textViewTip.setText(tipText);
                    }
                }
                String bottomText = material.getBottomText();
                if (!TextUtils.isEmpty(bottomText)) {
                    if (bottomText != "") {
                        startWorkout.setText(bottomText);
                    }
                }
                String bottomPath = material.getBackgroundPathBottom();
                // Runs before the image loads are started. Its setImageResource on the start
                // button and the type button clicks, which set a built-in background, would
                // otherwise replace the downloaded images.
                refreshViewStyle();
                if (!TextUtils.isEmpty(backgroundPath)) {
                    UtilsMgr.getImageLoader(mContext).displayImage(backgroundPath, imageViewBackground, UtilsMgr.getDisplayOptions(), null);
                }
                if (!TextUtils.isEmpty(bottomPath)) {
                    UtilsMgr.getImageLoader(mContext).displayImage(bottomPath, imageViewStart, UtilsMgr.getDisplayOptions(), null);
                }
            } else {
                _pref.tempActivityMaterial(null);
                initDefault();
            }
        } else {
            _pref.tempActivityMaterial(null);
            initDefault();
        }
    }

    /**
     * Applies the white palette when materialStyle is 1 and the black one otherwise, across icons,
     * button drawables, text and divider colors. It then resets the GPS label and clicks the run
     * or ride button, which reapplies the selection highlight, condition and background. As a
     * result, each restyle also resets the selected type to run or ride according to
     * targetSportMode.
     */
    private void refreshViewStyle() {
        int textColor = Color.WHITE;
        if (materialStyle != 1) {
            textColor = Color.BLACK;
            imageViewTemperature.setImageResource(R.drawable.ic_temperature_black);
            imageViewHumidity.setImageResource(R.drawable.ic_humidity_black);
            imageViewMusic.setImageResource(R.drawable.ic_music_black);
            imageViewSetting.setImageResource(R.drawable.ic_setting_black);
            imageViewPm25.setImageResource(R.drawable.ic_pm25_black);
            buttonRun.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_running_default_black, 0, 0);
            buttonHiking.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_hiking_default_black, 0, 0);
            buttonRide.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_biking_default_black, 0, 0);
            buttonAddRecord.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_add_record_black, 0, 0);
        } else {
            imageViewTemperature.setImageResource(R.drawable.ic_temperature_white);
            imageViewHumidity.setImageResource(R.drawable.ic_humidity_white);
            imageViewMusic.setImageResource(R.drawable.ic_music_white);
            imageViewSetting.setImageResource(R.drawable.ic_setting_white);
            imageViewPm25.setImageResource(R.drawable.ic_pm25_white);
            buttonRun.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_running_default_white, 0, 0);
            buttonHiking.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_hiking_default_white, 0, 0);
            buttonRide.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_biking_default_white, 0, 0);
            buttonAddRecord.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_add_record_white, 0, 0);
        }
        textViewTip.setTextColor(textColor); //tip
        layoutDivide1.setBackgroundColor(textColor); //line
        layoutDivide2.setBackgroundColor(textColor); //line
        _cond_txt.setTextColor(textColor); //txt_mainset
        _cond_txt_value.setTextColor(textColor); //value_mainset
        temperature.setTextColor(textColor); //temperature
        humidity.setTextColor(textColor); //humidity
        textViewPM25Status.setTextColor(textColor); //pm2.5
        textViewPM25Value.setTextColor(textColor);
        gpsWarning.setTextColor(textColor); //gps warning
        startWorkout.setTextColor(textColor); //start workout
        textViewGps.setTextColor(textColor); //gps status
        int resId = R.drawable.selector_color_black_alpha;
        if (materialStyle == 1) {
            resId = R.drawable.selector_color_white_alpha;
        }
        imageViewStart.setImageResource(resId); //start workout button bg
        // Shows weak whatever the last fix was, until the next GPS fix or check updates it, so the
        // icon matches the new palette.
        refreshGpsStatus(3);
        if (targetSportMode != 1) {
            buttonRun.performClick();
        } else {
            buttonRide.performClick();
        }
    }

    /**
     * Created in initViews from menubar_view, the bar container found in findViews.
     */
    WorkoutTypeBarView _workout_type_bar_view;
    LinearLayout menubar_view;

    /**
     * Forwards every bar event unchanged to uiUpdate.
     */
    WorkoutTypeBarView.Event _menubar_evt = new WorkoutTypeBarView.Event() {
        @Override
        public void doAction(WorkoutTypeBarView.EventType id) {
            uiUpdate(id);
        }
    };

    /**
     * Each type button highlights itself, then sets its condition and background. Run uses case 0
     * with the run background. Hiking resets the run-type spinner to its first item and uses case
     * 6. Ride uses case 4 with the bike background. Add record opens RecordEditActivity without
     * touching prefs.
     */
    private void initWorkoutTypeListener() {
        buttonRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshButtonCheckStatus(buttonRun);
                refreshCondition(0);
                refreshBackground(0);
            }
        });
        buttonHiking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshButtonCheckStatus(buttonHiking);
                spinnerRunType.setSelection(0);
                refreshCondition(6);
                refreshBackground(0);
            }
        });
        buttonRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshButtonCheckStatus(buttonRide);
                refreshCondition(4);
                refreshBackground(1);
            }
        });
        buttonAddRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshButtonCheckStatus(buttonAddRecord);
                addRecord();
            }
        });
    }

    /**
     * Resets all four buttons to the base text color on a transparent background, then inverts the
     * chosen one. With materialStyle 1 (white text), the selected button gets black text on the
     * white selector; with any other style, white text on the black selector.
     */
    private void refreshButtonCheckStatus(RadioButton radioButton) {
        int color = Color.WHITE;
        if (materialStyle != 1) {
            color = Color.BLACK;
        }
        buttonRun.setTextColor(color);
        buttonHiking.setTextColor(color);
        buttonRide.setTextColor(color);
        buttonAddRecord.setTextColor(color);
        Drawable defaultBg = mContext.getResources().getDrawable(R.drawable.selector_color_transparent);
        buttonRun.setBackgroundDrawable(defaultBg);
        buttonHiking.setBackgroundDrawable(defaultBg);
        buttonRide.setBackgroundDrawable(defaultBg);
        buttonAddRecord.setBackgroundDrawable(defaultBg);
        if (materialStyle != 1) {
            radioButton.setTextColor(Color.WHITE);
            radioButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_color_black));
        } else {
            radioButton.setTextColor(Color.BLACK);
            radioButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_color_white));
        }
    }

    /**
     * typeId is a pager position 0 to 5, or 6 from the hiking button. Cases 0 to 4 write the same
     * sport and condition pairs as uiUpdate, for example 1 gives (6, 3), a distance run. Case 6
     * writes (12, 1) and switches the setup view to NONE. Case 5 writes nothing and only hides
     * views. Any other value skips the switch but still runs the indoor checkbox logic.
     */
    private void refreshCondition(int typeId) {
        switch (typeId) {
            case 0:
                _pref.setGPSWorkoutTypeSelected(6);
                _pref.setWorkoutCondType(1);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_BASIC_RUN);
                uiUpdateSetting();
                mainSettingLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
                layoutStart.setVisibility(View.VISIBLE);
                break;
            case 1:
                _pref.setGPSWorkoutTypeSelected(6);
                _pref.setWorkoutCondType(3);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_DIST_RUN);
                uiUpdateSetting();
                mainSettingLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                layoutStart.setVisibility(View.VISIBLE);
                break;
            case 2:
                _pref.setGPSWorkoutTypeSelected(6);
                _pref.setWorkoutCondType(2);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_TIME_RUN);
                uiUpdateSetting();
                mainSettingLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                layoutStart.setVisibility(View.VISIBLE);
                break;
            case 3:
                _pref.setGPSWorkoutTypeSelected(6);
                _pref.setWorkoutCondType(4);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_CALORIES_RUN);
                uiUpdateSetting();
                mainSettingLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                layoutStart.setVisibility(View.VISIBLE);
                break;
            case 4:
                _pref.setGPSWorkoutTypeSelected(7);
                _pref.setWorkoutCondType(1);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_BIKE);
                uiUpdateSetting();
                mainSettingLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
                layoutStart.setVisibility(View.VISIBLE);
                break;
            case 5:
                mainSettingLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
                layoutStart.setVisibility(View.GONE);
                break;
            case 6:
                _pref.setGPSWorkoutTypeSelected(12);
                _pref.setWorkoutCondType(1);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.NONE);
                uiUpdateSetting();
                mainSettingLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                layoutStart.setVisibility(View.VISIBLE);
                break;
        }
        // The indoor option exists only for basic run (0) and hiking (6). For other types the box
        // is unchecked before being hidden, which through its listener also stores indoor as
        // false.
        if (isSupportStepCount) {
            if (typeId != 0 && typeId != 6) {
                checkBoxIndoor.setChecked(false);
                checkBoxIndoor.setVisibility(View.INVISIBLE);
            } else {
                checkBoxIndoor.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads MediaStore's music-player action by reflection and starts it. Any exception, including
     * a missing field or no activity to handle the intent, is printed and otherwise ignored, so a
     * tap can do nothing.
     */
    private void prepareMusic() {
        try {
            Field declaredField = MediaStore.class.getDeclaredField("INTENT_ACTION_MUSIC_PLAYER");
            String action = (String) declaredField.get(null);
            startActivity(new Intent(action));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addRecord() {
        Intent intent = new Intent(mContext, RecordEditActivity.class);
        startActivity(intent);
    }

    /**
     * Chooses a brand-specific warning string from Build.BRAND. Each later match overwrites resId.
     * Only the last check lower-cases the brand, so the first three need an exact-case match.
     */
    private void checkBrand() {
        layoutWarning.setVisibility(View.GONE);
        int resId = 0;
        if (Build.BRAND.equals("htc")) {
            resId = R.string.gps_htc_warning;
        }
        if (Build.BRAND.equals("Xiaomi")) {
            resId = R.string.gps_xiaomi_warning;
        }
        if (Build.BRAND.equals("samsung")) {
            resId = R.string.gps_samsung_warning;
        }
        if (Build.BRAND.toLowerCase().equals("oppo")) {
            resId = R.string.gps_oppo_warning;
            // On API 26 and above, the last brand gets its alternative string.
            if (Build.VERSION.SDK_INT >= 26) {
                resId = R.string.gps_oppo_warning_81;
            }
        }
        // The panel becomes visible only when a string was chosen; the stored flag decides whether
        // it opens expanded or collapsed, and the icon then toggles it through refreshGpsWarning.
        if (resId != 0) {
            gpsWarning.setText(getString(resId));
            gpsWarning.setVisibility(View.VISIBLE);
            imageViewWarning.setImageResource(R.drawable.ic_cross);
            layoutWarning.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_color_black_alpha_tip));
            boolean isShowing = _pref.gpsWarningShow();
            if (!isShowing) {
                gpsWarning.setVisibility(View.INVISIBLE);
                imageViewWarning.setImageResource(R.drawable.warning);
                layoutWarning.setBackgroundDrawable(null);
            }
            layoutWarning.setVisibility(View.VISIBLE);
            imageViewWarning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshGpsWarning();
                }
            });
        }
    }

    /**
     * A successful result loads the board into the web view, and a failed one hides it.
     */
    private void showAdsBoard() {
        ShowAdsBoardTask task = new ShowAdsBoardTask(mContext, "ads_on_workout");
        task.setTaskCallback(new ShowAdsBoardTask.TaskCallback() {
            @Override
            public void onFinish(boolean getResult, AdsBoard adsBoard) {
                if (getResult) {
                    platformWebView.refreshWebView(adsBoard);
                } else {
                    platformWebView.setVisibility(View.GONE);
                }
            }
        });
        task.execute();
    }

    /**
     * Reuses the one WorkoutSetupViewNew as the dialog body, after giving it the mode. Any dialog
     * still tagged simple_dlg_tag is removed in the same transaction, so only one is shown at a
     * time. OK commits the edited value through updateCondVal before the labels refresh;
     * dismissing refreshes the labels without committing.
     */
    void invokeSettingDlg(int mode) {
        _workout_setup_view.setSettingMode(mode);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        final SimpleDlg df = new SimpleDlg(getActivity());
        if (mode == 4) {
            df.setChangeSize(false);
        }
        df.setTitle(R.string.setting);
        df.setView(_workout_setup_view.getView());
        df.setOnOkClick(new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View okBtn) {
                _workout_setup_view.updateCondVal();
                uiUpdateSetting();
            }
        });
        df.setOnDismiss(new SimpleDlg.onDismiss() {
            @Override
            public void onDismiss() {
                uiUpdateSetting();
            }
        });
        df.show(ft, "simple_dlg_tag");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public int msgId() {
        return 598057;
    }

    @Override
    public void msgDispatch(Message m) {

    }

    /**
     * Location updates resume and the fragment registers with the host; onPause undoes both in the
     * same order.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (_gd_location != null) {
            _gd_location.onResume();
        }
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (_gd_location != null) {
            _gd_location.onPause();
        }
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onGPSStatusEvent(int event) {

    }

    @Override
    public void onProviderDisabled(int event) {

    }

    @Override
    public void onProviderEnabled(int event) {

    }

    @Override
    public void onStatusChanged(int event, int status, Bundle extrasBundle) {

    }

    /**
     * The first fix from any provider starts the single weather lookup. Only GPS-provider fixes
     * grade the signal: up to 50 m is strong, up to 300 m is okay, and anything more is weak.
     * Example: 45 gives 1, 120 gives 2 and 301 gives 3. Storing gpsAccuracy here is what lets
     * runGpsCheck see that a new fix arrived.
     */
    @Override
    public void onLocationChanged(int event, Location loc) {
        if (isNeedLocation) {
            isNeedLocation = false;
            firstLat = loc.getLatitude();
            firstLng = loc.getLongitude();
            GetWeatherTask task = new GetWeatherTask(mContext, firstLat, firstLng);
            task.hook(this);
            task.execute();
        }
        if (loc.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            gpsAccuracy = loc.getAccuracy();
            if (gpsAccuracy <= 50f) {
                refreshGpsStatus(1);
            } else {
                if (gpsAccuracy <= 300f) {
                    refreshGpsStatus(2);
                } else {
                    refreshGpsStatus(3);
                }
            }
        }
    }

    /**
     * Maps 1 to strong, 2 to okay, and 3 or any other value to weak, then picks the black or white
     * icon set from materialStyle.
     */
    private void refreshGpsStatus(int status) {
        int resId;
        switch (status) {
            case 1:
                resId = R.string.item_gps_strong;
                break;
            case 2:
                resId = R.string.item_gps_okay;
                break;
            case 3:
                resId = R.string.item_gps_weak;
                break;
            default:
                resId = R.string.item_gps_weak;
                break;
        }
        textViewGps.setText(mContext.getString(resId));
        if (materialStyle != 1) {
            switch (status) {
                case 1:
                    imageViewGps.setImageResource(R.drawable.ic_signal_strong_black);
                    break;
                case 2:
                    imageViewGps.setImageResource(R.drawable.ic_signal_normal_black);
                    break;
                case 3:
                    imageViewGps.setImageResource(R.drawable.ic_signal_weak_black);
                    break;
                default:
                    imageViewGps.setImageResource(R.drawable.ic_signal_weak_black);
                    break;
            }
        } else {
            switch (status) {
                case 1:
                    imageViewGps.setImageResource(R.drawable.ic_signal_strong_white);
                    break;
                case 2:
                    imageViewGps.setImageResource(R.drawable.ic_signal_normal_white);
                    break;
                case 3:
                    imageViewGps.setImageResource(R.drawable.ic_signal_weak_white);
                    break;
                default:
                    imageViewGps.setImageResource(R.drawable.ic_signal_weak_white);
                    break;
            }
        }
    }

    /**
     * A result other than OK leaves every row as it was. Each row is only made visible, never
     * hidden, and only when its text is non-empty; the temperature text gets a °C suffix.
     */
    @Override
    public void onGetWeatherTaskFinish(TaskResult ret, String weatherType, String humidityText, String temperatureText, String airQuality) {
        if (ret != TaskResult.OK) {
            return;
        }
        if (!TextUtils.isEmpty(humidityText)) {
            humidityLayout.setVisibility(View.VISIBLE);
            humidity.setText(humidityText);
        }
        if (!TextUtils.isEmpty(temperatureText)) {
            temperatureLayout.setVisibility(View.VISIBLE);
            temperature.setText(temperatureText + "°C");
        }
        // airQuality must hold a whole number, since parseInt throws on text like "12.5". A value of 0 or
        // below leaves the PM2.5 row untouched.
        if (!TextUtils.isEmpty(airQuality)) {
            int pm25 = Integer.parseInt(airQuality);
            if (pm25 > 0) {
                // Thresholds are inclusive upper bounds. Example: 35 gives good, 40 and 53 give
                // normal, 54 and 70 give bad, and 71 gives dangerous.
                int pmType;
                if (pm25 <= 35) {
                    pmType = R.string.item_air_quality_good;
                } else if (pm25 <= 53) {
                    pmType = R.string.item_air_quality_normal;
                } else if (pm25 <= 70) {
                    pmType = R.string.item_air_quality_bad;
                } else {
                    pmType = R.string.item_air_quality_dangerous;
                }
                layoutPM25.setVisibility(View.VISIBLE);
                textViewPM25Status.setText(mContext.getString(pmType));
                // Shows the value as received, in parentheses, for example "(40)".
                textViewPM25Value.setText(String.format("(%s)", airQuality));
            }
        }
    }
}
