/*
 * Builds the workout setup screen from one inflated layout, loads the stored options from MwPref
 * into cached fields and widgets, and writes each user change straight back to MwPref through
 * listeners. The constructor does all wiring through initViews, which calls doUpdateUI to push
 * cached values into the widgets and uiType to put the goal picker for the current workout type in
 * place. The cached fields also act as change guards, so listeners persist only real changes and
 * the lap and voice-prompt checkboxes can toggle each other without looping. Callers switch type
 * with changeType, pick visible sections with setSettingMode, and read the goal back with
 * updateCondVal and infoStringList.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.services.utils.Metronome;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.numberPicker.NumberPicker;
import com.miviria.challenge.views.utils.FloatPickerView;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Owns the inflated ScrollView and its widgets; callers take the view from getView and drive it
 * through changeType, setSettingMode, updateCondVal and infoStringList, which all touch Android
 * views and so belong on the UI thread.
 */
public class WorkoutSetupViewNew {
    Context _cxt;
    MwPref _pref;
    MWStringMgr _str_mgr;
    ScrollView _root_view;

    TimePickerView _time_picker;
    FloatPickerView _float_picker;
    NumberPicker _cal_val_picker;
    NumberPicker _metronome_num_picker;
    /**
     * Current workout type; uiType, condFormat, updateCondVal and infoStringList all switch on it,
     * and after construction only changeType assigns it.
     */
    WorkoutTypeBarView.EventType _wtype;
    RelativeLayout _cond_layout;
    RelativeLayout _voice_prompt_layout;
    LinearLayout _metronome_layout;
    LinearLayout _lap_mode_layout;
    LinearLayout _cond_val_layout;
    TextView _cond_unit_txt;
    ImageView _metronome_play_mtn;

    CheckBox _lap_chk, _auto_pause_chk;
    CheckBox _voice_prompt_chk, _speed_monitor_chk, _metronome_chk;
    CheckBox _voice_en_chk;

    ImageView imageViewCountDown;

    Spinner _lap_type_spinner;
    Spinner _lap_condition_spinner;
    Spinner _speed_moniter_type_spinner;

    CheckBox newVoicePromptFlow;

    /**
     * Goal value in the unit kept in prefs: tenths of a distance unit for distance runs,
     * hours*60+minutes for time runs, and calories for calorie runs; only updateCondVal sets it.
     */
    int _cond_val;

    /**
     * Lap type index matching the lap type spinner positions: 0 distance, 1 time, 2 GPS.
     */
    int _lap_type;
    /**
     * Lap condition as one id across all lap types: distance ids equal spinner positions, time ids
     * are position plus 5, and GPS uses 8; see lapCondPos2Id and lapCondId2Pos.
     */
    int _lap_condition;

    int _speed_moniter_type_selected;

    int _metronome_num;

    /**
     * Spinner labels stay null until doUpdateUI first loads them, and that null check is what
     * stops adapters from being rebuilt on later calls.
     */
    String[] _lap_type_spinner_strs;
    String[] _lap_condition_spinner_strs;
    String[] _speed_moniter_spinner_strs;

    /**
     * Non-null exactly while a metronome preview is playing; the play button reads this to choose
     * between start and stop.
     */
    Metronome _metronome = null;
    boolean _is_metronome_on = false;
    /**
     * Set by uiType to say whether the current type has a metronome section or a goal picker, so
     * setSettingMode and setOtherSetting do not show a section the type lacks.
     */
    boolean _has_metronome = false;
    boolean _has_cond = false;
    boolean enableCountDown = false;

    /**
     * Cached copies of stored options; each listener compares against its copy so only real
     * changes are written back, and the same comparison ends the lap/voice-prompt cascade.
     */
    boolean _enable_voice_check;
    boolean _enable_auto_pause_mode;
    boolean _is_voice_prompt;
    boolean _is_lap_mode;
    boolean _is_speed_moniter;

