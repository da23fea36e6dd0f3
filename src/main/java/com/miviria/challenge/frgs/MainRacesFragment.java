/*
 * Shows a vertical list of races. onViewCreated finds the RecyclerView, attaches an AdapterRaceCT
 * that starts empty, and runs GetMainRacesTask. The task's callback adds the fetched races to the
 * adapter only when it reports success. The context comes from onAttach, which runs before
 * onViewCreated, and the fragment registers with MWMainActivity only while resumed.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterRaceCT;
import com.miviria.challenge.datas.RaceCT;
import com.miviria.challenge.frgs.utils.GetMainRacesTask;
import com.miviria.challenge.frgs.utils.MWFragment;

import java.util.ArrayList;

public class MainRacesFragment extends MWFragment {

    private static final String TAG = "MainRacesFragment";

    private Context mContext;

    private AdapterRaceCT adapterRaceCT;

    private RecyclerView recyclerView;

    public static MainRacesFragment newInstance() {
        MainRacesFragment fragment = new MainRacesFragment();
        return fragment;
    }

    @Override
    public int msgId() {
        return 598096;
    }

    /**
     * Empty, so messages tagged with this fragment's id have no effect.
     */
    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onResume() {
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
        super.onAttach(activity);
        // The attached activity serves as the context for the adapter, the layout manager and the
        // race task.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_main_races, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        recyclerView    = view.findViewById(R.id.fragMainRaces_list);
    }

    private void initViews() {
        // The adapter starts with an empty list, so the screen stays blank until the task's
        // callback delivers races.
        adapterRaceCT = new AdapterRaceCT(mContext, new ArrayList<>());

        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // resizing itself when items arrive.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapterRaceCT);

        prepareGetRaces();
    }

    private void prepareGetRaces() {
        GetMainRacesTask task = new GetMainRacesTask(mContext);
        // A failed fetch leaves the list unchanged and shows the user nothing.
        task.setTaskCallback((success, races) -> {
            if (success)
                refreshRaces(races);
        });
        task.execute();
    }

    private void refreshRaces(ArrayList<RaceCT> races) {
        // Guards against the callback arriving before initViews has built the adapter; the true
        // argument is passed through to AdapterRaceCT.add unchanged.
        if (adapterRaceCT != null)
            adapterRaceCT.add(races, true);
    }

}
