/*
 * Lists races for a chosen month and country, with a date button and a country spinner that both
 * lead to changeQuery. On view creation the fragment starts from the current month and the
 * profile's country. It loads the country list by waiting on UrLoadCountryTask, fills and
 * preselects the spinner, then builds an EventView over the list. changeQuery clears the races,
 * shows the progress bar, asks EventView for the new month and country, and relabels the date
 * button. While resumed, the fragment is registered with MWMainActivity.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.datas.mgrs.CountryMgr;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.UrLoadCountryTask;
import com.miviria.challenge.views.DatePickerView;
import com.miviria.challenge.views.EventView;
import com.miviria.challenge.views.dlgs.SimpleDlg;

import java.util.Calendar;
import java.util.concurrent.ExecutionException;

public class EventsFragment extends MWFragment {
    /**
     * Query year, 1-based month (1 to 12, unlike Calendar.MONTH) and country id of the races
     * shown.
     */
    int _year;
    int _month;
    int _country;

    /**
     * Handler passed to EventView; it ignores every event type.
     */
    EventView.Event _race_view_evt = new EventView.Event() {

        @Override
        public void doAction(EventView.EventType evt) {
            switch (evt) {
                default:
                    break;

            }
        }

    };

    CountryMgr _countryMgr;
    ListView _race_list;
    Spinner _spinner_country;
    TextView _spinner_text;
    ProgressBar _spinner;
    EventView _race_view;
    MenuItem _menu_date;
    /**
     * Source of the date button label and of the picker's starting date. changeQuery moves it to
     * day 1 of the queried month.
     */
    Calendar _cal;
    Button _selector_date;
    Button _date_btn = null;

    /**
     * 查詢變更
     *
     * @param year    年
     * @param month    月
     * @param country 國
     */
    void changeQuery(int year, int month, int country) {
        // The year and month are compared against _cal, adding 1 because Calendar.MONTH is
        // 0-based. A query with the same year, month and country does nothing.
        if (_cal.get(Calendar.YEAR) != year ||
                _cal.get(Calendar.MONTH) + 1 != month ||
                _country != country) {

            _year = year;
            _month = month;
            _country = country;

            // month - 1 turns the 1-based month back into Calendar's 0-based month; for example, 3
            // (March) becomes 2.
            _cal.set(_year, _month - 1, 1);

            _race_view.clearRaces();
            _spinner.setVisibility(View.VISIBLE);
            _race_view.changeSelect(_year, _month, _country);

            String str = getYM();

            _selector_date.setText(str);
        }
    }

    /**
     * 取得國家列表
     *
     * @throws Exception 可能出現的例外
     */
    void getCountryList() throws Exception {
        UrLoadCountryTask load = new UrLoadCountryTask(getActivity());
        // get() blocks until the task returns its result string, so the caller, onViewCreated
        // here, waits for the country data before filling the spinner.
        load.execute();

        try {
            String data = load.get();
            _countryMgr = new CountryMgr(data);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(),
                    R.layout.spinner_event,
                    _countryMgr.getCountryNameArray());
            adapter.setDropDownViewResource(
                    R.layout.sport_spinner_dropdown_text);
            _spinner_country.setAdapter(adapter);

            UserProfile profile =
                    ((MWMainActivity) getActivity()).getPref().getUserProfile();

            // _countryMgr was just assigned and cannot be null here. A missing profile only skips
            // the preselection.
            if (_countryMgr != null && profile != null)
                _spinner_country.setSelection(_countryMgr.id2pos(profile.country_id));

        } catch (InterruptedException e) {
            // The exception is logged and rethrown so onViewCreated can stop the rest of its
            // setup.
            e.printStackTrace();
            throw e;
        } catch (ExecutionException e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * 取得Y/M
     *
     * @return yyyy/mm
     */
    String getYM() {
        // The year is printed as-is and the month is padded to two digits; for example, month 3
        // gives "/03" after the year.
        return String.format("%d/%02d",
                _cal.get(Calendar.YEAR),
                _cal.get(Calendar.MONTH) + 1
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frag_event, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _spinner = (ProgressBar) view.findViewById(R.id.progressBar1);

        _cal = Calendar.getInstance();

        _race_list = (ListView) view.findViewById(R.id.race_list);
        _selector_date = (Button) view.findViewById(R.id.event_date_selector);
        _spinner_country = (Spinner) view.findViewById(R.id.event_spinner_country);

        _year = _cal.get(Calendar.YEAR);
        _month = _cal.get(Calendar.MONTH) + 1;
        // This dereferences the profile, so a user profile must exist when the view is created.
        _country = ((MWMainActivity) getActivity()).getPref().getUserProfile().country_id;

        // If the country list fails to load, the method returns here. EventView is then never
        // built, and the date button and spinner get no listeners.
        try {
            getCountryList();
        } catch (Exception e) {
            String TAG = "";
            Log.d(TAG, "getCountryList exception modify later");
            e.printStackTrace();
            return;
        }

        // EventView starts with the current year and month. The country is applied later through
        // changeQuery.
        _race_view = new EventView(
                ((MWMainActivity) getActivity()).getPref(),
                _race_list,
                _race_view_evt,
                _year,
                _month,
                _spinner,
                getActivity());
        _selector_date.setText(getYM());
        _selector_date.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerView ym = new DatePickerView(getActivity());

                ym.setDate(_cal.get(Calendar.YEAR), _cal.get(Calendar.MONTH) + 1, _cal.get(Calendar.DAY_OF_MONTH));

                // Only the year and month are used from the picker, so the day is hidden.
                ym.hideDate();


                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                // Any dialog already showing under the same tag is removed first so only one stays
                // open. The back-stack entry lets Back close it.
                Fragment _prev = getActivity().getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
                if (_prev != null) {
                    ft.remove(_prev);
                }
                ft.addToBackStack(null);

                SimpleDlg dlg = new SimpleDlg(getActivity());

                dlg.setTitle(R.string.date);
                dlg.setView(ym.getView());

                dlg.setOnOkClick(new SimpleDlg.onOKClick() {
                    @Override
                    public void okClick(View v) {
                        // The picked date is read from the DatePickerView stored as the clicked
                        // view's tag. If there is no tag, the query stays unchanged.
                        DatePickerView view = (DatePickerView) v.getTag();
                        if (view != null) {
                            Calendar cal = view.getCalendar();
                            // The current country is kept, and the month is converted to 1-based
                            // for changeQuery.
                            changeQuery(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, _country);
                        }
                    }
                });

                dlg.show(ft, "simple_dlg_tag");
            }
        });
        _spinner_country.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // The position is converted to a country id through CountryMgr. Only an id
                        // that differs from the current country starts a new query.
                        int id2 = _countryMgr.pos2Id(_spinner_country.getSelectedItemPosition());

                        if (_country != id2)
                            changeQuery(_year, _month, id2);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call, onCreateOptionsMenu is not called, and the action bar title below
        // would not be set.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ActionBar ac = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ac.setDisplayShowTitleEnabled(true);
        ac.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ac.setTitle(R.string.race_list);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        MWMainActivity pAct = (MWMainActivity) getActivity();
        // The fragment is registered with the activity before super.onResume and removed after
        // super.onPause, so it is registered only while resumed.
        pAct.addFrag(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MWMainActivity pAct = (MWMainActivity) getActivity();
        pAct.removeFrag(this);
    }

    @Override
    public int msgId() {
        // Id reported to the MWFragment base. msgDispatch below ignores every message.
        return 0x00010700;
    }

    @Override
    public void msgDispatch(Message result) {
    }

}