    public WorkoutSetupViewNew(MwPref pref, Context cxt, WorkoutTypeBarView.EventType wt) {
        _pref = pref;
        _cxt = cxt;
        _wtype = wt;
        _str_mgr = _pref.getStrMgr();

        // All widgets are built and wired here, so the view is complete once the constructor
        // returns.
        initViews();
    }

    public ScrollView getView() {
        return _root_view;
    }

    /**
     * Formats a stored goal value for display: distance is held in tenths, so 55 becomes "5.5"; a
     * time value is split into c/60 and c%60 with two zero-padded digits, so 125 becomes "02:05";
     * calories print unchanged. Types without a goal return null.
     */
    String condFormat(int c) {
        switch (_wtype) {
            case CLICK_DIST_RUN:
                return String.valueOf((double)c/10.0);
            case CLICK_TIME_RUN:
                int m = c / 60;
                int s = c % 60;
                return String.format("%02d:%02d", m, s);
            case CLICK_CALORIES_RUN:
                return String.valueOf(c);
            default:
                return null;
        }
    }

    /**
     * Re-lays out only on a real change, so repeated calls with the same type leave the current
     * picker in place.
     */
    public void changeType(WorkoutTypeBarView.EventType wt) {
        if (_wtype != wt) {
            _wtype = wt;
            uiType();
        }
    }

    /**
     * Reads the picker for the current type, converts it to the stored unit and persists it. A
     * distance of 5.5 becomes 55, with the int cast truncating any further fraction; 1 hour 30
     * minutes becomes 90. Basic run and bike leave _cond_val and prefs unchanged.
     */
    public void updateCondVal() {
        switch (_wtype) {
            case CLICK_DIST_RUN:
                if (_float_picker != null) {
                    _cond_val = (int) (_float_picker.getValue() * 10.0);
                    _pref.setWorkoutDistRunVal(_cond_val);
                }
                break;
            case CLICK_TIME_RUN:
                if (_time_picker != null) {
                    _cond_val = (_time_picker.getHour() * 60) +  _time_picker.getMin();
                    _pref.setWorkoutTimeRunVal(_cond_val);
                }
                break;
            case CLICK_CALORIES_RUN:
                if (_cal_val_picker != null) {
                    _cond_val = _cal_val_picker.getValue();

                    // _wtype is CLICK_CALORIES_RUN in this branch, so the inner switch takes its
                    // calorie case and stores the value through setWorkoutCalorieRunVal.
                    switch (_wtype) {
                        case CLICK_DIST_RUN:
                            _pref.setWorkoutDistRunVal(_cond_val);
                            break;
                        case CLICK_TIME_RUN:
                            _pref.setWorkoutTimeRunVal(_cond_val);
                            break;
                        case CLICK_CALORIES_RUN:
                            _pref.setWorkoutCalorieRunVal(_cond_val);
                            break;
                    }
                }
                break;
        }
    }

