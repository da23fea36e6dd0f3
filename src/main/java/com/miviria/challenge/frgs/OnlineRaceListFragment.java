/*
 * Shows a vertical list of online races fetched in the background. Once the view exists,
 * onViewCreated looks up the list and the spinner and then sets up the list. Setup first checks
 * connectivity and, when offline, shows a toast, hides the spinner and stops without attaching any
 * adapter. When online it attaches an empty adapter and starts GetActiveOnlineRaceTask, whose
 * callback fills the adapter on success and hides the spinner in both outcomes. While resumed, the
 * fragment is handed to the host activity's addFrag, and to removeFrag on pause.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterOnlineRace;
import com.miviria.challenge.datas.OnlineRace;
import com.miviria.challenge.frgs.utils.GetActiveOnlineRaceTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.internets.GdInternet;

import java.util.ArrayList;

public class OnlineRaceListFragment extends MWFragment {
    private static final String TAG = "OnlineRaceListFragment";

    private Context mContext;
    private RecyclerView recyclerList;
    private ProgressBar loadingProgress;
    private AdapterOnlineRace adapterOnlineRace;

    public static OnlineRaceListFragment newInstance() {
        return new OnlineRaceListFragment();
    }

    @Override
    public void onResume() {
        // The cast requires the host to be MWMainActivity. This call pairs with removeFrag in
        // onPause, so the fragment is registered only between resume and pause.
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
        // Keeps the attaching activity as the context. initViews, the toast and the task all read
        // it, so they depend on onAttach having run first.
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_online_race_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }


    private void findViews(View view) {
        recyclerList = view.findViewById(R.id.fragOnlineRace_list);
        loadingProgress = view.findViewById(R.id.fragOnlineRace_loading);
    }

    private void initViews() {
        if (!GdInternet.isConnect(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            // The spinner is hidden here because no fetch will start to hide it later.
            loadingProgress.setVisibility(View.GONE);
            return;
        }

        // The adapter starts with an empty list and receives rows only from the task callback
        // below.
        adapterOnlineRace = new AdapterOnlineRace(mContext, new ArrayList<>());

        recyclerList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerList.setLayoutManager(layoutManager);
        recyclerList.setAdapter(adapterOnlineRace);

        getActiveOnlineRace();
    }

    private void getActiveOnlineRace() {
        GetActiveOnlineRaceTask task = new GetActiveOnlineRaceTask(mContext);
        task.setTaskCallback(new GetActiveOnlineRaceTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, ArrayList<OnlineRace> races) {
                // Races reach the adapter only on success, so a failed fetch leaves the list
                // empty.
                if (isSuccess) {
                    adapterOnlineRace.add(races, true);
                }

                // This sits outside the success branch so the spinner also stops when the fetch
                // fails.
                loadingProgress.setVisibility(View.GONE);
            }
        });
        task.execute();
    }

    @Override
    public int msgId() {
        // Returns a fixed value through msgId. msgDispatch below ignores every message.
        return 598055;
    }

    @Override
    public void msgDispatch(Message msg) {
    }
}
