package com.miviria.challenge.views;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.datas.mgrs.CityMgr;
import com.miviria.challenge.frgs.utils.RaLoadRacesTask;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Drives the race calendar list: the races of one month in one country, one EventItemView row
 * each. The first month is loaded for the user's own country; changeSelect loads another month or
 * country. The progress bar shows while a month is loading. A row's city comes from the country's
 * city list, which is fetched in the background and fills in when it arrives. Tapping a row opens
 * or closes its details and reports RACE_CLICKED.
 */
public class EventView {
    private static final String TAG = "EventView";

    public enum EventType {
        RACE_CLICKED
    }

    public interface Event {
        void doAction(EventType type);
    }

    MwPref _pref;
    ListView _race_list;
    Event _evt;
    ProgressBar _progress;
    FragmentActivity _activity;
    MWStringMgr _str_mgr;
    CityMgr _city_mgr;

    int _year;
    int _month;
    int _country;

    RaceAdapter _adapter;
    /** Position of the row showing its details, -1 for none. */
    int _clicked_pos = -1;
    CityLoadTask _city_task;
    RaLoadRacesTask _race_task;

    public EventView(MwPref pref, ListView lv, Event evt, int year, int month, ProgressBar progress,
                     FragmentActivity activity) {
        _pref = pref;
        _race_list = lv;
        _evt = evt;
        _year = year;
        _month = month;
        _progress = progress;
        _activity = activity;
        _str_mgr = _pref.getStrMgr();
        _country = _pref.getUserProfile().country_id;
        _city_mgr = new CityMgr(_country, null);

        _adapter = new RaceAdapter();
        _race_list.setAdapter(_adapter);
        _race_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                _clicked_pos = (_clicked_pos == position) ? -1 : position;
                _adapter.notifyDataSetChanged();
                if (_evt != null) {
                    _evt.doAction(EventType.RACE_CLICKED);
                }
            }
        });

        loadCities();
        loadRaces();
    }

    /**
     * Loads the given month (1 to 12) of the given country. The rows already shown stay until the
     * answer replaces them; callers clear them first with clearRaces.
     */
    public void changeSelect(int year, int month, int country) {
        _year = year;
        _month = month;
        if (country != _country) {
            _country = country;
            _city_mgr = new CityMgr(_country, null);
            loadCities();
        }
        loadRaces();
    }

    public void clearRaces() {
        _clicked_pos = -1;
        _adapter.clear();
        _adapter.notifyDataSetChanged();
    }

    void loadRaces() {
        if (_progress != null) {
            _progress.setVisibility(View.VISIBLE);
        }
        if (_race_task != null) {
            _race_task.cancel(false);
        }
        _race_task = new RaLoadRacesTask(_country, _year, _month, _activity, _adapter);
        _race_task.execute();
    }

    void loadCities() {
        if (_city_task != null) {
            _city_task.cancel(false);
        }
        _city_task = new CityLoadTask(this, _pref, _country);
        _city_task.execute();
    }

    void onCitiesLoaded(int country, CityMgr mgr) {
        // An answer for a country no longer shown is dropped.
        if (country != _country || mgr == null) {
            return;
        }
        _city_mgr = mgr;
        _adapter.notifyDataSetChanged();
    }

    /**
     * The races of the month shown. add() is called by RaLoadRacesTask with its answer, which may
     * be null when the request failed.
     */
    public class RaceAdapter extends BaseAdapter {
        private final ArrayList<Race> _races = new ArrayList<>();

        public void add(ArrayList<Race> list) {
            if (list != null) {
                _races.addAll(list);
            }
            if (_progress != null) {
                _progress.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
        }

        public void clear() {
            _races.clear();
        }

        @Override
        public int getCount() {
            return _races.size();
        }

        @Override
        public Object getItem(int position) {
            if (position >= 0 && position < _races.size()) {
                return _races.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EventItemView item = new EventItemView(parent, convertView, _races.get(position),
                    position == _clicked_pos, _str_mgr, _city_mgr, position);
            return item.getView();
        }
    }

    /**
     * Fetches the country's city list and builds the CityMgr off the UI thread.
     */
    static class CityLoadTask extends AsyncTask<Void, Void, CityMgr> {
        private final EventView _owner;
        private final MwPref _pref;
        private final int _country_id;

        CityLoadTask(EventView owner, MwPref pref, int country_id) {
            _owner = owner;
            _pref = pref;
            _country_id = country_id;
        }

        @Override
        protected CityMgr doInBackground(Void... voids) {
            try {
                MwBase.RetVal ret = new MwUser(_pref).getCityList(String.valueOf(_country_id));
                if (ret.isOK()) {
                    return new CityMgr(_country_id, ret.ret_str);
                }
            } catch (Exception e) {
                Log.e(TAG, "city list", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(CityMgr mgr) {
            if (!isCancelled()) {
                _owner.onCitiesLoaded(_country_id, mgr);
            }
        }
    }
}
