/*
 * Edits and stores a result for a single race supplied through newInstance: the race name and date
 * are fixed, the user picks a race item, equipment, privacy, a description and photos, and enters
 * either an official time or a distance depending on the item. Setup runs in order: onAttach reads
 * the host activity, preferences and profile, then onViewCreated binds the views and initViews
 * fills them. Values from the time picker, distance field and photo list collect in
 * trainingRecord. When OK is pressed, prepareUploadRecord validates them, copies them into a
 * Training row stored through the tracks provider, and then either starts an upload and returns to
 * the dashboard or opens the rating screen. Shoes and bike spinners wrap lists that begin with a
 * "not chosen" entry and end with an "add new" entry, and choosing the last entry opens a dialog
 * that creates and uploads new equipment.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.AdapterBike;
import com.miviria.challenge.datas.AdapterShoes;
import com.miviria.challenge.datas.Bike;
import com.miviria.challenge.datas.PhotoItem;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.datas.RaceItem;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TrUploaderTask;
import com.miviria.challenge.frgs.utils.UpdateBikeTask;
import com.miviria.challenge.frgs.utils.UpdateShoesTask;
import com.miviria.challenge.utils.MwTextView;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.PhotoFunctionsView;
import com.miviria.challenge.views.PhotoItemView;
import com.miviria.challenge.views.TimePickerView;
import com.miviria.challenge.views.dlgs.SimpleDlg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RaceRecordEditFragmentNew extends MWFragment {

    /**
     * Used as the tag for the message dialogs, passed to the upload task, and given to the
     * picture-taking fragment when it is opened.
     */
    public static final String TAG = "RaceRecordEditFragmentNew";

    /**
     * Set in onAttach and cast back to MWMainActivity wherever fragment transactions or navigation
     * are needed, so the host must be that activity.
     */
    private Context mContext;
    private Race mRace;
    private MwPref mwPref;
    private UserProfile userProfile;

    private TextView textViewDelete;
    private TextView textViewOk;

    private RadioButton buttonTraining;
    private RadioButton buttonRace;

    private MwTextView textViewDate;
    private MwTextView textViewTime;

    private RelativeLayout layoutCountry;
    private Spinner spinnerRaceName;
    private Spinner spinnerRaceItems;

    private MwTextView textViewRaceTime;

    private RadioGroup radioGroupStatus;

    private RelativeLayout layoutWeather;
    private RelativeLayout layoutShoes;
    private RelativeLayout layoutBikes;
    private Spinner spinnerShoes;
    /**
     * Index 0 is a "not chosen" placeholder and the last index is the "add shoes" entry.
     * prepareUploadRecord and addShoes index this list by spinner position, so it must stay
     * aligned with the adapter's contents.
     */
    ArrayList<Shoes> shoesArrayList;
    private AdapterShoes adapterShoes;
    private Spinner spinnerBikes;
    /**
     * Same layout as shoesArrayList: placeholder first, "add new bike" last, owned bikes in
     * between.
     */
    ArrayList<Bike> bikeArrayList;
    private AdapterBike adapterBike;

    private RelativeLayout layoutLocation;
    private EditText editTextLocation;
    private Spinner spinnerPrivacy;
    private EditText editTextDescription;

    private LinearLayout layoutPhotos;
    private LinearLayout layoutAddPhoto;

    private RelativeLayout layoutGradeDistance;
    private EditText editTextDistance;
    private RelativeLayout layoutGradeTime;

    private PhotoFunctionsView photoFunctionsView;

    /**
     * Collects what the pickers and photo list produce (official time, interval, distance, photos)
     * until OK copies it into training; created by initTraining before any listener can write to
     * it.
     */
    TrainingRecord trainingRecord = null;

    /**
     * Kept so the upload callbacks can dismiss the dialog only after the new shoes or bike were
     * saved successfully.
     */
    DialogFragmentNewItem dialogFragmentNewItem;

    MyTracksProviderUtils providerUtils;

    /**
     * Stays null until prepareUploadRecord stores a row; discardDialog deletes that row only when
     * it exists.
     */
    Training training = null;

    private InputMethodManager inputMethodManager;

    /**
     * The race must be non-null for the fragment to display, because initViews and the later steps
     * read mRace unconditionally.
     */
    public static RaceRecordEditFragmentNew newInstance(Race race)
    {
        RaceRecordEditFragmentNew rr = new RaceRecordEditFragmentNew();

        if( race != null )
            rr.mRace = race;

        return  rr;
    }

    @Override
    public void msgDispatch(Message msg) {}

    @Override
    public int msgId() {
        return 598034;
    }

    @Override
    public void onResume() {
        // Registers with the host while visible; onPause removes it again, so the two calls stay
        // paired.
        super.onResume();

        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity activity) {
        // Runs before onViewCreated, so the context, preferences, profile and input manager are
        // ready when the views are initialised.
        super.onAttach(activity);

        mContext = activity;
        mwPref = ((MWMainActivity)mContext).getPref();
        userProfile = mwPref.getUserProfile();

        inputMethodManager =
                (InputMethodManager) mContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_record_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViews must run first because initViews uses every view field it assigns.
        findViews(view);
        initViews();
    }

    private void findViews(View view)
    {
        textViewDelete = (TextView) view.findViewById(R.id.recordEditFrag_delete);
        textViewOk = (TextView) view.findViewById(R.id.recordEditFrag_ok);

        buttonTraining = (RadioButton) view.findViewById(R.id.recordTypeTraining);
        buttonRace = (RadioButton) view.findViewById(R.id.recordTypeRace);

        textViewDate = (MwTextView) view.findViewById(R.id.sport_date_txt);
        textViewTime = (MwTextView) view.findViewById(R.id.sport_date_time_txt);

        layoutCountry = (RelativeLayout) view.findViewById(R.id.raceOption_countryLayout);
        spinnerRaceName = (Spinner) view.findViewById(R.id.raceOption_raceNameSpinner);
        spinnerRaceItems = (Spinner) view.findViewById(R.id.raceOption_raceItemSpinner);

        textViewRaceTime = (MwTextView) view.findViewById(R.id.raceGrade_gradeTime);

        radioGroupStatus = (RadioGroup) view.findViewById(R.id.radiogroup_sportStatus);

        layoutShoes = (RelativeLayout) view.findViewById(R.id.sport_shoes_layout);
        layoutBikes = (RelativeLayout) view.findViewById(R.id.sport_bike_layout);
        spinnerShoes = (Spinner) view.findViewById(R.id.sport_shoes_spinner);
        spinnerBikes = (Spinner) view.findViewById(R.id.sport_bike_spinner);

        layoutLocation = (RelativeLayout) view.findViewById(R.id.sport_place_layout);
        editTextLocation = (EditText) view.findViewById(R.id.sport_place_edit);

        spinnerPrivacy = (Spinner) view.findViewById(R.id.sport_privacy_spinner);

        editTextDescription = (EditText) view.findViewById(R.id.sport_desc_edit);

        layoutWeather = (RelativeLayout) view.findViewById(R.id.sport_weather_layout);

        layoutPhotos = (LinearLayout) view.findViewById(R.id.photos_layout);
        layoutAddPhoto = (LinearLayout) view.findViewById(R.id.recordEditFrag_addPhotoLayout);

        layoutGradeDistance = (RelativeLayout) view.findViewById(R.id.raceGrade_gradeDistanceLayout);
        editTextDistance = (EditText) view.findViewById(R.id.raceGrade_gradeDistance);

        layoutGradeTime = (RelativeLayout) view.findViewById(R.id.raceGrade_gradeTimeLayout);

        photoFunctionsView = (PhotoFunctionsView) view.findViewById(R.id.recordEditFrag_photoFunction);
    }

    private void initViews()
    {
        // Used later to insert the finished training and to delete it on discard.
        providerUtils = MyTracksProviderUtils.Factory.get(mContext);

        textViewDelete.setText(mContext.getText(R.string.cancel));
        textViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discardDialog();
            }
        });

        textViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareUploadRecord();
            }
        });

        // Must precede the listeners below, which all write into trainingRecord.
        initTraining();

        layoutWeather.setVisibility(View.GONE);

        // initRaceItems re-enables the items spinner at its end, so only the race name spinner
        // stays disabled.
        spinnerRaceName.setEnabled(false);
        spinnerRaceItems.setEnabled(false);

        // Only the race record type is offered: the training option is hidden and race is
        // preselected.
        buttonTraining.setVisibility(View.GONE);

        buttonRace.setChecked(true);

        textViewDate.setText(mRace.getDate());

        textViewTime.setText(" ");

        layoutCountry.setVisibility(View.GONE);

        initShoesAndBikes();

        initRaceName();

        initRaceItems();

        initRaceTime();

        initLocation();

        initPrivacy();

        // Toggles the photo functions panel. Starting unselected, a click passes false, which
        // selects the button and shows the panel; the next click passes true, which deselects it
        // and hides the panel.
        layoutAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshPhotoFunctions(layoutAddPhoto.isSelected());
            }
        });

        photoFunctionsView.setVisibility(View.GONE);
        photoFunctionsView.hideRotateFunction();
        photoFunctionsView.setupViewClickListener(new PhotoFunctionsView.ViewClickListener() {
            @Override
            public void choosePhoto() {
                // Closes the panel before leaving; the picked image comes back through
                // onActivityResult with this request code.
                refreshPhotoFunctions(true);

                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, Consts.REQ_CODE_PICK_RECORD_PHOTO);
            }

            @Override
            public void takePicture() {
                refreshPhotoFunctions(true);
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE, true, true, TAG);
            }

            @Override
            public void rotateImage() {

            }
        });
    }

    /**
     * The value true closes the panel and false opens it; the add-photo button is marked selected
     * exactly while the panel is visible.
     */
    private void refreshPhotoFunctions(boolean value)
    {
        layoutAddPhoto.setSelected(!value);

        if( !value )
            photoFunctionsView.setVisibility(View.VISIBLE);
        else
            photoFunctionsView.setVisibility(View.GONE);
    }

    /**
     * One message serves both validation failures, zero distance and zero official time.
     */
    private void displayRecordError()
    {
        FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentMessage errorDlg = new DialogFragmentMessage();
        errorDlg.setDisplayContent(mContext.getString(R.string.distance_time_can_not_be_zero));
        errorDlg.show(ft, TAG);
    }

    /**
     * Checks are run only for items whose id is present and not "0". Items whose first interval
     * has unit type 0 need a positive distance parsed from the field; other items need a positive
     * official time from the time picker. A failed check shows the error dialog and returns before
     * anything is stored.
     */
    private void prepareUploadRecord()
    {
        int raceItemPos = spinnerRaceItems.getSelectedItemPosition();
        List<RaceItem> items = mRace.getRaceItems();

        // The spinner was filled from getRaceItems in the same order, so the selected position
        // indexes this list directly.
        RaceItem selectedItem = items.get(raceItemPos);
        String itemId = selectedItem.getId();

        if( selectedItem != null && itemId != null && !itemId.equals("0")) {
            if (isItemUnitHr(selectedItem)) {
                checkDistance();

                if( trainingRecord._distance_km <= 0 ) {
                    displayRecordError();
                    return;
                }

            } else {
                if( trainingRecord.raceOfficialTime <= 0 )
                {
                    displayRecordError();
                    return;
                }
            }
        }

        training = new Training(0);

        training.setWorkoutType(trainingRecord._workout_type);

        // The offset is treated as minutes: with a value of 480, 480 * 60 * 1000 = 28,800,000 ms,
        // which adds 8 hours to the race date.
        int timeDiff = Consts.getCurrentTimeDiff();
        training.setTimeDiff(timeDiff);
        long dateTime = Consts.getDateToLong(mRace.getDate()) + timeDiff * 60 * 1000;
        training.setDateTime(dateTime);

        // Status is the checked button's index within the group plus one, so the first button
        // gives 1. With nothing checked the id is -1, the lookup returns null, indexOfChild gives
        // -1, and status becomes 0.
        int radioButtonId = radioGroupStatus.getCheckedRadioButtonId();
        View radioButton = radioGroupStatus.findViewById(radioButtonId);
        int status = radioGroupStatus.indexOfChild(radioButton);
        training.setStatus(status + 1);

        // The place always comes from the race itself, not from the read-only location field.
        training.setPlace(mRace.getRace_start_location());

        // Position 0 is the "not chosen" placeholder, stored as "-1"; any other position is looked
        // up in the matching list.
        int shoesId = spinnerShoes.getSelectedItemPosition();
        int bikeId = spinnerBikes.getSelectedItemPosition();
        training.setShoesId("-1");
        if( shoesId != 0 )
            training.setShoesId(shoesArrayList.get(shoesId).getId());

        training.setBikeId("-1");
        if( bikeId != 0 )
            training.setBikeId(String.valueOf(bikeArrayList.get(bikeId).getId()));

        // Converts the spinner position to a stored privacy type; initPrivacy maps the other way
        // with getPrivacyIndex.
        int viewLevel = spinnerPrivacy.getSelectedItemPosition();
        int privacy = TrainingRecord.getPrivacyType(viewLevel);
        training.setViewLevel(privacy);

        training.setDescription(editTextDescription.getText().toString());

        // Each photo's caption and rotation live in its PhotoItemView, so they are copied back
        // into the item through _view_obj before the list is attached.
        if( trainingRecord._photos != null && trainingRecord._photos.size() > 0) {
            if( trainingRecord._photos != null && trainingRecord._photos.size() > 0)
                for( int i = 0; i < trainingRecord._photos.size(); i++ )
                {
                    PhotoItem photoItem = trainingRecord._photos.get(i);
                    PhotoItemView view = (PhotoItemView) photoItem._view_obj;

                    if( view != null )
                    {
                        if (view.getDescription() != null)
                            photoItem.description = view.getDescription();

                        photoItem.rotateValue = view.getRotateValue();
                    }
                }

            training.setPhotoItems(trainingRecord._photos);
        }


        training.setRaceItemId(itemId);

        training.setDistance(trainingRecord._distance_km);

        training.setInterval(trainingRecord._time_interval);
        training.setRaceOfficialTime(trainingRecord.raceOfficialTime);

        // For unit-type-0 items the interval and official time are replaced by the first
        // interval's target, parsed as a long, and the workout type becomes 20. A non-numeric
        // target makes parseLong throw.
        if( isItemUnitHr(selectedItem) )
        {
            String targetTime = selectedItem.getInterval(0).get_workout_target();
            training.setInterval( Long.parseLong(targetTime));
            training.setRaceOfficialTime( Long.parseLong(targetTime));
            training.setWorkoutType(20);
        }

        // The insert must come before reading the last id; that id is what lets discardDialog
        // delete the row later.
        providerUtils.insertTraining(training);
        training.setId(providerUtils.getLastTrainingId());

        // A non-zero value is read as meaning the race has already been rated.
        long race_tracked_timestamp = mRace.getHasRating();
        long now = System.currentTimeMillis();

        // Upload directly when the race is over a year old or already rated; otherwise ask for a rating first.
        if( Consts.isOverYear(now, dateTime) || race_tracked_timestamp != 0 )
        {
            new TrUploaderTask(getActivity(), TAG).execute();
            ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, null);
        }
        else
            prepareRatingRace();
    }

    /**
     * Unit 1 takes the number as kilometres; any other unit treats it as miles and multiplies by
     * MI_TO_KM, so "10" becomes 10 * MI_TO_KM. An empty or non-numeric field parses to 0.0, which
     * then fails the positive-distance check.
     */
    private void checkDistance()
    {
        try
        {
            trainingRecord._distance_km = userProfile.unit == 1 ? Double.parseDouble(editTextDistance.getText().toString()) : Double.parseDouble(editTextDistance.getText().toString()) * Consts.MI_TO_KM;

        } catch(NumberFormatException e)
        {
            trainingRecord._distance_km = 0.0;
        }
    }

    /**
     * Uses the same test as switchGradeUnit, so items for which this is true show the distance
     * field rather than the time field.
     */
    private boolean isItemUnitHr(RaceItem item)
    {
        return ( item.getInterval(0).getUnitType() == 0 );
    }

    /**
     * Passes the race name and id to the rating screen under the keys "race_name" and "race_id".
     */
    private void prepareRatingRace()
    {
        Bundle bundle = new Bundle();
        bundle.putString("race_name", mRace.getName());
        bundle.putString("race_id", mRace.getId());
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.RATING, false, true, bundle);
    }

    private void initTraining()
    {
        trainingRecord = new TrainingRecord();

        // Starts the record at the user's saved privacy level.
        int privacy = mwPref.getUserPrivacy();
        trainingRecord._view_level = privacy;
    }

    private void initPrivacy()
    {
        String[] values = mContext.getResources().getStringArray(R.array.privacy_settings);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, values);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_text_left);

        spinnerPrivacy.setAdapter(adapter);

        // Preselects the saved privacy level, converted to a spinner position.
        int pos = TrainingRecord.getPrivacyIndex(mwPref.getUserPrivacy());
        spinnerPrivacy.setSelection(pos);
    }

    /**
     * The row shows only for a non-empty start location, and is made unfocusable so the text
     * cannot be edited.
     */
    private void initLocation()
    {
        layoutLocation.setVisibility(View.GONE);

        String location = mRace.getRace_start_location();

        if( location != null && !location.equals(""))
        {
            layoutLocation.setVisibility(View.VISIBLE);
            editTextLocation.setText(location);
            editTextLocation.setFocusable(false);
        }
    }

    private void initShoesAndBikes()
    {
        // Both equipment lists come from preference strings; a null string gives a list holding
        // only the placeholder and "add" entries.
        String shoes_str = mwPref.getOwnerShoes();
        prepareShoes(shoes_str);

        String bike_str = mwPref.getPrefOwnerBikeStr();
        prepareBikes(bike_str);
    }

    /**
     * Each click opens a new picker dialog; any earlier dialog with the same tag is removed first
     * so two never stack.
     */
    private void initRaceTime()
    {
        textViewRaceTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final TimePickerView timePickerView = new TimePickerView(mContext, false);

                FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
                Fragment prevDlg = ((MWMainActivity)mContext).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
                if (prevDlg != null) {
                    ft.remove(prevDlg);
                }
                ft.addToBackStack(null);

                SimpleDlg dialog = new SimpleDlg(mContext);
                dialog.setTitle(R.string.time);
                dialog.setView(timePickerView.getView());
                dialog.setOnOkClick(new SimpleDlg.onOKClick() {
                    @Override
                    public void okClick(View v) {
                        // The picker is read from the clicked view's tag; if no tag is set,
                        // nothing is recorded.
                        TimePickerView view = (TimePickerView) v.getTag();
                        if (view != null) {

                            // Both the official time and the interval are stored in seconds: 1 h 2
                            // min 3 s gives 3600 + 120 + 3 = 3723, shown as "01:02:03".
                            trainingRecord.raceOfficialTime = view.getHour() * 3600 + view.getMin() * 60 + view.getSec();
                            trainingRecord._time_interval = view.getHour() * 3600 + view.getMin() * 60 + view.getSec();
                            String dateTime = String.format("%02d:%02d:%02d", view.getHour(), view.getMin(), view.getSec());

                            textViewRaceTime.setText(dateTime);
                        }
                    }
                });
                dialog.show(ft, "simple_dlg_tag");
            }
        });
    }


    private void initRaceItems()
    {
        List<RaceItem> items = mRace.getRaceItems();

        ArrayList<String> itemValues = new ArrayList<String>();

        // The first item initially decides whether shoes or bikes are shown and whether a grade
        // distance or a grade time is asked for. This matches the spinner's default selection of
        // 0; the selection listener updates both when another item is chosen.
        for( int i = 0; i < items.size(); i++ )
        {
            RaceItem item = items.get(i);

            if( i == 0 )
                switchShoesOrBike(item);

            if( i == 0 )
                switchGradeUnit(item);

            itemValues.add(item.getItemString());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, itemValues);
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);

        spinnerRaceItems.setAdapter(adapter);
        spinnerRaceItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions match getRaceItems because the labels were added in list order, so
                // changing the item updates equipment and grade fields together.
                RaceItem selected = mRace.getRaceItems().get(position);
                switchShoesOrBike(selected);
                switchGradeUnit(selected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerRaceItems.setEnabled(true);
    }

    /**
     * Unit type 0 asks for a grade distance; any other unit type asks for a grade time.
     */
    private void switchGradeUnit(RaceItem item)
    {
        if( item.getInterval(0).getUnitType() == 0 )
        {
            layoutGradeTime.setVisibility(View.GONE);
            layoutGradeDistance.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutGradeTime.setVisibility(View.VISIBLE);
            layoutGradeDistance.setVisibility(View.GONE);
        }
    }

    /**
     * Both rows are hidden first so exactly one ends up visible. The type string is parsed as an
     * integer, so a non-numeric type throws.
     */
    private void switchShoesOrBike(RaceItem item)
    {
        layoutShoes.setVisibility(View.GONE);
        layoutBikes.setVisibility(View.GONE);

        // Type 11 shows the bike row; every other type shows the shoes row.
        switch( ((int) Integer.valueOf(item.getType())))
        {
            case 11:
                layoutBikes.setVisibility(View.VISIBLE);
                break;
            default:
                layoutShoes.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initRaceName()
    {
        // A single entry holding the race name; the spinner is disabled in initViews, so it serves
        // only as a label.
        ArrayList<String> values = new ArrayList<String>();
        values.add(mRace.getName());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, values);
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerRaceName.setAdapter(adapter);
    }

    // Parse the shoes from preference.
    private void prepareShoes(String shoes_orig)
    {
        // With two owned shoes the finished list has four entries: not chosen, shoes 1, shoes 2,
        // add shoes.
        if( shoes_orig != null )
            shoesArrayList = Shoes.getShoes(shoes_orig);
        else
            shoesArrayList = new ArrayList<Shoes>();

        // The placeholder is inserted at index 0 and the "add" entry appended last; the spinner
        // listeners and prepareUploadRecord depend on both positions.
        shoesArrayList.add(0, createTempShoes(mContext.getString(R.string.item_shoes_not_choose)));
        shoesArrayList.add(createTempShoes(mContext.getString(R.string.user_shoes_add_shoes)));

        initShoesAdapter();
    }

    // Parse the bike from preference.
    private void prepareBikes(String bike_orig)
    {
        // Mirrors prepareShoes: placeholder at index 0 and the "add new bike" entry last.
        if( bike_orig != null )
            bikeArrayList = Bike.getInstances(bike_orig);
        else
            bikeArrayList = new ArrayList<Bike>();

        bikeArrayList.add(0, createTempBike(mContext.getString(R.string.item_bike_not_choose)));
        bikeArrayList.add(createTempBike(mContext.getString(R.string.item_add_new_bike)));

        initBikeAdapter();
    }

    private void initShoesAdapter()
    {
        adapterShoes = new AdapterShoes(mContext, R.layout.sport_spinner_text, shoesArrayList);
        adapterShoes.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerShoes.setAdapter(adapterShoes);
        // Position 0 is selected before the listener is attached, which leaves the placeholder
        // showing.
        spinnerShoes.setSelection(0);

        spinnerShoes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View convertView, int position, long id) {

                // Only the trailing "add shoes" entry reacts, opening the new-item dialog with
                // type 1.
                if (position == parent.getCount() - 1) {
                    prepareNewItem(1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initBikeAdapter()
    {
        adapterBike = new AdapterBike(mContext, R.layout.sport_spinner_text, bikeArrayList);
        adapterBike.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);

        spinnerBikes.setAdapter(adapterBike);
        spinnerBikes.setSelection(0);

        spinnerBikes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {

                // Only the trailing "add new bike" entry reacts, opening the new-item dialog with
                // type 2.
                if (pos == parent.getCount() -1 ){
                    prepareNewItem(2);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Builds a display-only entry whose brand name carries the label text, so the adapter can show
     * it like a real pair of shoes.
     */
    private Shoes createTempShoes(String name)
    {
        Shoes _shoes = new Shoes();

        _shoes.setDefault(false);
        _shoes.getModel().setBrandName(name);
        _shoes.getModel().setName("");
        _shoes.setInitDist("0");
        _shoes.setIsDuty("1");
        _shoes.setDescription("");

        return _shoes;
    }

    /**
     * Display-only bike entry whose name carries the label text.
     */
    private Bike createTempBike(String msg)
    {
        Bike bike = new Bike();

        bike.setDefaultTag(0);
        bike.setDutyTag(1);
        bike.setName( msg );

        return bike;
    }

    /**
     * Type 1 means shoes and type 2 means bike; the callback sends any unit type other than 2 to
     * the shoes path.
     */
    private void prepareNewItem(int type)
    {
        FragmentTransaction fragTransaction = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        dialogFragmentNewItem = new DialogFragmentNewItem();
        dialogFragmentNewItem.setupItemType(type);
        dialogFragmentNewItem.setNewItemCallback(new DialogFragmentNewItem.NewItemCallback() {
            @Override
            public void prepareNewItem(int unitType, String brandName, String modelName, String dityValue) {
                if (unitType != 2) {
                    prepareNewShoes(brandName, modelName, dityValue);
                } else {
                    prepareNewBike(brandName, modelName, dityValue);
                }
            }

            @Override
            public void onCancel(int unitType) {
                // Cancelling returns the spinner to the placeholder, so the "add" entry does not
                // stay selected.
                if (unitType != 2) {
                    spinnerShoes.setSelection(0);
                } else {
                    spinnerBikes.setSelection(0);
                }
            }
        });
        dialogFragmentNewItem.show( fragTransaction, "DialogFragmentNewItem" );
    }

    private void prepareNewShoes(String brandName, String modelName, String dutyValue)
    {
        Shoes shoes = new Shoes();
        shoes.setDefault(false);
        shoes.getModel().setBrandName(brandName);
        shoes.getModel().setName(modelName);
        shoes.setInitDist("0");
        // The owner date is taken from android.text.format.Time fields, where month runs from 0 to
        // 11.
        Time t = new Time();
        t.setToNow();
        shoes.setOwnerDate(t.year, t.month, t.monthDay);
        shoes.setIsDuty(dutyValue);
        shoes.setDescription("");
        uploadShoes(shoes);
    }

    /**
     * The dialog is dismissed only on success; a failure shows a toast and leaves the dialog open.
     */
    private void uploadShoes(Shoes shoes)
    {
        UpdateShoesTask taskSW = new UpdateShoesTask(mContext, shoes);
        taskSW.setTaskCallback(new UpdateShoesTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, Shoes shoes) {
                if (success) {
                    addShoes(shoes);
                    dialogFragmentNewItem.dismiss();
                } else {
                    Toast.makeText(mContext, "New Shoes failed!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        taskSW.execute();
    }

    private void prepareNewBike(String brandName, String modelName, String dutyValue)
    {
        Bike bike = new Bike();
        // The bike name joins brand and model with a space. The duty value must be numeric for
        // parseLong, and the buy date is stored in seconds.
        bike.setName(String.format("%s %s", brandName, modelName));
        bike.setDutyTag(Long.parseLong(dutyValue));
        bike.setDefaultTag(0);
        bike.setBuyDate(System.currentTimeMillis()/1000);

        uploadBike(bike);
    }

    private void uploadBike(Bike bike)
    {
        // Same flow as uploadShoes: add and dismiss on success, toast on failure.
        UpdateBikeTask taskBike = new UpdateBikeTask(mContext, bike);
        taskBike.setTaskCallback(new UpdateBikeTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, Bike bike) {
                if( success ) {
                    addBike(bike);
                    dialogFragmentNewItem.dismiss();
                } else {
                    Toast.makeText(mContext, "New Bike failed!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        taskBike.execute();
    }

    private void addShoes( Shoes shoes )
    {
        // Duty shoes go to position 1, right after the placeholder. Other shoes go just before the
        // trailing "add" entry: with [not chosen, A, B, add] they land at 3, giving [not chosen,
        // A, B, new, add]. Selecting that position does not reopen the dialog because it is not
        // the last one.
        int position = shoes.isDuty() ? 1 : shoesArrayList.size() - 1;

        adapterShoes.insert(shoes, position);
        adapterShoes.notifyDataSetChanged();

        spinnerShoes.setSelection(position);
    }

    private void addBike( Bike bike )
    {
        // Bikes with a non-zero duty tag go to position 1; others are inserted just before the
        // trailing "add" entry.
        int position = bike.getDutyTag() != 0 ? 1 : bikeArrayList.size() - 1;

        adapterBike.insert(bike, position);
        adapterBike.notifyDataSetChanged();

        spinnerBikes.setSelection(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Only a successful result for the record-photo request is handled; everything else is
        // ignored.
        if( requestCode == Consts.REQ_CODE_PICK_RECORD_PHOTO && resultCode == Activity.RESULT_OK )
        {
            if( imageReturnedIntent != null && imageReturnedIntent.getData() != null )
            {
                Uri selectedImageUri = imageReturnedIntent.getData();

                if (selectedImageUri != null) {
                    String selectedImagePath = null;
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Asks the content resolver for the file path in the MediaStore DATA column.
                    // An empty cursor leaves the path null and skips the photo; a null cursor
                    // falls back to the URI's own path.
                    Cursor cursor = getActivity().getContentResolver().query(
                            selectedImageUri, filePathColumn, null, null, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            selectedImagePath = cursor.getString(0);
                        }
                        cursor.close();

                    } else {
                        selectedImagePath = selectedImageUri.getPath();
                    }

                    if( selectedImagePath != null )
                        addPhoto(selectedImagePath);
                }
            }
        }
    }

    private void addPhoto(String urlThumbnail)
    {
        // Paths that do not name an existing regular file are silently ignored.
        File f = new File(urlThumbnail);
        if( f.isFile() )
        {
            PhotoItem photoItem = new PhotoItem();
            photoItem.urlThumbnail = urlThumbnail;

            addPhoto(layoutPhotos, photoItem);
        }
    }

    public void addPhoto(final LinearLayout layout, final PhotoItem photo_item)
    {
        // Each photo gets its own inflated row, and removal goes through a confirmation dialog.
        LinearLayout layoutPhoto = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_photo_item, null);

        new PhotoItemView(
            layoutPhoto,
            photo_item,
            new PhotoItemView.Event() {
                @Override
                public void photoRemove(PhotoItem item) {
                    confirmRemove(item);
                }
            });

        // The container is made visible on the first photo; removePhoto hides it again once it is
        // empty.
        layout.addView(layoutPhoto);
        layout.setVisibility(View.VISIBLE);

        if( trainingRecord != null )
            trainingRecord.addPhoto(photo_item);
    }

    private void removePhoto(LinearLayout layout, PhotoItem photo_item)
    {
        if( layout == null || layout.getChildCount() <= 0 )
            return;

        // The row is reached through the PhotoItemView stored in _view_obj, so the item must have
        // been added through addPhoto.
        layout.removeView(((PhotoItemView) photo_item._view_obj).getBaseView());
        layout.postInvalidate();

        if( trainingRecord != null )
            trainingRecord.removePhoto(photo_item);

        if( layout.getChildCount() <= 0 )
            layout.setVisibility(View.GONE);
    }

    /**
     * After confirmation, any training row already inserted is deleted before the fragment is
     * popped off the back stack.
     */
    public void discardDialog(){

        FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentMessage discardDlg = new DialogFragmentMessage();
        discardDlg.setDisplayContent(mContext.getString(R.string.confirm_to_discard));
        discardDlg.setMessageReadListener(new DialogFragmentMessage.MessageReadListener() {
            @Override
            public void messageReadDone() {
                if( training != null )
                    providerUtils.deleteTraining(training.getId());

                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        discardDlg.show(ft, TAG);
    }

    private void confirmRemove(final PhotoItem photo_item)
    {
        String content = mContext.getString( R.string.confirm_to_remove_photo );

        FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment scdf = new SimpleConfirmDialogFragment();
        scdf.setDisplayContent(content, null, null);
        scdf.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean confirm) {
                // Removes the photo only when the user confirms.
                if( confirm )
                    if( photo_item != null )
                    {
                        removePhoto(layoutPhotos, photo_item);
                    }
            }
        });
        scdf.show(ft, TAG);
    }

    /**
     * Public entry that takes a file; it uses the same regular-file check as a picked image.
     */
    public void addToPhoto(File file)
    {
        addPhoto(file.getAbsolutePath());
    }

}
