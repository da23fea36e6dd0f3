/*
 * Shows one race's records in a list. newInstance stores the race in the fragment arguments.
 * onCreateView reads it back, attaches a RecordPageAdapter to the list, and starts
 * LoadRaceRecordTask with the race id and that adapter. The task feeds loaded records into
 * addRecords, which hides the progress bar and appends them. Each row is built by RecordItemView
 * from the current user's profile in the preferences.
 */
package com.miviria.challenge.frgs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.frgs.utils.LoadRaceRecordTask;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.RecordItemView;

import java.util.ArrayList;

public class RaceRecordFragment extends Fragment {

    private static final String ARG_RACE = "race";

    private ProgressBar loadRecordBar;
    private MwPref pref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pref = ((MWMainActivity) getActivity()).getPref();

        View view = inflater.inflate(R.layout.frag_race_record, container, false);
        loadRecordBar = (ProgressBar) view.findViewById(R.id.raceRecordFrag_loadBar);
        ListView listView = (ListView) view.findViewById(R.id.raceRecordFrag_list);
        RecordPageAdapter adapter = new RecordPageAdapter();
        listView.setAdapter(adapter);

        // Arguments exist only when the fragment was made through newInstance, so that is the
        // required way to create it.
        Race race = getArguments().getParcelable(ARG_RACE);
        // The adapter is given to the task so that loaded records can reach addRecords.
        LoadRaceRecordTask loadRecord = new LoadRaceRecordTask(getActivity(), adapter, race.getId(), 0L);
        loadRecord.execute();

        return view;
    }

    public static Fragment newInstance(Race race) {
        Fragment fragment = new RaceRecordFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RACE, race);
        fragment.setArguments(args);
        return fragment;
    }

    public class RecordPageAdapter extends BaseAdapter {

        /**
         * Starts empty, so getCount is 0 until the first batch arrives.
         */
        private ArrayList<TrainingRecord> trainingRecords = new ArrayList<>();

        @Override
        public int getCount() {
            return trainingRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is built on each call and convertView is not reused; the profile uid
            // is parsed with Long.parseLong, which throws NumberFormatException for a non-numeric
            // uid.
            RecordItemView recordItemView = new RecordItemView(null, parent, null, trainingRecords.get(position), Long.parseLong(pref.getUserProfile().uid), pref.getUserProfile().name, pref.getUserProfile().img_url, pref.getUserProfile().unit, pref.getStrMgr(), false);
            return recordItemView.getView();
        }

        /**
         * Hides the progress bar on every call, even for an empty batch; batches are appended in
         * arrival order.
         */
        public void addRecords(ArrayList<TrainingRecord> trainingRecords){
            loadRecordBar.setVisibility(View.GONE);
            // When the list is null, the given list is taken over directly instead of copied.
            if(this.trainingRecords == null) {
                this.trainingRecords = trainingRecords;
            } else {
                this.trainingRecords.addAll(trainingRecords);
            }
        }
    }
}
