package com.miviria.challenge.datas;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.mgrs.CityMgr;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.EventItemView;

import java.util.ArrayList;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The race calendar list: one EventItemView row per race, grouped under a sticky header per month
 * of the race date. Tapping a row opens the race's detail page. The context must be an
 * MWMainActivity.
 * <p>
 * Rows show the race's city by name. The city names of a country are loaded once, the first time
 * a race of that country is shown; until then the city line stays hidden.
 */
public class EventRaceAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private static final String TAG = "EventRaceAdapter";

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<Race> mList = new ArrayList<Race>();
    private HashMap<Integer, CityMgr> cityMgrs = new HashMap<Integer, CityMgr>();

    public EventRaceAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Appends the races, after emptying the list when isClear is true. A null list adds nothing.
     */
    public void add(ArrayList<Race> races, boolean isClear) {
        if (isClear) mList.clear();
        if (races != null) mList.addAll(races);
        notifyDataSetChanged();
    }

    /**
     * Puts the races ahead of the rows already shown, in their own order.
     */
    public void insert(ArrayList<Race> races) {
        if (races != null) mList.addAll(0, races);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Race getItem(int position) {
        if (position >= 0 && position < mList.size())
            return mList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Race race = getItem(position);
        MWMainActivity activity = (MWMainActivity) mContext;
        EventItemView itemView = new EventItemView(parent, convertView, race, false,
                activity.getPref().getStrMgr(), getCityMgr(race), position);
        View view = itemView.getView();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_DETAIL_NEW, false, true, race);
            }
        });
        return view;
    }

    /**
     * The month of the race date as "yyyy/MM".
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = inflater.inflate(R.layout.item_event_race_header, parent, false);
        TextView text = (TextView) view.findViewById(R.id.itemEventRaceHeader_text);
        int month = monthOf(getItem(position));
        text.setText(month > 0 ? String.format("%04d/%02d", month / 100, month % 100) : "");
        return view;
    }

    /**
     * Rows of the same year and month share a header.
     */
    @Override
    public long getHeaderId(int position) {
        return monthOf(getItem(position));
    }

    /**
     * year * 100 + month of a "yyyy-MM-dd" date, or 0 when the date cannot be read.
     */
    private static int monthOf(Race race) {
        if (race == null || race.getDate() == null) return 0;
        String[] parts = race.getDate().split("-");
        if (parts.length < 2) return 0;
        try {
            return Integer.parseInt(parts[0].trim()) * 100 + Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The city names of the race's country (the user's own country when the race names none). A
     * country not seen before gets an empty list at once and its names are loaded in the
     * background.
     */
    private CityMgr getCityMgr(Race race) {
        int countryId = (race != null) ? race.countryId : 0;
        if (countryId <= 0) {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            UserProfile profile = (pref != null) ? pref.getUserProfile() : null;
            countryId = (profile != null) ? profile.country_id : 0;
        }
        CityMgr mgr = cityMgrs.get(countryId);
        if (mgr == null) {
            mgr = new CityMgr(countryId, null);
            cityMgrs.put(countryId, mgr);
            new LoadCityTask(countryId).execute();
        }
        return mgr;
    }

    private class LoadCityTask extends AsyncTask<Void, Void, String> {
        private final int countryId;

        LoadCityTask(int countryId) {
            this.countryId = countryId;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                MwPref pref = ((MWMainActivity) mContext).getPref();
                if (pref != null) {
                    MwBase.RetVal rv = new MwUser(pref).getCityList(String.valueOf(countryId));
                    if (rv.isOK())
                        return rv.ret_str;
                }
            } catch (Exception e) {
                Log.e(TAG, "city list of country " + countryId, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                cityMgrs.put(countryId, new CityMgr(countryId, result));
                notifyDataSetChanged();
            }
        }
    }
}
