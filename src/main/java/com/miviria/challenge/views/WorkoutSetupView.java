/*
 * Builds the workout setup panel and keeps it in sync with the values stored in MwPref. The
 * constructor inflates the scroll-view layout, reads each stored option, builds three goal pickers
 * (distance, time and calories) and pushes the stored values into the widgets through doUpdateUI.
 * Only after that does it attach most listeners, which write each user change straight back to
 * MwPref. uiType decides which goal picker and whether the metronome row are shown for the current
 * workout type, and setSettingMode shows one group of options at a time. The goal value is saved
 * only when updateCondVal is called, and the metronome preview is a single Metronome instance that
 * is started and stopped from the play button.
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

public class WorkoutSetupView {
    MwPref _pref;
    Context _cxt;
    WorkoutTypeBarView.EventType _wtype;
    ScrollView _root_view;
    RelativeLayout _cond_layout;
    LinearLayout _cond_val_layout;
    TextView _cond_unit_txt;
    FloatPickerView _float_picker;
    TimePickerView _time_picker;
    NumberPicker _cal_val_picker;
    /**
     * Goal value in the stored unit of the current type: tenths of a distance unit, total minutes
     * for a time run, or calories.
     */
    int _cond_val;
    CheckBox _auto_pause_chk,_count_down_chk;
    boolean _enable_auto_pause_mode, _enable_countdown_start;
    CheckBox _lap_chk,_metronome_chk;
    LinearLayout _metronome_layout;
    NumberPicker _metronome_num_picker;
    ImageView _metronome_play_mtn;
    boolean _is_lap_mode,_is_metronome_on;
    /**
     * _lap_type is 0 for distance, 1 for time and 2 for GPS. _lap_condition is an id on one shared
     * scale: 0 to 4 for distance, 5 to 7 for time and 8 for GPS. _metronome_num is the step rate,
     * kept between 140 and 190 by its picker.
     */
    int _lap_type,_lap_condition,_metronome_num;
    /**
     * Non-null exactly while a preview is playing, so the play button uses it as its on/off state.
     */
    Metronome _metronome = null;
    /**
     * Set by uiType from the workout type and read later by setOtherSetting and setSettingMode, so
     * that a later show or hide does not reveal a row the type has no use for.
     */
    boolean _has_metronome=false,_has_cond=false;

    String[] _speed_moniter_spinner_strs;

    RelativeLayout _voice_prompt_layout;
    LinearLayout _lap_mode_layout;
    Spinner _lap_type_spinner,_lap_condition_spinner;
    CheckBox newVoicePromptFlow;
    CheckBox _voice_en_chk,_voice_prompt_chk;
    String[] _lap_type_spinner_strs,_lap_condition_spinner_strs;
    boolean _enable_voice_check, _is_voice_prompt;

    boolean _is_speed_moniter;
    CheckBox _speed_monitor_chk;
    Spinner _speed_moniter_type_spinner;
    int _speed_moniter_type_selected;

    MWStringMgr _str_mgr;

    /**
     * One listener is shared by all three spinners and tells them apart by comparing the sender
     * with each field. Spinners also report their current position once after a listener is
     * attached, so every branch compares the new value with the cached one and writes to MwPref
     * only on a real change.
     */
    AdapterView.OnItemSelectedListener _spinner_listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Spinner spin = (Spinner)parent;
            if(spin == _lap_type_spinner) {
                boolean pos_chg = false;
                switch (position) {
                    case 0:
                        if(_lap_type != 0) {
                            _lap_type = 0;
                            pos_chg = true;
                        }
                        break;
                    case 1:
                        if(_lap_type != 1) {
                            _lap_type = 1;
                            pos_chg = true;
                        }
                        break;
                    case 2:
                        if(_lap_type != 2) {
                            _lap_type = 2;
                            pos_chg = true;
                        }
                        break;
                }
                // A change of lap type also swaps the list of lap conditions and resets the
                // condition to that type's default (see uiSetLapType). Positions outside 0 to 2
                // leave the type unchanged.
                if(pos_chg == true) {
                    _pref.setWorkoutLapTypeSelected(_lap_type);
                    uiSetLapType();
                }
            }else if(spin == _lap_condition_spinner){
                // Converts the position into an id on the shared scale for the current type.
                // Example: with type 1 (time), position 2 gives id 7.
                int new_lap_cond = lapCondPos2Id(position);
                if(_lap_condition != new_lap_cond) {
                    _lap_condition = new_lap_cond;
                    _pref.setWorkoutLapConditionSelected(_lap_condition);
                }
            }else if(spin == _speed_moniter_type_spinner){
                boolean pos_chg = false;
                switch (position) {
                    case 0:
                        if(_speed_moniter_type_selected != 0) {
                            _speed_moniter_type_selected = 0;
                            pos_chg = true;
                        }
                        break;
                    case 1:
                        if(_speed_moniter_type_selected != 1) {
                            _speed_moniter_type_selected = 1;
                            pos_chg = true;
                        }
                        break;
                    case 2:
                        if(_speed_moniter_type_selected != 2) {
                            _speed_moniter_type_selected = 2;
                            pos_chg = true;
                        }
                        break;
                    case 3:
                        if(_speed_moniter_type_selected != 3) {
                            _speed_moniter_type_selected = 3;
                            pos_chg = true;
                        }
                        break;
                }
                // Positions 0 to 3 are stored as they are; any other position is ignored.
                if(pos_chg == true) {
                    _pref.setWorkoutSpeedMonitorTypeSelected(_speed_moniter_type_selected);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Recolours the picker's text. It looks for an EditText child and, for the first one found,
     * changes both the paint held in the field named "mSelectorWheelPaint" and the EditText's own
     * text colour. It returns true on the first success. A failed lookup is printed and the loop
     * moves on to the next child. It returns false if there is no EditText child or every attempt
     * throws.
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker,int color)
    {
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    // getDeclaredField searches only fields declared on the picker's exact runtime
                    // class, not those it inherits, so a subclass without this field throws and
                    // ends up in the catch block.
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Every widget and every stored setting is loaded during construction, so getView can be
     * called as soon as the constructor returns.
     */
    public WorkoutSetupView(MwPref pref, Context cxt, WorkoutTypeBarView.EventType type) {
        _pref = pref;
        _cxt = cxt;
        _wtype = type;
        _str_mgr = _pref.getStrMgr();
        initViews();
    }

    public ScrollView getView() {
        return _root_view;
    }

    /**
     * Turns a stored goal value into display text for the current type. Distance: 52 becomes
     * "5.2". Time: 125 becomes "02:05", minutes divided by 60 and the remainder. Calories: the
     * number as it is. For basic runs and bike rides it returns null.
     */
    String condFormat(int value){
        switch (_wtype){
            case CLICK_DIST_RUN:
                return String.valueOf(value / (double)10);
            case CLICK_TIME_RUN:
                int min = value / 60;
                int sec = value % 60;
                return String.format("%02d:%02d", min, sec);
            case CLICK_CALORIES_RUN:
                return String.valueOf(value);
            default:
                return null;
        }
    }

    /**
     * Only changes the layout. The goal pickers keep their values, and nothing is saved until
     * updateCondVal is called.
     */
    public void changeType(WorkoutTypeBarView.EventType type){
        if (_wtype != type) {
            _wtype = type;
            uiType();
        }
    }

    /**
     * Reads the picker for the current type into _cond_val and saves it under that type's key.
     * Basic runs and bike rides have no goal, so nothing is saved for them.
     */
    public void updateCondVal(){
        switch(_wtype){
            case CLICK_DIST_RUN:
                if(_float_picker != null){
                    // The distance is stored in tenths. A picker value of 5.2 is saved as 52, and
                    // the int cast drops any fraction that is left over.
                    _cond_val = (int)(_float_picker.getValue() * 10);
                    _pref.setWorkoutDistRunVal(_cond_val);
                }
                break;
            case CLICK_TIME_RUN:
                if(_time_picker != null){
                    // Stored as total minutes. Example: 1 and 35 give 95, which initViews splits
                    // back into 1 and 35 when loading.
                    _cond_val = _time_picker.getHour() * 60 + _time_picker.getMin();
                    _pref.setWorkoutTimeRunVal(_cond_val);
                }
                break;
            case CLICK_CALORIES_RUN:
                if(_cal_val_picker != null){
                    _cond_val = _cal_val_picker.getValue();
                    // This case is reached only when _wtype is CLICK_CALORIES_RUN, so only the
                    // calorie setter can run here.
                    switch(_wtype){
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

    /**
     * The steps run in a fixed order: find the views, read the stored settings, build the goal
     * pickers, push everything into the widgets, then attach the listeners. uiType (called from
     * doUpdateUI) needs the pickers to exist, and the listeners are attached late so that loading
     * the views does not count as a user change.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) _cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _root_view = (ScrollView) inflater.inflate(R.layout.view_setup_basic_run, null);
        _cond_layout = (RelativeLayout) _root_view.findViewById(R.id.cond_layout);
        _cond_val_layout = (LinearLayout)_root_view.findViewById(R.id.cond_val_layout);
        _cond_unit_txt = (TextView)_root_view.findViewById(R.id.cond_unit_txt);
        _auto_pause_chk = (CheckBox)_root_view.findViewById(R.id.auto_pause_chk);
        _count_down_chk = (CheckBox)_root_view.findViewById(R.id.count_down_chk);
        _lap_chk = (CheckBox)_root_view.findViewById(R.id.lap_checkbox);
        _lap_mode_layout = (LinearLayout)_root_view.findViewById(R.id.lap_mode_layout);
        _lap_type_spinner = (Spinner)_root_view.findViewById(R.id.lap_type_spinner);
        _lap_condition_spinner = (Spinner)_root_view.findViewById(R.id.lap_condition_spinner);
        _voice_prompt_layout = (RelativeLayout) _root_view.findViewById(R.id.voice_prompt_layout);
        _voice_prompt_chk = (CheckBox)_root_view.findViewById(R.id.voice_prompt_checkbox);

        _speed_monitor_chk = (CheckBox)_root_view.findViewById(R.id.speed_monitor_checkbox);
        _speed_moniter_type_spinner = (Spinner)_root_view.findViewById(R.id.speed_monitor_type_spinner);

        _metronome_layout = (LinearLayout)_root_view.findViewById(R.id.metronome_layout);
        _metronome_chk = (CheckBox)_root_view.findViewById(R.id.metronome_checkbox);
        _metronome_num_picker = (NumberPicker)_root_view.findViewById(R.id.metronome_num_picker);
        _metronome_play_mtn = (ImageView)_root_view.findViewById(R.id.metronome_play_img);
        
        newVoicePromptFlow = (CheckBox)_root_view.findViewById(R.id.newVoicePromptCheck);
        // This listener and the voice encouragement one are attached before doUpdateUI. When
        // doUpdateUI checks the encouragement box, its listener fires and writes back the value
        // just read.
        newVoicePromptFlow.setChecked(_pref.getWorkoutNewVoicePromptFlow());
        
        newVoicePromptFlow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				_pref.setWorkoutNewVoicePromptFlow(isChecked);
			}
        });
        
        _voice_en_chk = (CheckBox)_root_view.findViewById(R.id.voice_encouragement_chk);
        _voice_en_chk .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _pref.setServiceWorkoutVoiceEncouragement(isChecked);
            }
        });

        // read preferred settings
        _enable_voice_check = _pref.getServiceWorkoutVoiceEncouragement();
        _enable_auto_pause_mode = _pref.getWorkoutAutoPauseMode();
        _enable_countdown_start = _pref.getWorkoutCountdownStart();
        _is_lap_mode = _pref.getWorkoutIsLapMode();
        _lap_type = _pref.getWorkoutLapTypeSelected();
        _lap_condition = _pref.getWorkoutLapConditionSelected();
        _is_voice_prompt = _pref.getWorkoutIsVoicePrompt();

        _is_speed_moniter = _pref.getWorkoutIsSpeedMonitor();
        _speed_moniter_type_selected = _pref.getWorkoutSpeedMonitorTypeSelected();

        _is_metronome_on = _pref.getWorkoutMetronomeOnoff();
        _metronome_num = _pref.getWorkoutMetronomeRunningStep();

        // set picker positions
        _float_picker = new FloatPickerView(_cxt, 1);
        // The stored value is in tenths, so 52 shows as 5.2.
        _float_picker.setValue(_pref.getWorkoutDistRunVal() / (double)10);

        _time_picker = new TimePickerView(_cxt, true);
        int time_val = _pref.getWorkoutTimeRunVal();
        // The stored total minutes are split for the picker. Example: 95 gives 1 and 35, and the
        // third argument is passed as 0.
        _time_picker.setTime(time_val / 60, time_val % 60, 0);

        _cal_val_picker = new NumberPicker(_cxt);
        _cal_val_picker.setTag("CondVal");
        // Calorie goals are limited to between 100 and 3000.
        _cal_val_picker.setMinValue(100);
        _cal_val_picker.setMaxValue(3000);
        _cal_val_picker.setValue(_pref.getWorkoutCalorieRunVal());
        _cal_val_picker.setPadding(0, 0, 10, 0);
        _cal_val_picker.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        setNumberPickerTextColor(_cal_val_picker, Color.BLUE);

        // apply the loaded settings to the views
        doUpdateUI();

        // From here on each checkbox listener compares the new state with its cached flag before
        // saving. This matters because the lap and voice prompt boxes set each other, and the
        // guard stops that from repeating forever.
        _auto_pause_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(_enable_auto_pause_mode != isChecked) {
                    _enable_auto_pause_mode = isChecked;
                    _pref.setWorkoutAutoPauseMode(_enable_auto_pause_mode);
                }
            }
        });
        _count_down_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(_enable_countdown_start != isChecked) {
                    _enable_countdown_start = isChecked;
                    _pref.setWorkoutCountdownStart(_enable_countdown_start);
                }
            }
        });
        _lap_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(_is_lap_mode != isChecked){
                    _is_lap_mode = isChecked;
                    _pref.setWorkoutIsLapMode(_is_lap_mode);
                    // Turning lap mode off also turns off voice prompts, which fires that box's
                    // listener and saves the change.
                    if(_lap_chk.isChecked() == false){
                      _voice_prompt_chk.setChecked(false);
                    }
                }
            }
        });
        _lap_type_spinner.setOnItemSelectedListener(_spinner_listener);
        _lap_condition_spinner.setOnItemSelectedListener(_spinner_listener);

        _speed_monitor_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(_is_speed_moniter != isChecked){
                    _is_speed_moniter = isChecked;
                    _pref.setWorkoutIsSpeedMonitor(_is_speed_moniter);
                }
            }
        });
        _speed_moniter_type_spinner.setOnItemSelectedListener(_spinner_listener);

        _voice_prompt_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(_is_voice_prompt != isChecked){
                    _is_voice_prompt = isChecked;
                    _pref.setWorkoutIsVoicePrompt(_is_voice_prompt);
                    // Turning voice prompts on forces lap mode on. Example: with lap off, checking
                    // voice prompt saves true, then _lap_chk.setChecked(true) runs the lap
                    // listener, which saves lap mode; because lap is now checked, nothing more
                    // happens.
                    if(_voice_prompt_chk.isChecked() == true){
                        _lap_chk.setChecked(true);
                    }
                }
            }
        });
        _metronome_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(_is_metronome_on != isChecked){
                    _is_metronome_on = isChecked;
                    _pref.setWorkoutMetronomeOnoff(_is_metronome_on);
                    // Turning the metronome option off also stops a preview that is playing.
                    if(_is_metronome_on == false){
                        uiStopMetronome();
                    }
                }
            }
        });
        // The maximum is set before the minimum, so a default maximum below 140 can never conflict
        // with the minimum. The stored step rate is applied after both bounds are set.
        _metronome_num_picker.setMaxValue(190);
        _metronome_num_picker.setMinValue(140);
        _metronome_num_picker.setValue(_metronome_num);
        _metronome_num_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                _metronome_num = newVal;
                _pref.setWorkoutMetronomeRunningStep(_metronome_num);
            }
        });
        // Toggles the preview: it stops the metronome if one exists and otherwise starts a new
        // one.
        _metronome_play_mtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_metronome != null){
                    uiStopMetronome();
                }else{
                    uiPlayMetronome();
                }
            }
        });
    }

    /**
     * Maps a condition spinner position to a condition id for the current lap type. Distance ids
     * are the position itself (0 to 4), time ids are the position plus 5, and GPS is always 8. For
     * any other type the current id is returned unchanged.
     */
    int lapCondPos2Id(int pos){
        int id = _lap_condition;
        int type = _lap_type;
        switch(type){
            case 0:
                id = pos;
                break;
            case 1:
                id = pos+5;
                break;
            case 2:
                id = 8;
                break;
        }
        return id;
    }

    /**
     * Default condition id for each lap type: distance 2, time 5 and GPS 8. For any other type the
     * current id is kept.
     */
    int lapCondDefValue(){
        int id = _lap_condition;
        int type = _lap_type;
        switch(type){
            case 0: // dist
                id = 2;
                break;
            case 1: // time
                id = 5;
                break;
            case 2: // GPS
                id = 8;
                break;
        }
        return id;
    }

    /**
     * Sets up the goal area and the metronome row for the workout type and records the result in
     * _has_cond and _has_metronome. For distance, time and calorie runs, the goal area shows the
     * matching picker; basic runs have no goal, and bike rides have neither a goal nor a
     * metronome.
     */
    void uiType(){
        switch(_wtype){
            case CLICK_DIST_RUN:
                _cond_layout.setVisibility(View.VISIBLE);
                _has_cond = true;
                // Detaches whichever picker was shown before, so that the new one is the only
                // child and the old one can be added again later without already having a parent.
                _cond_val_layout.removeAllViews();
                _cond_val_layout.addView(_float_picker.getView());
                _cond_unit_txt.setVisibility(View.VISIBLE);
                // A distance unit setting of 1 shows the km label; any other value shows mi.
                if (_pref.getUserDistanceUnit() == 1)
                    _cond_unit_txt.setText(R.string.km);
                else
                    _cond_unit_txt.setText(R.string.mi);
                _metronome_layout.setVisibility(View.VISIBLE);
                _has_metronome = true;
                break;
            case CLICK_TIME_RUN:
                _cond_layout.setVisibility(View.VISIBLE);
                _has_cond = true;
                _cond_val_layout.removeAllViews();
                _cond_val_layout.addView(_time_picker.getView());
                _cond_unit_txt.setVisibility(View.GONE);
                _metronome_layout.setVisibility(View.VISIBLE);
                _has_metronome = true;
                break;
            case CLICK_CALORIES_RUN:
                _cond_layout.setVisibility(View.VISIBLE);
                _has_cond = true;
                _cond_val_layout.removeAllViews();
                _cond_val_layout.addView(_cal_val_picker);
                _cond_unit_txt.setVisibility(View.GONE);
                _metronome_layout.setVisibility(View.VISIBLE);
                _has_metronome = true;
                break;
            case CLICK_BASIC_RUN:
                _cond_layout.setVisibility(View.GONE);
                _has_cond = false;
                _metronome_layout.setVisibility(View.VISIBLE);
                _has_metronome = true;
                break;
            case CLICK_BIKE:
                _cond_layout.setVisibility(View.GONE);
                _has_cond = false;
                _metronome_layout.setVisibility(View.GONE);
                _has_metronome = false;
                break;
        }
    }

    /**
     * Shows or hides three groups of options: lap (the lap checkbox, lap mode row and voice prompt
     * row), the countdown box, and the other options (voice encouragement, auto pause, speed
     * monitor and metronome).
     */
    public void setOtherSetting(boolean lap, boolean countdown,boolean others){
        if(lap) {
            _lap_chk.setVisibility(View.VISIBLE);
            _lap_mode_layout.setVisibility(View.VISIBLE);
            _voice_prompt_layout.setVisibility(View.VISIBLE);
        }else {
            _lap_chk.setVisibility(View.GONE);
            _lap_mode_layout.setVisibility(View.GONE);
            _voice_prompt_layout.setVisibility(View.GONE);
        }
        if(countdown) {
            _count_down_chk.setVisibility(View.VISIBLE);
        }else {
            _count_down_chk.setVisibility(View.GONE);
        }
        if(others){
            _voice_en_chk.setVisibility(View.VISIBLE);
            _auto_pause_chk.setVisibility(View.VISIBLE);
            _speed_monitor_chk.setVisibility(View.VISIBLE);
            _speed_moniter_type_spinner.setVisibility(View.VISIBLE);
            // Even when the other options are shown, the metronome row appears only if the current
            // type allows it, so bike rides keep it hidden.
            if(_has_metronome)
                _metronome_layout.setVisibility(View.VISIBLE);
            else
                _metronome_layout.setVisibility(View.GONE);
        }else{
            _voice_en_chk.setVisibility(View.GONE);
            _auto_pause_chk.setVisibility(View.GONE);
            _speed_monitor_chk.setVisibility(View.GONE);
            _speed_moniter_type_spinner.setVisibility(View.GONE);
            _metronome_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows one group of options at a time: 1 shows the goal, 2 the lap options, 3 the countdown
     * and 4 the other options. Any other mode changes nothing. The goal area is touched only when
     * the type has a goal, so these modes never reveal it for basic runs or bike rides.
     */
    public void setSettingMode(int mode) {
        switch (mode){
            case 1:
                if(_has_cond)
                    _cond_layout.setVisibility(View.VISIBLE);
                setOtherSetting(false,false,false);
                break;
            case 2:
                if(_has_cond)
                    _cond_layout.setVisibility(View.GONE);
                setOtherSetting(true,false,false);
                // The new voice prompt checkbox is hidden in lap mode and shown again only in mode
                // 4. Modes 1 and 3 leave it as it is.
                newVoicePromptFlow.setVisibility(View.GONE);
                break;
            case 3:
                if(_has_cond)
                    _cond_layout.setVisibility(View.GONE);
                setOtherSetting(false,true,false);
                break;
            case 4:
                if(_has_cond)
                    _cond_layout.setVisibility(View.GONE);
                setOtherSetting(false,false,true);
                newVoicePromptFlow.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Always returns three strings: a goal label, the goal value with its unit, and the selected
     * lap condition text or the "off" string. Basic runs and bike rides put two empty strings in
     * the first two places.
     */
    public ArrayList<String> infoStringList(){
        ArrayList<String> list = new ArrayList<String>();
        String unit_str="";
        switch(_wtype){
            case CLICK_DIST_RUN:
                list.add(_cxt.getResources().getString(R.string.how_far));
                String cond = ""+String.valueOf(_float_picker.getValue());
                if(_pref.getUserDistanceUnit() == 1){
                    cond += _cxt.getResources().getString(R.string.km);
                }else{
                    cond += _cxt.getResources().getString(R.string.mi);
                }
                list.add(cond);
                break;
            case CLICK_TIME_RUN:
                list.add(_cxt.getResources().getString(R.string.how_long));
                String str_hr="",str_min="";
                // Zero parts are left out. Example: 1 hour and 0 minutes gives "1" followed by the
                // hr string, and 0 and 0 gives an empty string.
                if(_time_picker.getHour() > 0) {
                    str_hr = String.valueOf(_time_picker.getHour()) + _cxt.getResources().getString(R.string.hr);
                }
                if(_time_picker.getMin() > 0) {
                    str_min = String.valueOf(_time_picker.getMin()) + _cxt.getResources().getString(R.string.min);
                }
                list.add(str_hr+str_min);
                break;
            case CLICK_CALORIES_RUN:
                list.add(_cxt.getResources().getString(R.string.calorie_goal));
                list.add(""+String.valueOf(_cal_val_picker.getValue()));
                break;
            case CLICK_BASIC_RUN:
                list.add("");
                list.add("");
                break;
            case CLICK_BIKE:
                list.add("");
                list.add("");
                break;
        }
        if(_lap_chk.isChecked() == true){
            // The label is taken from the array currently shown in the condition spinner, using
            // the spinner's selected position, so it follows the current lap type.
            list.add(_lap_condition_spinner_strs[_lap_condition_spinner.getSelectedItemPosition()]);
        }else{
            list.add(_cxt.getResources().getString(R.string.off));
        }
        return list;
    }

    /**
     * Copies the cached settings into the checkboxes, spinners and step picker, then lays out the
     * goal area through uiType.
     */
    void doUpdateUI() {
        _voice_en_chk.setChecked(_enable_voice_check);
        _auto_pause_chk.setChecked(_enable_auto_pause_mode);
        _count_down_chk.setChecked(_enable_countdown_start);
        _lap_chk.setChecked(_is_lap_mode);
        _voice_prompt_chk.setChecked(_is_voice_prompt);
        _speed_monitor_chk.setChecked(_is_speed_moniter);
        _metronome_chk.setChecked(_is_metronome_on);
        // The spinner adapters are built only on the first call, while the string arrays are still
        // null. Later calls leave the spinners and their selections as they are.
        if(_lap_type_spinner_strs == null){
            _lap_type_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_type_arrays);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(_cxt, R.layout.sport_spinner_text, _lap_type_spinner_strs);
            adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            _lap_type_spinner.setAdapter(adapter);
            _lap_type_spinner.setSelection(_lap_type);

            switch(_lap_type){
                case 0: // dist
                    _lap_condition_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_cond_dist_arrays);
                    break;
                case 1: // time
                    _lap_condition_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_cond_time_arrays);
                    break;
                case 2: // GPS
                    _lap_condition_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_cond_gps_arrays);
                    break;
            }
            if(_lap_condition_spinner_strs != null) {
                adapter = new ArrayAdapter<String>(_cxt, R.layout.sport_spinner_text, _lap_condition_spinner_strs);
                adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
                _lap_condition_spinner.setAdapter(adapter);
                // Converts the stored id back to a position. Example: time condition 7 becomes
                // position 2.
                _lap_condition_spinner.setSelection(lapCondId2Pos(_lap_condition));
            }
        }
        if(_speed_moniter_spinner_strs == null){
            _speed_moniter_spinner_strs = _cxt.getResources().getStringArray(R.array.speed_monitors);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(_cxt, R.layout.sport_spinner_text, _speed_moniter_spinner_strs);
            adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            _speed_moniter_type_spinner.setAdapter(adapter);
            _speed_moniter_type_spinner.setSelection(_speed_moniter_type_selected);
        }
        // Applies the stored step rate again, after the picker's bounds have been set in
        // initViews.
        _metronome_num_picker.setValue(_metronome_num);

        uiType();
    }

    /**
     * Replaces the condition list with the list for the new lap type, resets the condition to that
     * type's default id, saves it and selects it.
     */
    void uiSetLapType(){
        switch(_lap_type){
            case 0: // dist
                _lap_condition_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_cond_dist_arrays);
                break;
            case 1: // time
                _lap_condition_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_cond_time_arrays);
                break;
            case 2: // GPS
                _lap_condition_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_cond_gps_arrays);
                break;
        }
        if(_lap_condition_spinner_strs != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(_cxt, R.layout.sport_spinner_text, _lap_condition_spinner_strs);
            adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            _lap_condition_spinner.setAdapter(adapter);
            // Switching to time gives id 5, which lapCondId2Pos turns into position 0. Switching
            // to distance gives id 2, which becomes position 2.
            _lap_condition = lapCondDefValue();
            _pref.setWorkoutLapConditionSelected(_lap_condition);
            _lap_condition_spinner.setSelection(lapCondId2Pos(_lap_condition));
        }
    }

    /**
     * Inverse of lapCondPos2Id: ids 1 and 6 map to position 1, ids 2 and 7 to position 2, ids 3
     * and 4 to themselves, and every other id, including 0, 5 and 8, to position 0.
     */
    int lapCondId2Pos(int id){
        int pos = 0;
        switch(id){
            case 2:
            case 7:
                pos = 2;
                break;
            case 1:
            case 6:
                pos = 1;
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

    void uiSetMetronome(){
        _metronome_num_picker.setValue(_metronome_num);
    }

    /**
     * Any metronome that is already playing is stopped and dropped first, so only one preview
     * plays at a time.
     */
    void uiPlayMetronome(){
        _metronome_play_mtn.setImageResource(R.drawable.sport_music_pause);
        if(_metronome != null){
            _metronome.stop();
            _metronome = null;
        }
        _metronome = new Metronome(_cxt, "ch/metronome.wav");
        // The interval is 60000 divided by the step rate. Example: 160 steps gives 375, and the
        // integer division drops any remainder.
        _metronome.setDelay((int)(60 * 1000 / _metronome_num));
        // The stored voice volume is divided by 100 and used for both channels. Example: 80 gives
        // 0.8.
        float value = (float)(((float)_pref.getWorkoutVoiceVolume())/100.0);
        _metronome.setVolume(value, value);
        _metronome.start();

    }

    /**
     * Resets the button icon to play even if nothing is playing, and clears _metronome so that the
     * next tap starts a new preview.
     */
    void uiStopMetronome(){
        _metronome_play_mtn.setImageResource(R.drawable.sport_music_play);
        if(_metronome != null) {
            _metronome.stop();
            _metronome = null;
        }
    }
}