    private void initViews() {
        LayoutInflater mInflater = (LayoutInflater) _cxt.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the ScrollView from getView has to be added to a container
        // by the caller.
        _root_view = (ScrollView) mInflater.inflate(R.layout.view_setup_basic_run_new, null);

        imageViewCountDown = (ImageView)_root_view.findViewById(R.id.workoutSetting_countDownSwitch);

        _cond_layout = (RelativeLayout)_root_view.findViewById(R.id.cond_layout);
        _cond_val_layout = (LinearLayout)_root_view.findViewById(R.id.cond_val_layout);
        _cond_unit_txt = (TextView)_root_view.findViewById(R.id.cond_unit_txt);
        _auto_pause_chk = (CheckBox)_root_view.findViewById(R.id.auto_pause_chk);

        _lap_chk = (CheckBox)_root_view.findViewById(R.id.lap_checkbox);
        _lap_mode_layout = (LinearLayout)_root_view.findViewById(R.id.lap_mode_layout);
        _lap_type_spinner = (Spinner)_root_view.findViewById(R.id.lap_type_spinner);
        _lap_condition_spinner = (Spinner)_root_view.findViewById(R.id.lap_condition_spinner);

        _voice_prompt_layout = (RelativeLayout)_root_view.findViewById(R.id.voice_prompt_layout);
        _voice_prompt_chk = (CheckBox)_root_view.findViewById(R.id.voice_prompt_checkbox);

        _speed_monitor_chk = (CheckBox)_root_view.findViewById(R.id.speed_monitor_checkbox);
        _speed_moniter_type_spinner = (Spinner)_root_view.findViewById(R.id.speed_monitor_type_spinner);

        _metronome_layout = (LinearLayout)_root_view.findViewById(R.id.metronome_layout);
        _metronome_chk = (CheckBox)_root_view.findViewById(R.id.metronome_checkbox);
        _metronome_num_picker = (NumberPicker)_root_view.findViewById(R.id.metronome_num_picker);
        _metronome_play_mtn = (ImageView)_root_view.findViewById(R.id.metronome_play_img);

        newVoicePromptFlow = (CheckBox) _root_view.findViewById(R.id.newVoicePromptCheck);
        // Set before the listener is attached, so loading the stored value does not write it back.
        newVoicePromptFlow.setChecked(_pref.getWorkoutNewVoicePromptFlow());

        newVoicePromptFlow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                _pref.setWorkoutNewVoicePromptFlow(isChecked);
            }
        });

        _voice_en_chk = (CheckBox)_root_view.findViewById(R.id.voice_encouragement_chk);

        // Attached before doUpdateUI and without a cached guard, so if doUpdateUI changes this
        // box's state the listener stores the value just read from prefs again.
        _voice_en_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                _pref.setServiceWorkoutVoiceEncouragement(b);
            }
        });

        // Applied to its switch icon at the end of initViews by updateCountDownStatus.
        enableCountDown = _pref.getWorkoutCountdownStart();

        // read from pref
        _enable_voice_check =  _pref.getServiceWorkoutVoiceEncouragement();
        _enable_auto_pause_mode =  _pref.getWorkoutAutoPauseMode();
        _is_lap_mode =  _pref.getWorkoutIsLapMode();
        _lap_type =  _pref.getWorkoutLapTypeSelected();
        _lap_condition =  _pref.getWorkoutLapConditionSelected();
        _is_voice_prompt =  _pref.getWorkoutIsVoicePrompt();
        _is_speed_moniter =  _pref.getWorkoutIsSpeedMonitor();
        _speed_moniter_type_selected =  _pref.getWorkoutSpeedMonitorTypeSelected();
        _is_metronome_on =  _pref.getWorkoutMetronomeOnoff();
        _metronome_num =  _pref.getWorkoutMetronomeRunningStep();

        // Distance is stored in tenths, so a stored 55 shows as 5.5.
        _float_picker = new FloatPickerView(_cxt, 1);
        _float_picker.setValue((double) _pref.getWorkoutDistRunVal() / 10.0);

        // Stored time is split into hours and minutes with zero seconds, so 90 shows as 1:30.
        _time_picker = new TimePickerView(_cxt, true);
        int dv = _pref.getWorkoutTimeRunVal();
        _time_picker.setTime((int) (dv / 60), (int) (dv % 60), 0);

        // Calorie goal picker limited to 100–3000 and tinted blue through
        // setNumberPickerTextColor.
        _cal_val_picker = new NumberPicker(_cxt);
        _cal_val_picker.setTag("CondVal");
        _cal_val_picker.setMinValue(100);
        _cal_val_picker.setMaxValue(3000);
        _cal_val_picker.setValue(_pref.getWorkoutCalorieRunVal());
        _cal_val_picker.setPadding(0, 0, 10, 0);
        _cal_val_picker.setGravity(Gravity.CENTER);
        setNumberPickerTextColor(_cal_val_picker, Color.BLUE);

        // Runs before the guarded listeners below are attached, so pushing stored values into
        // those widgets triggers no writes or cascades; it ends in uiType, which needs the three
        // pickers created just above.
        doUpdateUI();

        // Each build stores auto-pause as false and hides its box, while _enable_auto_pause_mode
        // and the checkbox keep the value read earlier.
        _pref.setWorkoutAutoPauseMode(false);
        _auto_pause_chk.setVisibility(View.GONE);
        _auto_pause_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean is_checked) {
                if (_enable_auto_pause_mode != is_checked) {
                    _enable_auto_pause_mode = is_checked;
                    _pref.setWorkoutAutoPauseMode(_enable_auto_pause_mode);
                }
            }
        });

        _lap_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean is_checked) {
                if (_is_lap_mode != is_checked) {
                    _is_lap_mode = is_checked;
                    _pref.setWorkoutIsLapMode(_is_lap_mode);
                    // Turning lap mode off also unchecks voice prompts, and the voice prompt
                    // listener checks lap mode when enabled, so through these two boxes voice
                    // prompts cannot stay on while lap mode is off.
                    if (!_lap_chk .isChecked()) {
                        _voice_prompt_chk.setChecked(false);
                    }
                }
            }
        });

        // _spinner_listener is a field initializer, which Java runs before the constructor body,
        // so it is already set when initViews attaches it here.
        _lap_type_spinner.setOnItemSelectedListener(_spinner_listener);
        _lap_condition_spinner.setOnItemSelectedListener(_spinner_listener);

        _speed_monitor_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean is_checked) {
                if (_is_speed_moniter != is_checked) {
                    _is_speed_moniter = is_checked;
                    _pref.setWorkoutIsSpeedMonitor(_is_speed_moniter);
                }
            }
        });

        _speed_moniter_type_spinner.setOnItemSelectedListener(_spinner_listener);

        _voice_prompt_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean is_checked) {
                if (_is_voice_prompt != is_checked) {
                    _is_voice_prompt = is_checked;
                    _pref.setWorkoutIsVoicePrompt(_is_voice_prompt);

                    // Voice prompts need lap mode, so enabling them checks the lap box; its
                    // listener persists lap mode and skips its unchecking branch because the box
                    // is now checked.
                    if (_voice_prompt_chk.isChecked()) {
                        _lap_chk.setChecked(true);
                    }
                }
            }
        });

        _metronome_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean is_checked) {
                if (_is_metronome_on != is_checked) {
                    _is_metronome_on = is_checked;
                    _pref.setWorkoutMetronomeOnoff(_is_metronome_on);
                    // Turning the metronome off also stops a running preview and resets the play
                    // icon.
                    if (!_is_metronome_on)
                        uiStopMetronome();
                }
            }
        });

        // Step rate limited to 140–190 per minute; each change is cached and persisted at once.
        _metronome_num_picker.setMaxValue(190);
        _metronome_num_picker.setMinValue(140);
        _metronome_num_picker.setValue(_metronome_num);
        _metronome_num_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                _metronome_num = newVal;
                _pref.setWorkoutMetronomeRunningStep(_metronome_num);
            }
        });

        _metronome_play_mtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A live Metronome means a preview is playing, so a tap stops it; otherwise a tap
                // starts one.
                if (_metronome != null) {
                    // stop
                    uiStopMetronome();
                } else {
                    // play metronome
                    uiPlayMetronome();
                }
            }
        });

        // Applies the stored countdown flag to its icon and stores it again; each tap then flips
        // and persists it.
        updateCountDownStatus(enableCountDown);
        imageViewCountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCountDownStatus(!enableCountDown);
            }
        });
    }

    /**
     * Sets the cached flag, swaps the switch icon and persists the flag, so after each call field,
     * icon and pref agree.
     */
    private void updateCountDownStatus(boolean enableStatus) {
        enableCountDown = enableStatus;

        final int drawableRight = enableCountDown ? R.drawable._ic_switch_on : R.drawable._ic_switch_off;
        imageViewCountDown.setImageResource(drawableRight);

        _pref.setWorkoutCountdownStart(enableCountDown);
    }


    /**
     * Colors a picker's text by finding an EditText child and, through reflection, the selector
     * wheel's Paint. getDeclaredField looks only at the picker's runtime class, so if that class
     * does not declare mSelectorWheelPaint the exception is printed and the loop moves on; returns
     * true after the first success and false if no EditText child was colored.
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
    {
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    // the wheel paint is private, so it is reached through reflection
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Converts a condition spinner position to the shared condition id for the current lap type:
     * distance keeps the position, time adds 5 (position 1 gives 6) and GPS gives 8. An unknown
     * lap type returns the current condition unchanged.
     */
    int lapCondPos2Id(int pos) {
        int id = _lap_condition;

        switch (_lap_type) {
            case 0:
                // Distance
                id = pos;
                break;
            case 1:
                // time
                id = pos + 5;
                break;
            case 2:
                // GPS
                id = 8;
                break;
            default:
                break;
        }
        return id;
    }

    /**
     * Default condition id used when the lap type changes: 2 for distance, 5 for time, 8 for GPS;
     * lapCondId2Pos turns these into spinner positions 2, 0 and 0.
     */
    int lapCondDefValue() {
        int id = _lap_condition;

        switch (_lap_type) {
            case 0:
                // Distance
                id = 2;
                break;
            case 1:
                // time
                id = 5;
                break;
            case 2:
                // GPS
                id = 8;
                break;
            default:
                break;
        }
        return id;
    }

    /**
     * Shows the goal section and metronome according to the workout type and records that in
     * _has_cond and _has_metronome. removeAllViews comes before addView because the calorie picker
     * is the same object on every call, and addView rejects a child that still has a parent.
     */
    void uiType() {
        switch (_wtype) {
            case CLICK_DIST_RUN:
                _cond_layout.setVisibility(View.VISIBLE);
                _has_cond = true;
                _cond_val_layout.removeAllViews();
                _cond_val_layout.addView(_float_picker.getView());
                _cond_unit_txt.setVisibility(View.VISIBLE);
                // Distance unit setting 1 selects km; any other value falls back to miles.
                if (_pref.getUserDistanceUnit() == 1)
                    _cond_unit_txt.setText(R.string.km);
                else
                    _cond_unit_txt.setText(R.string.mi);

                // metronome
                _metronome_layout.setVisibility(View.VISIBLE);
                _has_metronome = true;

                break;
            case CLICK_TIME_RUN:
                _cond_layout.setVisibility(View.VISIBLE);
                _has_cond = true;
                _cond_val_layout.removeAllViews();
                _cond_val_layout.addView(_time_picker.getView());
                _cond_unit_txt.setVisibility(View.GONE);

                // metronome
                _metronome_layout.setVisibility(View.VISIBLE);
                _has_metronome = true;

                break;
            case CLICK_CALORIES_RUN:
                _cond_layout.setVisibility(View.VISIBLE);
                _has_cond = true;
                _cond_val_layout.removeAllViews();
                _cond_val_layout.addView(_cal_val_picker);
                _cond_unit_txt.setVisibility(View.GONE);

                // metronome
                _metronome_layout.setVisibility(View.VISIBLE);
                _has_metronome = true;

                break;
            // Basic run and bike have no goal picker; the previous picker stays inside
            // _cond_val_layout but the whole section is hidden.
            case CLICK_BASIC_RUN:
                _cond_layout.setVisibility(View.GONE);
                _has_cond = false;

                // metronome
                _metronome_layout.setVisibility(View.VISIBLE);
                _has_metronome = true;

                break;
            case CLICK_BIKE:
                _cond_layout.setVisibility(View.GONE);
                _has_cond = false;

                // metronome
                _metronome_layout.setVisibility(View.GONE);
                _has_metronome = false;

                break;
        }
    }

    /**
     * When show_vec is true, shows voice encouragement and speed monitoring and shows the
     * metronome only for types that have one; otherwise hides those along with the auto-pause box.
     */
    public void setOtherSetting(boolean show_vp, boolean show_asm, boolean show_vec) {
        if (show_vec) {
            _voice_en_chk.setVisibility(View.VISIBLE);
            _speed_monitor_chk.setVisibility(View.VISIBLE);
            _speed_moniter_type_spinner.setVisibility(View.VISIBLE);
            if (_has_metronome)
                _metronome_layout.setVisibility(View.VISIBLE);
            else
                _metronome_layout.setVisibility(View.GONE);

        } else {
            _voice_en_chk.setVisibility(View.GONE);
            _auto_pause_chk.setVisibility(View.GONE);
            _speed_monitor_chk.setVisibility(View.GONE);
            _speed_moniter_type_spinner.setVisibility(View.GONE);
            _metronome_layout.setVisibility(View.GONE);

        }
    }

    /**
     * Chooses the visible settings group: mode 1 shows the goal picker and hides the extra
     * options, modes 2 and 3 hide both, and mode 4 shows the extras and the new voice prompt box,
     * which mode 2 hides. Other values change nothing, and the _has_cond checks keep the goal
     * section hidden for types without a goal.
     */
    public void setSettingMode(int mode) {
        switch (mode) {
            case 1:
                if (_has_cond)
                    _cond_layout.setVisibility(View.VISIBLE);
                setOtherSetting(false, false, false);
                break;
            case 2:
                if (_has_cond)
                    _cond_layout.setVisibility(View.GONE);
                setOtherSetting(true, false, false);
                newVoicePromptFlow.setVisibility(View.GONE);
                break;
            case 3:
                if (_has_cond)
                    _cond_layout.setVisibility(View.GONE);
                setOtherSetting(false, true, false);
                break;
            case 4:
                if (_has_cond)
                    _cond_layout.setVisibility(View.GONE);
                setOtherSetting(false, false, true);
                newVoicePromptFlow.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds a three-entry summary: a goal label, the goal value with unit, and the lap condition
     * label or "off", reading the live pickers rather than _cond_val. For 1 hour 5 minutes the
     * value is "1"+hr+"5"+min; a zero part is left out, so 0:00 gives an empty string. Basic run
     * and bike add two empty strings so the lap entry stays third.
     */
    public ArrayList<String> infoStringList() {
        ArrayList<String> _ret = new ArrayList<>();
        String _str = "";

        switch (_wtype) {
            case CLICK_DIST_RUN:
                _ret.add(_cxt.getResources().getString(R.string.how_far));
                _str +=  String.valueOf(_float_picker.getValue());
                if (_pref.getUserDistanceUnit() == 1)
                    _str += _cxt.getResources().getString(R.string.km);
                else
                    _str += _cxt.getResources().getString(R.string.mi);
                _ret.add(_str);
                break;

            case CLICK_TIME_RUN:
                _ret.add(_cxt.getResources().getString(R.string.how_long));
                if(_time_picker.getHour() > 0)
                    _str += String.valueOf(_time_picker.getHour()) + _cxt.getResources().getString(R.string.hr);
                if(_time_picker.getMin() > 0)
                    _str += String.valueOf(_time_picker.getMin())+ _cxt.getResources().getString(R.string.min);
                _ret.add(_str);
                break;

            case CLICK_CALORIES_RUN:
                _ret.add(_cxt.getResources().getString(R.string.calorie_goal));
                _str += String.valueOf(_cal_val_picker.getValue());
                _ret.add(_str);
                break;

            case CLICK_BASIC_RUN:
                _ret.add("");
                _ret.add("");
                break;

            case CLICK_BIKE:
                _ret.add("");
                _ret.add("");
                break;
        }

        // add lap condition info
        if (_lap_chk.isChecked()) {
            // The selected position indexes the label array loaded for the current lap type, which
            // uiSetLapType keeps in step with the spinner's adapter.
            _str = _lap_condition_spinner_strs[_lap_condition_spinner.getSelectedItemPosition()];
        } else {
            _str = _cxt.getResources().getString(R.string.off);
        }
        _ret.add(_str);

        return _ret;
    }

    /**
     * Shared by the three spinners, which are told apart by identity. Each branch updates its
     * cached field and prefs only when the selection differs, so re-reporting the same position
     * writes nothing.
     */
    AdapterView.OnItemSelectedListener _spinner_listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            boolean _changed = false;

            Spinner _sp = (Spinner) adapterView;

            if (_sp == _lap_type_spinner) {
                switch (i) {
                    case 0:
                        if (_lap_type != 0) {
                            _lap_type = 0;
                            _changed = true;
                        }
                        break;
                    case 1:
                        if (_lap_type != 1) {
                            _lap_type = 1;
                            _changed = true;
                        }
                        break;
                    case 2:
                        if (_lap_type != 2) {
                            _lap_type = 2;
                            _changed = true;
                        }
                        break;
                }

                // A new lap type reloads the condition list and resets the condition to that
                // type's default, persisting both.
                if (_changed) {
                    _pref.setWorkoutLapTypeSelected(_lap_type);
                    uiSetLapType();
                }

            } else if (_sp == _lap_condition_spinner) {
                // lap condition
                int c_id = lapCondPos2Id(i);
                if (_lap_condition != c_id) {
                    _lap_condition = c_id;
                    _pref.setWorkoutLapConditionSelected(_lap_condition);
                }

            } else if (_sp == _speed_moniter_type_spinner) {
                // Positions 0–3 are accepted; any other position leaves the selection and prefs
                // unchanged.
                switch (i) {
                    case 0:
                        if (_speed_moniter_type_selected != 0) {
                            _speed_moniter_type_selected = 0;
                            _changed = true;
                        }
                        break;
                    case 1:
                        if (_speed_moniter_type_selected != 1) {
                            _speed_moniter_type_selected = 1;
                            _changed = true;
                        }
                        break;
                    case 2:
                        if (_speed_moniter_type_selected != 2) {
                            _speed_moniter_type_selected = 2;
                            _changed = true;
                        }
                        break;
                    case 3:
                        if (_speed_moniter_type_selected != 3) {
                            _speed_moniter_type_selected = 3;
                            _changed = true;
                        }
                        break;
                }

                if (_changed) {
                    _pref.setWorkoutSpeedMonitorTypeSelected(_speed_moniter_type_selected);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Pushes the cached settings into the widgets, then lays out the type-specific section through
     * uiType. Spinner adapters are built only while their label arrays are still null, so a later
     * call keeps the existing adapters and only resets checkboxes and the step picker.
     */
    void doUpdateUI() {
        _voice_en_chk.setChecked(_enable_voice_check);
        _auto_pause_chk.setChecked(_enable_auto_pause_mode);

        _lap_chk.setChecked(_is_lap_mode);

        _voice_prompt_chk.setChecked(_is_voice_prompt);

        _speed_monitor_chk.setChecked(_is_speed_moniter);
        _metronome_chk.setChecked(_is_metronome_on);

        if (_lap_type_spinner_strs == null) {
            _lap_type_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_type_arrays);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(_cxt, R.layout.sport_spinner_text, _lap_type_spinner_strs);
            adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            _lap_type_spinner.setAdapter(adapter);
            // The stored lap type is used directly as the spinner position.
            _lap_type_spinner.setSelection(_lap_type);

            // condition
            switch (_lap_type) {
                case 0:
                    // Distance
                    _lap_condition_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_cond_dist_arrays);
                    break;
                case 1:
                    // time
                    _lap_condition_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_cond_time_arrays);
                    break;
                case 2:
                    // GPS
                    _lap_condition_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_cond_gps_arrays);
                    break;
            }
            // An unknown stored lap type leaves the condition labels null, and the condition
            // spinner then gets no adapter.
            if (_lap_condition_spinner_strs != null) {
                adapter = new ArrayAdapter<>(_cxt, R.layout.sport_spinner_text, _lap_condition_spinner_strs);
                adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
                _lap_condition_spinner.setAdapter(adapter);
                // Stored id becomes a position; time id 6 selects position 1.
                _lap_condition_spinner.setSelection(lapCondId2Pos(_lap_condition));
            }
        }

        if (_speed_moniter_spinner_strs == null) {
            _speed_moniter_spinner_strs = _cxt.getResources().getStringArray(R.array.speed_monitors);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(_cxt, R.layout.sport_spinner_text, _speed_moniter_spinner_strs);
            adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            _speed_moniter_type_spinner.setAdapter(adapter);
            _speed_moniter_type_spinner.setSelection(_speed_moniter_type_selected);
        }

        _metronome_num_picker.setValue(_metronome_num);

        uiType();
    }

    /**
     * Loads the condition labels for the new lap type into a fresh adapter, then resets the
     * condition to lapCondDefValue and persists it, since an id from the old type does not fit the
     * new list. Switching to time therefore stores 5 and selects position 0.
     */
    void uiSetLapType() {
        switch (_lap_type) {
            case 0:
                // Distance
                _lap_condition_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_cond_dist_arrays);
                break;
            case 1:
                // time
                _lap_condition_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_cond_time_arrays);
                break;
            case 2:
                // GPS
                _lap_condition_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_cond_gps_arrays);
                break;
        }
        if (_lap_condition_spinner_strs != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(_cxt, R.layout.sport_spinner_text, _lap_condition_spinner_strs);
            adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            _lap_condition_spinner.setAdapter(adapter);

            // re-assign
            _lap_condition = lapCondDefValue();
            _pref.setWorkoutLapConditionSelected(_lap_condition);

            _lap_condition_spinner.setSelection(lapCondId2Pos(_lap_condition));
        }
    }

    /**
     * Re-syncs the step picker with the cached rate.
     */
    void uiSetMetronome() {
        _metronome_num_picker.setValue(_metronome_num);
    }

    /**
     * Starts a fresh metronome, stopping any current one first so only one plays. The beat delay
     * is 60000 ms divided by steps per minute, so 160 gives 375 ms; the stored voice volume is
     * divided by 100, so 80 becomes 0.8 for both channels.
     */
    void uiPlayMetronome() {
        _metronome_play_mtn.setImageResource(R.drawable.sport_music_pause);

        if (_metronome != null) {
            _metronome.stop();
            _metronome = null;
        }
        _metronome= new Metronome(_cxt, "ch/metronome.wav");
        _metronome.setDelay(60000/_metronome_num);

        float vol = (float) _pref.getWorkoutVoiceVolume();
        vol = (float) (vol / 100.0);

        _metronome.setVolume(vol, vol);
        _metronome.start();
    }

    /**
     * Resets the icon even when nothing is playing, and clears _metronome so the next tap on the
     * play button starts a new preview.
     */
    void uiStopMetronome() {
        _metronome_play_mtn.setImageResource(R.drawable.sport_music_play);

        if (_metronome != null) {
            _metronome.stop();
            _metronome = null;
        }
    }

    /**
     * Inverse of lapCondPos2Id across lap types: ids 1 and 6 map to 1, 2 and 7 to 2, 3 and 4 to
     * themselves, and any other id, including 0, 5 and 8, maps to 0. So time id 5 and GPS id 8
     * both select the first entry.
     */
    int lapCondId2Pos(int id) {
        int pos = 0;
        switch (id) {
            case 1:
            case 6:
                pos = 1;
                break;
            case 2:
            case 7:
                pos = 2;
                break;
            case 3:
                pos = 3;
                break;
            case 4:
                pos = 4;
                break;
        }

        return pos;
    }
}
