/*
 * Lists recorded tracks in a RecyclerView split into a race tab (type 0) and a hiking tab (type
 * 1). The starting tab comes from newInstance, is kept in the fragment arguments and is read back
 * in onCreate. Once the views are found, initViews checks connectivity, sets up the adapter and
 * the tab click listeners, and loads the starting tab. Each load goes through getRecordTrack,
 * which highlights the chosen tab and runs GetRecordTrackTask; its callback fills the adapter and
 * hides the loading layout.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterRecordTracks;
import com.miviria.challenge.datas.RecordTrack;
import com.miviria.challenge.frgs.utils.GetRecordTrackTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.internets.GdInternet;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class RecordTrackFragment extends MWFragment {

    private static final String TAG = "RecordTrackFragment";

    private TextView textViewHiking, textViewRace;

    private LinearLayout loading;

    private RecyclerView recyclerView;

    // sup
    private Context mContext;

    // adapter
    private AdapterRecordTracks adapterRecordTracks;

    MwPref _pref;

    // type
    private static final String ARG_TYPE = "type";

    private int sType;

    /**
     * The type goes both into the field and into the arguments, so onCreate can restore it when
     * the fragment is recreated from its arguments.
     */
    public static RecordTrackFragment newInstance(Integer type) {
        RecordTrackFragment recordTrackFragment = new RecordTrackFragment();
        recordTrackFragment.sType = type;
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        recordTrackFragment.setArguments(args);
        return recordTrackFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void msgDispatch(@NonNull Message msg) {
    }

    @Override
    public int msgId() {
        return 0;
    }

    /**
     * Both tabs are first reset to unselected black text, then only the given one is marked
     * selected in white, so exactly one tab looks active.
     */
    private void getRecordTrack(TextView textView, int type) {
        loading.setVisibility(View.VISIBLE);
        textViewHiking.setSelected(false);
        textViewRace.setSelected(false);
        textViewHiking.setTextColor(Color.BLACK);
        textViewRace.setTextColor(Color.BLACK);
        textView.setSelected(true);
        textView.setTextColor(Color.WHITE);
        GetRecordTrackTask getRecordTrackTask = new GetRecordTrackTask(mContext, type, 0);
        getRecordTrackTask.setTaskCallback(new GetRecordTrackTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<RecordTrack> recordTracks) {
                // On failure the list keeps its previous rows; the loading layout is hidden either
                // way.
                if (success) {
                    adapterRecordTracks.add(recordTracks, true);
                }
                loading.setVisibility(View.GONE);
            }
        });
        getRecordTrackTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is MWMainActivity.
        _pref = ((MWMainActivity) getActivity()).getPref();
        if (getArguments() != null) {
            // Falls back to the value newInstance put in the field if the argument key is missing.
            sType = getArguments().getInt(ARG_TYPE, sType);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_record_tracks, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        textViewHiking = view.findViewById(R.id.fragRecordTracks_hiking);
        textViewRace = view.findViewById(R.id.fragRecordTracks_race);
        recyclerView = view.findViewById(R.id.fragRecordTracks_list);
        loading = view.findViewById(R.id.fragRecordTracks_loading);
    }

    private void initViews() {
        // Without a network only a toast is shown: no adapter is created and the tabs get no
        // listeners, so the list stays empty and taps do nothing.
        if (!GdInternet.isConnect(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            adapterRecordTracks = new AdapterRecordTracks(mContext, new ArrayList<>());

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapterRecordTracks);

            textViewHiking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getRecordTrack(textViewHiking, 1);
                }
            });

            textViewRace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getRecordTrack(textViewRace, 0);
                }
            });
            // Any type other than 0 or 1 starts with nothing loaded and neither tab highlighted
            // until the user taps one.
            switch (sType) {
                case 0:
                    getRecordTrack(textViewRace, 0);
                    break;
                case 1:
                    getRecordTrack(textViewHiking, 1);
                    break;
                default:
                    break;
            }

        }
    }
}
