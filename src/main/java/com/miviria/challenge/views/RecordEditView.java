/*
 * Builds the record edit form around a TrainingRecord. The constructor copies the date, duration
 * and official race time into working fields, parses the owner's shoes and bikes, finds every view
 * and fills it. Any view may be absent, so each use checks for null. Edits change only the views
 * and working fields until updateTr copies them into the record; photos are the exception, since
 * addPhoto and confirmed removal change the record at once. Picker dialogs update _date, _time_sec
 * and _official_time_sec, and races come from a background RaLoadRacesTask whose latest result
 * alone is applied.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterBike;
import com.miviria.challenge.datas.AdapterShoes;
import com.miviria.challenge.datas.Bike;
import com.miviria.challenge.datas.PhotoItem;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.datas.RaceItem;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.datas.mgrs.WorkoutTypeMgr;
import com.miviria.challenge.frgs.SimpleConfirmDialogFragment;
import com.miviria.challenge.frgs.utils.RaLoadRacesTask;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.views.dlgs.SimpleDlg;
import com.miviria.challenge.views.utils.IconSpinnerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The form of a training record on the record edit page: workout type, date and start time,
 * distance and duration, how it felt (status), weather, place, shoes or bike, privacy,
 * description, the race it belongs to (race, race item and official time) and photos.
 *
 * The form is filled from the record when it is built and written back only by updateTr. A
 * recorded workout (NEW_WORKOUT, SINGLE_MW_WATCH) keeps its measured date, distance and time; the
 * page title shows them. For a hand-made record (NEW_USER_CREATED, MODIFIED) an empty or
 * unreadable distance or time is written as 0, which the page refuses. A race record needs a race
 * of the chosen day in the user's country (loaded with RaLoadRacesTask), one of its items and the
 * official time; a record that is not a race gets race item "0".
 *
 * Photos are picked by the page (Event.addPhoto / takePicture) and come back through addPhoto.
 */
public class RecordEditView {
    /**
     * Fragment tag of the photo removal confirm dialog.
     */
    private static final String TAG = "RecordEditView";
    /**
     * Fragment tag of the picker dialogs. showDialog removes a dialog still shown under this tag
     * before adding the next.
     */
    private static final String DLG_TAG = "simple_dlg_tag";

    /** Bicycle and bike race: the bike is asked for instead of the shoes. */
    private static final int TYPE_BICYCLE = 7;
    private static final int TYPE_RACE_BIKE = 11;

    /** Weather keys as Consts.getWeatherString reads them; the first entry means none. */
    private static final String[] WEATHER_KEYS = {"", "sunny", "cloudy", "rain", "tstorms", "snow"};

    /**
     * Implemented by the page. Called from the photo choice panel after it hides itself, or from
     * the add-photo button when there is no panel.
     */
    public interface Event {
        void takePicture();

        void addPhoto();
    }

    /**
     * Only NEW_WORKOUT and SINGLE_MW_WATCH are treated differently here: they set _measured, which
     * keeps the date, distance and time from being edited.
     */
    public enum Type {
        NEW_USER_CREATED,
        MODIFIED,
        NEW_WORKOUT,
        SINGLE_MW_WATCH
    }

    /** A race the record can be given to; race is null for the record's own race not in the list. */
    private static class RaceChoice {
        final String id;
        final String name;
        final Race race;

        RaceChoice(String id, String name, Race race) {
            this.id = id;
            this.name = name;
            this.race = race;
        }
    }

    private final LinearLayout _record_layout;
    private final Context mContext;
    private final Event _evt;
    private final UserProfile _user;
    private final TrainingRecord _tr;
    private final Type _type;
    private final MWStringMgr _str_mgr;
    private final WorkoutTypeMgr _type_mgr;

    /**
     * Working copy of the record's date and start time. It stays at the current time when the
     * record has no time (0 or less).
     */
    private final Calendar _date = Calendar.getInstance();
    /**
     * Duration in seconds, changed by the duration dialog. A negative record value starts as 0.
     */
    private long _time_sec;
    private long _official_time_sec;
    private final boolean _measured;

    private ArrayList<Shoes> _shoes_list;
    private ArrayList<Bike> _bike_list;
    /**
     * Races offered in the race name spinner, in spinner order. While the list is non-empty,
     * spinner position i is _races.get(i).
     */
    private final ArrayList<RaceChoice> _races = new ArrayList<>();
    /**
     * Items of the chosen race, in item spinner order, rebuilt by showRaceItems.
     */
    private List<RaceItem> _race_items = new ArrayList<>();
    /**
     * The latest race load. Only its callback's result is applied.
     */
    private RaLoadRacesTask _race_task;

    // Views
    private Spinner _type_spinner;
    private TextView _date_txt;
    private TextView _start_time_txt;
    private View _distance_layout;
    private EditText _distance_edit;
    private TextView _distance_unit_txt;
    private View _time_layout;
    private TextView _time_txt;
    private RadioGroup _status_group;
    private View _weather_layout;
    private Spinner _weather_spinner;
    private View _place_layout;
    private EditText _place_edit;
    private View _shoes_layout;
    private Spinner _shoes_spinner;
    private View _bike_layout;
    private Spinner _bike_spinner;
    private Spinner _privacy_spinner;
    private EditText _desc_edit;
    private RadioButton _type_training_btn;
    private RadioButton _type_race_btn;
    private View _race_layout;
    private View _race_country_layout;
    private Spinner _race_name_spinner;
    private Spinner _race_item_spinner;
    private View _race_time_layout;
    private TextView _race_time_txt;
    private View _race_distance_layout;
    private LinearLayout _photos_layout;
    private View _add_photo_layout;
    private PhotoFunctionsView _photo_functions;

    public RecordEditView(LinearLayout record_layout, Event evt, UserProfile user, TrainingRecord tr,
                          Type type, MWStringMgr str_mgr, String owner_shoes, String owner_bikes) {
        _record_layout = record_layout;
        mContext = record_layout.getContext();
        _evt = evt;
        _user = user;
        // A null record is replaced by a new one, so the form always has a record to fill and
        // return.
        _tr = (tr != null) ? tr : new TrainingRecord();
        _type = type;
        _str_mgr = str_mgr;
        _type_mgr = new WorkoutTypeMgr(mContext);
        _measured = (_type == Type.NEW_WORKOUT || _type == Type.SINGLE_MW_WATCH);

        if (_tr._date_time_utc > 0) {
            _date.setTimeInMillis(_tr._date_time_utc);
        }
        _time_sec = Math.max(0, _tr._time_interval);
        _official_time_sec = Math.max(0, _tr.raceOfficialTime);

        // A null owner string or null result becomes an empty list, so initShoesAndBikes can
        // always put its placeholder at index 0.
        _shoes_list = (owner_shoes != null) ? Shoes.getShoes(owner_shoes) : null;
        if (_shoes_list == null) {
            _shoes_list = new ArrayList<>();
        }
        _bike_list = (owner_bikes != null) ? Bike.getInstances(owner_bikes) : null;
        if (_bike_list == null) {
            _bike_list = new ArrayList<>();
        }

        // Views are looked up before initViews, which reads them.
        findViews();
        initViews();
    }

    // ---------------------------------------------------------------------------------------------
    // Public
    // ---------------------------------------------------------------------------------------------

    /**
     * Shows a photo under the form. With to_record true the photo is new and is also added to the
     * record; false only shows a photo the record has already.
     */
    public void addPhoto(PhotoItem photo_item, boolean to_record) {
        if (photo_item == null || _photos_layout == null) {
            return;
        }
        // Each photo view's remove action asks for confirmation before the photo leaves the form
        // and the record.
        LinearLayout v = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_photo_item, null);
        new PhotoItemView(v, photo_item, new PhotoItemView.Event() {
            @Override
            public void photoRemove(PhotoItem item) {
                confirmRemovePhoto(item);
            }
        });
        _photos_layout.addView(v);
        _photos_layout.setVisibility(View.VISIBLE);
        // Photos the record already holds come here with false, so they are not added a second
        // time.
        if (to_record) {
            _tr.addPhoto(photo_item);
        }
    }

    /**
     * The id of the race chosen for a race record, or null when the record is no race or no race
     * is chosen.
     */
    public String getRaceId() {
        // selectedRace returns null for a training record, so a race left in the list is not
        // reported.
        RaceChoice choice = selectedRace();
        return (choice != null) ? choice.id : null;
    }

    /**
     * Name of the chosen race, on the same terms as getRaceId.
     */
    public String getRaceName() {
        RaceChoice choice = selectedRace();
        return (choice != null) ? choice.name : null;
    }

    /**
     * 1 when the chosen race offers a result analysis (it has an analysis address), so the page
     * asks for the bib number first; 0 otherwise.
     */
    public long isRaceSupportAnalysis() {
        RaceChoice choice = selectedRace();
        if (choice != null && choice.race != null && !TextUtils.isEmpty(choice.race.getUrl_analysis())) {
            return 1;
        }
        return 0;
    }

    /**
     * Writes the form into the record and returns it.
     */
    public TrainingRecord updateTr() {
        // Type
        if (_type_spinner != null) {
            // An out-of-range position, such as -1 when nothing is selected, keeps the record's
            // type.
            int pos = _type_spinner.getSelectedItemPosition();
            if (pos >= 0 && pos < _type_mgr.getWorkoutTypeIdArray().length) {
                _tr._workout_type = _type_mgr.pos2Id(pos);
            }
        }

        // Date, distance and time; a recorded workout keeps its measured values.
        if (!_measured) {
            // _date includes any start time picked in its dialog, with seconds set to 0 by that
            // dialog.
            _tr._date_time_utc = _date.getTimeInMillis();
            // The distance also goes into the type-specific field for codes 7, 11 and 8. Other
            // types set only _distance_km.
            double distance = readDistanceKm();
            _tr._distance_km = distance;
            switch (_tr._workout_type) {
                case TYPE_BICYCLE:
                case TYPE_RACE_BIKE:
                    _tr._dist_bike = distance;
                    break;
                case 8:
                    _tr._dist_swim = distance;
                    break;
                default:
                    break;
            }
            _tr._time_interval = _time_sec;
        }

        // Status: the checked button's place in the group, from 1; 0 when none is checked.
        if (_status_group != null) {
            // indexOfChild counts every child of the group, so the third child checked stores 3.
            // initStatus maps it back by subtracting 1.
            View checked = _status_group.findViewById(_status_group.getCheckedRadioButtonId());
            _tr._status = (checked != null) ? _status_group.indexOfChild(checked) + 1 : 0;
        }

        if (_weather_spinner != null) {
            int pos = _weather_spinner.getSelectedItemPosition();
            // Stores the listed key for the position, so a finer key read from the record is saved
            // as its group's key. For example, position 2 stores "cloudy".
            _tr._weather = (pos >= 0 && pos < WEATHER_KEYS.length) ? WEATHER_KEYS[pos] : "";
        }
        if (_place_edit != null) {
            // The place is trimmed before storing, while the description below is kept as typed.
            _tr._place = _place_edit.getText().toString().trim();
        }
        if (_desc_edit != null) {
            _tr._description = _desc_edit.getText().toString();
        }

        // Shoes or bike; position 0 is "not chosen" and stores "-1".
        _tr._shoed_id = "-1";
        _tr._bike_id = "-1";
        if (isBikeType(_tr._workout_type)) {
            int pos = (_bike_spinner != null) ? _bike_spinner.getSelectedItemPosition() : 0;
            if (pos > 0 && pos < _bike_list.size()) {
                _tr._bike_id = String.valueOf(_bike_list.get(pos).getId());
            }
        } else {
            int pos = (_shoes_spinner != null) ? _shoes_spinner.getSelectedItemPosition() : 0;
            // Shoes without an id leave "-1".
            if (pos > 0 && pos < _shoes_list.size() && _shoes_list.get(pos).getId() != null) {
                _tr._shoed_id = _shoes_list.get(pos).getId();
            }
        }

        if (_privacy_spinner != null) {
            _tr._view_level = TrainingRecord.getPrivacyType(_privacy_spinner.getSelectedItemPosition());
        }

        // Photo texts and turns are kept in their views until now.
        if (_tr._photos != null) {
            // A description replaces the item's text only when the view has one. The rotation is
            // always copied.
            for (PhotoItem item : _tr._photos) {
                if (item != null && item._view_obj instanceof PhotoItemView) {
                    PhotoItemView pv = (PhotoItemView) item._view_obj;
                    if (pv.getDescription() != null) {
                        item.description = pv.getDescription();
                    }
                    item.rotateValue = pv.getRotateValue();
                }
            }
        }

        // Race
        _tr._is_race = isRaceRecord();
        if (_tr._is_race) {
            RaceChoice race = selectedRace();
            RaceItem item = selectedRaceItem();
            _tr.raceName = (race != null) ? race.name : "";
            // An item of a loaded race wins. With no items, as with the record's own race (whose
            // RaceChoice has no Race, so showRaceItems lists none), the branches below decide.
            if (item != null && item.getId() != null) {
                _tr.raceItemId = item.getId();
            } else if (race != null && race.race == null && !TextUtils.isEmpty(_tr.raceItemId)) {
                // The record's own race, not offered for the day: its item stays.
            } else {
                // Reached when no race is chosen, or when a race offers no items and is not the
                // record's own entry.
                _tr.raceItemId = "0";
            }
            _tr.raceOfficialTime = _official_time_sec;
        } else {
            _tr.raceItemId = "0";
            // A training record keeps no official time.
            _tr.raceOfficialTime = 0;
        }
        return _tr;
    }

    // ---------------------------------------------------------------------------------------------
    // Views
    // ---------------------------------------------------------------------------------------------

    /**
     * The form's fields are looked up in the record layout; ones placed around it in the page are
     * found from the page's root.
     */
    @SuppressWarnings("unchecked")
    private <E extends View> E find(int id) {
        // Returns null when neither the record layout nor the page root holds the id. Every field
        // from findViews is checked for null before use.
        View v = _record_layout.findViewById(id);
        if (v == null) {
            v = _record_layout.getRootView().findViewById(id);
        }
        // Unchecked cast: a view of another class fails at the assignment in findViews.
        return (E) v;
    }

    private void findViews() {
        _type_spinner = find(R.id.sport_type_spinner);
        _date_txt = find(R.id.sport_date_txt);
        _start_time_txt = find(R.id.sport_date_time_txt);
        _distance_layout = find(R.id.sport_distance_layout);
        _distance_edit = find(R.id.sport_distance_edit);
        _distance_unit_txt = find(R.id.sport_distance_unit);
        _time_layout = find(R.id.sport_time_layout);
        _time_txt = find(R.id.sport_time_txt);
        _status_group = find(R.id.radiogroup_sportStatus);
        _weather_layout = find(R.id.sport_weather_layout);
        _weather_spinner = find(R.id.sport_weather_spinner);
        _place_layout = find(R.id.sport_place_layout);
        _place_edit = find(R.id.sport_place_edit);
        _shoes_layout = find(R.id.sport_shoes_layout);
        _shoes_spinner = find(R.id.sport_shoes_spinner);
        _bike_layout = find(R.id.sport_bike_layout);
        _bike_spinner = find(R.id.sport_bike_spinner);
        _privacy_spinner = find(R.id.sport_privacy_spinner);
        _desc_edit = find(R.id.sport_desc_edit);
        _type_training_btn = find(R.id.recordTypeTraining);
        _type_race_btn = find(R.id.recordTypeRace);
        _race_layout = find(R.id.raceOption_layout);
        _race_country_layout = find(R.id.raceOption_countryLayout);
        _race_name_spinner = find(R.id.raceOption_raceNameSpinner);
        _race_item_spinner = find(R.id.raceOption_raceItemSpinner);
        _race_time_layout = find(R.id.raceGrade_gradeTimeLayout);
        _race_time_txt = find(R.id.raceGrade_gradeTime);
        _race_distance_layout = find(R.id.raceGrade_gradeDistanceLayout);
        _photos_layout = find(R.id.photos_layout);
        _add_photo_layout = find(R.id.recordEditFrag_addPhotoLayout);
        _photo_functions = find(R.id.recordEditFrag_photoFunction);
    }

    private void initViews() {
        // Order matters. initShoesAndBikes puts the placeholders in before the spinners read the
        // lists, and showEquipment runs last so the shoe or bike rows match the type spinner's
        // selection.
        initType();
        initDateTime();
        initDistanceAndTime();
        initStatus();
        initWeather();
        initPlace();
        initShoesAndBikes();
        initPrivacy();
        if (_desc_edit != null) {
            _desc_edit.setText(_tr._description);
        }
        initRace();
        initPhotos();
        showEquipment(currentWorkoutType());
    }

    private void initType() {
        if (_type_spinner == null) {
            return;
        }
        // 32 dp in pixels, truncated, used as the icon size.
        int size = (int) (32 * mContext.getResources().getDisplayMetrics().density);
        IconSpinnerAdapter adapter = new IconSpinnerAdapter(mContext, R.layout.sport_spinner_icon_text,
                _type_mgr.getWorkoutTypeIdArray(), _type_mgr.getWorkoutTypeResArray(), size);
        _type_spinner.setAdapter(adapter);
        // The spinner may still report this first selection later, which only runs showEquipment
        // again.
        _type_spinner.setSelection(_type_mgr.id2Pos(_tr._workout_type));
        _type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showEquipment(currentWorkoutType());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Falls back to the record's type when the spinner is missing or has no valid selection.
     */
    private int currentWorkoutType() {
        if (_type_spinner != null) {
            int pos = _type_spinner.getSelectedItemPosition();
            if (pos >= 0 && pos < _type_mgr.getWorkoutTypeIdArray().length) {
                return _type_mgr.pos2Id(pos);
            }
        }
        return _tr._workout_type;
    }

    private static boolean isBikeType(int workout_type) {
        return workout_type == TYPE_BICYCLE || workout_type == TYPE_RACE_BIKE;
    }

    /**
     * Types 7 and 11 show the bike rows, and every other type shows the shoe rows. Both the layout
     * and the spinner are switched, because either may be absent.
     */
    private void showEquipment(int workout_type) {
        boolean bike = isBikeType(workout_type);
        setVisible(_bike_layout, bike);
        setVisible(_bike_spinner, bike);
        setVisible(_shoes_layout, !bike);
        setVisible(_shoes_spinner, !bike);
    }

    private void initDateTime() {
        // The date is shown for a measured workout too, but only a hand-made record gets the
        // picker listeners.
        showDate();
        if (_measured) {
            return;
        }
        if (_date_txt != null) {
            _date_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateDialog();
                }
            });
        }
        if (_start_time_txt != null) {
            _start_time_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStartTimeDialog();
                }
            });
        }
    }

    private void showDate() {
        if (_date_txt != null) {
            // Formatted with Locale.US so the digits stay ASCII. Calendar months start at 0, hence
            // the +1: March shows 03.
            _date_txt.setText(String.format(Locale.US, "%04d-%02d-%02d", _date.get(Calendar.YEAR),
                    _date.get(Calendar.MONTH) + 1, _date.get(Calendar.DAY_OF_MONTH)));
        }
        if (_start_time_txt != null) {
            _start_time_txt.setText(String.format(Locale.US, "%02d:%02d",
                    _date.get(Calendar.HOUR_OF_DAY), _date.get(Calendar.MINUTE)));
        }
    }

    private void initDistanceAndTime() {
        // A recorded workout shows its measured distance and time in the page title instead.
        setVisible(_distance_layout, !_measured);
        setVisible(_distance_edit, !_measured);
        setVisible(_distance_unit_txt, !_measured);
        setVisible(_time_layout, !_measured);
        setVisible(_time_txt, !_measured);
        if (_measured) {
            return;
        }
        // Any unit other than UNIT_METRIC shows miles. The distance stays in km and is converted
        // on showing and reading.
        boolean mile = (_user != null && _user.unit != UserProfile.UNIT_METRIC);
        if (_distance_unit_txt != null) {
            int unit = mile ? R.string.mi : R.string.km;
            String text = (_str_mgr != null) ? _str_mgr.getString(unit) : null;
            _distance_unit_txt.setText(text != null ? text : mContext.getString(unit));
        }
        if (_distance_edit != null) {
            double km = _tr.getDistance();
            // A distance of 0 or less leaves the field empty, which readDistanceKm reads back as
            // 0. A metric user with 10.5 km sees 10.50.
            if (km > 0) {
                double shown = mile ? km * Consts.KM_TO_MI : km;
                _distance_edit.setText(String.format(Locale.US, "%.2f", shown));
            }
        }
        showTime();
        if (_time_txt != null) {
            _time_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDurationDialog();
                }
            });
        }
    }

    private void showTime() {
        if (_time_txt != null) {
            // For example, 3725 seconds shows 01:02:05. Hours are not wrapped, so 100000 seconds
            // shows 27:46:40.
            _time_txt.setText(String.format(Locale.US, "%02d:%02d:%02d",
                    _time_sec / 3600, (_time_sec / 60) % 60, _time_sec % 60));
        }
    }

    /**
     * The typed distance in km; empty or unreadable text gives 0.
     */
    private double readDistanceKm() {
        if (_distance_edit == null) {
            return 0;
        }
        String text = _distance_edit.getText().toString().trim();
        double value;
        try {
            // Parsed with a dot decimal separator, matching the Locale.US text written by
            // initDistanceAndTime.
            value = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
        if (value < 0) {
            return 0;
        }
        boolean mile = (_user != null && _user.unit != UserProfile.UNIT_METRIC);
        // For a mile user, the typed value is multiplied by MI_TO_KM. A negative value was already
        // turned into 0 above.
        return mile ? value * Consts.MI_TO_KM : value;
    }

    private void initStatus() {
        if (_status_group == null) {
            return;
        }
        // Status 1 checks the first child. A status of 0 or less, one past the child count, or a
        // child that is not a RadioButton leaves nothing checked.
        int index = _tr._status - 1;
        if (index >= 0 && index < _status_group.getChildCount()
                && _status_group.getChildAt(index) instanceof RadioButton) {
            _status_group.check(_status_group.getChildAt(index).getId());
        } else {
            _status_group.clearCheck();
        }
    }

    private void initWeather() {
        if (_weather_spinner == null) {
            return;
        }
        setVisible(_weather_layout, true);
        ArrayList<String> labels = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < WEATHER_KEYS.length; i++) {
            // Position 0 uses the generic weather label. Other positions use their key's label, or
            // the raw key when the lookup gives 0.
            int res = (i == 0) ? R.string.weather : Consts.getWeatherString(WEATHER_KEYS[i]);
            labels.add(res != 0 ? mContext.getString(res) : WEATHER_KEYS[i]);
        }
        String current = (_tr._weather == null) ? "" : _tr._weather;
        if (!TextUtils.isEmpty(current)) {
            // Any key the weather service gives (e.g. "partlycloudy") maps to its group.
            int res = Consts.getWeatherString(current);
            // Picks the first listed key whose label resource equals the record's. With no match,
            // or a record label of 0, position 0 stays selected.
            for (int i = 1; i < WEATHER_KEYS.length; i++) {
                if (Consts.getWeatherString(WEATHER_KEYS[i]) == res && res != 0) {
                    selected = i;
                    break;
                }
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.sport_spinner_text, labels);
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        _weather_spinner.setAdapter(adapter);
        _weather_spinner.setSelection(selected);
    }

    private void initPlace() {
        setVisible(_place_layout, true);
        if (_place_edit != null) {
            _place_edit.setText(_tr._place);
        }
    }

    private void initShoesAndBikes() {
        // The placeholder at 0 moves the owner's shoes to positions 1 and up, which is how
        // updateTr treats spinner positions as list indices.
        _shoes_list.add(0, placeholderShoes(mContext.getString(R.string.item_shoes_not_choose)));
        if (_shoes_spinner != null) {
            AdapterShoes adapter = new AdapterShoes(mContext, R.layout.sport_spinner_text, _shoes_list);
            adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            _shoes_spinner.setAdapter(adapter);
            int selected = 0;
            // An id match wins and stops the loop. Otherwise a new record (empty _id) takes the
            // last default pair, and an existing record shows the placeholder.
            for (int i = 1; i < _shoes_list.size(); i++) {
                if (!TextUtils.isEmpty(_tr._shoed_id) && TextUtils.equals(_tr._shoed_id, _shoes_list.get(i).getId())) {
                    selected = i;
                    break;
                }
                // A new record starts with the default pair.
                if (TextUtils.isEmpty(_tr._id) && _shoes_list.get(i).isDefault()) {
                    selected = i;
                }
            }
            _shoes_spinner.setSelection(selected);
        }

        // The bike placeholder's default tag of 0 keeps it from counting as the default. Bikes are
        // matched by their id turned into text.
        Bike none = new Bike();
        none.setName(mContext.getString(R.string.item_bike_not_choose));
        none.setDefaultTag(0);
        none.setDutyTag(1);
        _bike_list.add(0, none);
        if (_bike_spinner != null) {
            AdapterBike adapter = new AdapterBike(mContext, R.layout.sport_spinner_text, _bike_list);
            adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            _bike_spinner.setAdapter(adapter);
            int selected = 0;
            for (int i = 1; i < _bike_list.size(); i++) {
                if (!TextUtils.isEmpty(_tr._bike_id) && TextUtils.equals(_tr._bike_id, String.valueOf(_bike_list.get(i).getId()))) {
                    selected = i;
                    break;
                }
                // A non-zero default tag marks the owner's default bike. As with shoes, the last
                // one seen wins for a new record.
                if (TextUtils.isEmpty(_tr._id) && _bike_list.get(i).getDefaultTag() != 0) {
                    selected = i;
                }
            }
            _bike_spinner.setSelection(selected);
        }
    }

    /**
     * The label is set only when the new Shoes has a model object.
     */
    private Shoes placeholderShoes(String name) {
        Shoes shoes = new Shoes();
        shoes.setDefault(false);
        if (shoes.getModel() != null) {
            shoes.getModel().setBrandName(name);
            shoes.getModel().setName("");
        }
        shoes.setInitDist("0");
        shoes.setIsDuty("1");
        shoes.setDescription("");
        return shoes;
    }

    private void initPrivacy() {
        if (_privacy_spinner == null) {
            return;
        }
        String[] values = mContext.getResources().getStringArray(R.array.privacy_settings);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.sport_spinner_text, values);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_text_left);
        _privacy_spinner.setAdapter(adapter);
        // The record's privacy level is mapped to a row of the privacy_settings array. updateTr
        // maps the row back with getPrivacyType.
        _privacy_spinner.setSelection(TrainingRecord.getPrivacyIndex(_tr._view_level));
    }

    private void initPhotos() {
        if (_photos_layout != null) {
            // Cleared first so a rebuild never shows a photo twice. The list stays hidden until
            // addPhoto shows one.
            _photos_layout.removeAllViews();
            _photos_layout.setVisibility(View.GONE);
            if (_tr._photos != null) {
                // Iterates over a copy and passes to_record false, so the record's photo list is
                // only read here.
                for (PhotoItem item : new ArrayList<>(_tr._photos)) {
                    addPhoto(item, false);
                }
            }
        }
        if (_photo_functions != null) {
            _photo_functions.setVisibility(View.GONE);
            // Only choosing and taking photos are offered here; rotateImage does nothing.
            _photo_functions.hideRotateFunction();
            _photo_functions.setupViewClickListener(new PhotoFunctionsView.ViewClickListener() {
                @Override
                public void choosePhoto() {
                    showPhotoFunctions(false);
                    if (_evt != null) _evt.addPhoto();
                }

                @Override
                public void takePicture() {
                    showPhotoFunctions(false);
                    if (_evt != null) _evt.takePicture();
                }

                @Override
                public void rotateImage() {
                }
            });
        }
        if (_add_photo_layout != null) {
            _add_photo_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_photo_functions == null) {
                        // Without the choice panel the gallery is opened at once.
                        if (_evt != null) _evt.addPhoto();
                        return;
                    }
                    // The add button's selected state tracks whether the choice panel is shown, so
                    // a second tap hides it.
                    showPhotoFunctions(!_add_photo_layout.isSelected());
                }
            });
        }
    }

    private void showPhotoFunctions(boolean show) {
        if (_add_photo_layout != null) {
            _add_photo_layout.setSelected(show);
        }
        setVisible(_photo_functions, show);
    }

    private void removePhoto(PhotoItem item) {
        // The view is removed only when the item carries its PhotoItemView, and the list hides
        // once empty. The record loses the item either way.
        if (_photos_layout != null && item._view_obj instanceof PhotoItemView) {
            _photos_layout.removeView(((PhotoItemView) item._view_obj).getBaseView());
            if (_photos_layout.getChildCount() <= 0) {
                _photos_layout.setVisibility(View.GONE);
            }
        }
        _tr.removePhoto(item);
    }

    private void confirmRemovePhoto(final PhotoItem item) {
        // Without a FragmentActivity no dialog can be shown, and the photo stays.
        FragmentActivity activity = findActivity();
        if (activity == null || item == null) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment dialog = new SimpleConfirmDialogFragment();
        dialog.setDisplayContent(mContext.getString(R.string.confirm_to_remove_photo), null, null);
        dialog.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    removePhoto(item);
                }
            }
        });
        dialog.show(ft, TAG);
    }

    // ---------------------------------------------------------------------------------------------
    // Race
    // ---------------------------------------------------------------------------------------------

    private boolean isRaceRecord() {
        return _type_race_btn != null && _type_race_btn.isChecked();
    }

    private void initRace() {
        // The race is looked for in the user's own country only.
        setVisible(_race_country_layout, false);
        setVisible(_race_distance_layout, false);

        // The radio buttons start from the record. After that, isRaceRecord reads only the
        // buttons.
        boolean race = _tr._is_race;
        if (_type_race_btn != null) {
            _type_race_btn.setChecked(race);
        }
        if (_type_training_btn != null) {
            _type_training_btn.setChecked(!race);
        }
        View.OnClickListener kind_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked button decides, and both buttons are set to match. Switching to race
                // loads races only when none are listed yet.
                boolean to_race = (v == _type_race_btn);
                if (_type_race_btn != null) _type_race_btn.setChecked(to_race);
                if (_type_training_btn != null) _type_training_btn.setChecked(!to_race);
                showRaceOptions(to_race);
                if (to_race && _races.isEmpty()) {
                    loadRaces();
                }
            }
        };
        if (_type_race_btn != null) _type_race_btn.setOnClickListener(kind_listener);
        if (_type_training_btn != null) _type_training_btn.setOnClickListener(kind_listener);

        if (_race_name_spinner != null) {
            _race_name_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The items follow the chosen race.
                    showRaceItems();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        showOfficialTime();
        if (_race_time_txt != null) {
            _race_time_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOfficialTimeDialog();
                }
            });
        }

        // The record's own race is offered until the day's races arrive.
        if (race && !TextUtils.isEmpty(_tr.raceName)) {
            // Its null Race means no items are offered until a load brings the day's races.
            _races.add(new RaceChoice(String.valueOf(_tr.getRaceId()), _tr.raceName, null));
        }
        showRaceNames();
        showRaceOptions(race);
        if (race) {
            loadRaces();
        }
    }

    private void showRaceOptions(boolean show) {
        if (_race_layout != null) {
            setVisible(_race_layout, show);
        }
        setVisible(_race_name_spinner, show);
        setVisible(_race_item_spinner, show);
        setVisible(_race_time_layout, show);
        setVisible(_race_time_txt, show);
    }

    /**
     * Loads the races held on the chosen day in the user's country.
     */
    private void loadRaces() {
        if (_race_task != null) {
            // Cancelled without interrupting. If its result still arrives, the identity check
            // below ignores it, because _race_task now points to the new task.
            _race_task.cancel(false);
        }
        // Country 0 is used when there is no user. The day is _date as yyyy-MM-dd.
        int country = (_user != null) ? _user.country_id : 0;
        String day = String.format(Locale.US, "%04d-%02d-%02d", _date.get(Calendar.YEAR),
                _date.get(Calendar.MONTH) + 1, _date.get(Calendar.DAY_OF_MONTH));
        final RaLoadRacesTask task = new RaLoadRacesTask(mContext, country, day);
        task.taskCallback = new RaLoadRacesTask.TaskCallback() {
            @Override
            public void raceLoadFinish(ArrayList<Race> raceList) {
                if (task != _race_task) {
                    return;
                }
                setRaces(raceList);
            }
        };
        _race_task = task;
        task.execute();
    }

    private void setRaces(ArrayList<Race> list) {
        // The chosen race id is read before the list is rebuilt, so the same race is selected
        // again when the new list has it.
        String keep_id = getRaceId();
        _races.clear();
        if (list != null) {
            for (Race race : list) {
                if (race != null) {
                    _races.add(new RaceChoice(race.getId(), race.getName(), race));
                }
            }
        }
        // A record already given to a race keeps it even when the day's list lacks it.
        if (_tr._is_race && !TextUtils.isEmpty(_tr.raceName) && _tr.getRaceId() > 0) {
            String own = String.valueOf(_tr.getRaceId());
            boolean found = false;
            for (RaceChoice c : _races) {
                if (TextUtils.equals(c.id, own)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Put first so it is the default row when nothing else is kept.
                _races.add(0, new RaceChoice(own, _tr.raceName, null));
            }
            if (keep_id == null) {
                keep_id = own;
            }
        }
        showRaceNames();
        if (_race_name_spinner != null && keep_id != null) {
            // When keep_id is not in the new list, the spinner keeps whatever selection the new
            // adapter gave it.
            for (int i = 0; i < _races.size(); i++) {
                if (TextUtils.equals(_races.get(i).id, keep_id)) {
                    _race_name_spinner.setSelection(i);
                    break;
                }
            }
        }
        // The items depend on the final selection, so they are built again after it is set.
        showRaceItems();
    }

    private void showRaceNames() {
        if (_race_name_spinner == null) {
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        for (RaceChoice c : _races) {
            names.add(c.name);
        }
        // An empty list shows one disabled "no race" row, and selectedRace still returns null
        // because _races is empty.
        if (names.isEmpty()) {
            names.add(mContext.getString(R.string.record_edit_no_race));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.sport_spinner_text, names);
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        _race_name_spinner.setAdapter(adapter);
        _race_name_spinner.setEnabled(!_races.isEmpty());
        showRaceItems();
    }

    private void showRaceItems() {
        if (_race_item_spinner == null) {
            return;
        }
        RaceChoice race = selectedRace();
        _race_items = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        int selected = 0;
        if (race != null && race.race != null && race.race.getRaceItems() != null) {
            for (RaceItem item : race.race.getRaceItems()) {
                if (item == null) {
                    continue;
                }
                // The record's own item is preselected when this race has it; otherwise the first
                // item is.
                if (TextUtils.equals(item.getId(), _tr.raceItemId)) {
                    selected = _race_items.size();
                }
                _race_items.add(item);
                labels.add(item.getItemString());
            }
        }
        if (labels.isEmpty()) {
            labels.add(mContext.getString(R.string.record_edit_no_race_item));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.sport_spinner_text, labels);
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        _race_item_spinner.setAdapter(adapter);
        // With no items, the one "no item" row is disabled, and selectedRaceItem returns null.
        _race_item_spinner.setEnabled(!_race_items.isEmpty());
        _race_item_spinner.setSelection(selected);
    }

    private RaceChoice selectedRace() {
        // Null for a training record even when races are listed, so getRaceId, getRaceName and
        // updateTr see no race.
        if (!isRaceRecord() || _races.isEmpty()) {
            return null;
        }
        int pos = (_race_name_spinner != null) ? _race_name_spinner.getSelectedItemPosition() : 0;
        // An out-of-range spinner position, such as -1, falls back to the first race.
        if (pos < 0 || pos >= _races.size()) {
            pos = 0;
        }
        return _races.get(pos);
    }

    private RaceItem selectedRaceItem() {
        // _race_items was built together with the item spinner's current adapter, so positions
        // match one to one.
        if (_race_items.isEmpty()) {
            return null;
        }
        int pos = (_race_item_spinner != null) ? _race_item_spinner.getSelectedItemPosition() : 0;
        if (pos < 0 || pos >= _race_items.size()) {
            pos = 0;
        }
        return _race_items.get(pos);
    }

    private void showOfficialTime() {
        if (_race_time_txt != null) {
            _race_time_txt.setText(String.format(Locale.US, "%02d:%02d:%02d", _official_time_sec / 3600,
                    (_official_time_sec / 60) % 60, _official_time_sec % 60));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Dialogs
    // ---------------------------------------------------------------------------------------------

    private FragmentActivity findActivity() {
        Context c = mContext;
        // Unwraps wrapper contexts down to the activity. Returns null when no context in the chain
        // is a FragmentActivity.
        while (c instanceof ContextWrapper) {
            if (c instanceof FragmentActivity) {
                return (FragmentActivity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private void showDialog(int title, View content, SimpleDlg.onOKClick ok) {
        FragmentActivity activity = findActivity();
        if (activity == null) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // An earlier picker dialog under the same tag is removed in the same transaction that
        // shows the new one.
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(DLG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        SimpleDlg dlg = new SimpleDlg(activity);
        dlg.setTitle(title);
        dlg.setView(content);
        dlg.setOnOkClick(ok);
        dlg.show(ft, DLG_TAG);
    }

    private void showDateDialog() {
        DatePickerView picker = new DatePickerView(mContext);
        // The picker takes a 1-based month, while the Calendar it gives back is read with Calendar
        // fields.
        picker.setDate(_date.get(Calendar.YEAR), _date.get(Calendar.MONTH) + 1, _date.get(Calendar.DAY_OF_MONTH));
        showDialog(R.string.date, picker.getView(), new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View v) {
                DatePickerView view = (DatePickerView) v.getTag();
                if (view == null) {
                    return;
                }
                Calendar c = view.getCalendar();
                // Only the year, month and day change; the start time is kept.
                _date.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                showDate();
                // Another day has other races.
                if (isRaceRecord()) {
                    // A race record reloads. A training record drops its listed races, so
                    // switching to race later loads the new day.
                    loadRaces();
                } else {
                    _races.clear();
                    showRaceNames();
                }
            }
        });
    }

    private void showStartTimeDialog() {
        TimePickerView picker = new TimePickerView(mContext, true);
        picker.setTime(_date.get(Calendar.HOUR_OF_DAY), _date.get(Calendar.MINUTE), 0);
        showDialog(R.string.time, picker.getView(), new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View v) {
                TimePickerView view = (TimePickerView) v.getTag();
                if (view == null) {
                    return;
                }
                _date.set(Calendar.HOUR_OF_DAY, view.getHour());
                _date.set(Calendar.MINUTE, view.getMin());
                // Seconds are set to 0, so the saved start time is a whole minute.
                _date.set(Calendar.SECOND, 0);
                showDate();
            }
        });
    }

    private void showDurationDialog() {
        TimePickerView picker = new TimePickerView(mContext, false);
        picker.setTime((int) (_time_sec / 3600), (int) ((_time_sec / 60) % 60), (int) (_time_sec % 60));
        showDialog(R.string.time, picker.getView(), new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View v) {
                TimePickerView view = (TimePickerView) v.getTag();
                if (view != null) {
                    // Computed in long arithmetic. For example, 1 h 2 min 5 s gives 3725.
                    _time_sec = view.getHour() * 3600L + view.getMin() * 60L + view.getSec();
                    showTime();
                }
            }
        });
    }

    private void showOfficialTimeDialog() {
        TimePickerView picker = new TimePickerView(mContext, false);
        picker.setTime((int) (_official_time_sec / 3600), (int) ((_official_time_sec / 60) % 60),
                (int) (_official_time_sec % 60));
        showDialog(R.string.time, picker.getView(), new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View v) {
                TimePickerView view = (TimePickerView) v.getTag();
                if (view != null) {
                    // Same arithmetic as the duration. The value is stored only by updateTr, and
                    // only for a race record.
                    _official_time_sec = view.getHour() * 3600L + view.getMin() * 60L + view.getSec();
                    showOfficialTime();
                }
            }
        });
    }

    /**
     * Hides with GONE, so a hidden row takes no space. A null view is ignored.
     */
    private static void setVisible(View v, boolean visible) {
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
