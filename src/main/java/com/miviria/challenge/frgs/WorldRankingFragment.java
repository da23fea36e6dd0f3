/*
 * Shows a vertical list of ranking entries fetched as JSON objects. onViewCreated starts
 * GetRankingAllTypeTask before it creates the adapter, and the task's successful result goes to
 * refreshRanks, which hands the objects to AdapterWorldRankings. The fragment registers with
 * MWMainActivity between onResume and onPause.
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
import com.miviria.challenge.datas.AdapterWorldRankings;
import com.miviria.challenge.frgs.utils.GetRankingAllTypeTask;
import com.miviria.challenge.frgs.utils.MWFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class WorldRankingFragment extends MWFragment {
    // ==============================
    private static final String TAG = "WorldRankingFragment";

    // ==============================
    private Context mContext;

    // ==============================
    // views
    private RecyclerView rankingList;

    // ==============================
    private AdapterWorldRankings adapterWorldRankings;

    // ==============================
    public static WorldRankingFragment newInstance(){
        return  new WorldRankingFragment();
    }

    @Override
    public int msgId() {
        // Same id that WeightManageFragment returns; msgDispatch ignores any message.
        return 598048;
    }

    @Override
    public void msgDispatch(Message msg) {}
    
    @Override
    public void onResume() {
        // Paired with removeFrag in onPause, so registration lasts only while resumed.
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity act){
        super.onAttach(act);
        // Kept for building the task, the adapter and the layout manager.
        mContext = act;
    }

    @Override
    public void onCreate(Bundle b){
        super.onCreate(b);
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle b){
        return inf.inflate(R.layout.frag_world_ranking, vg, false);
    }

    @Override
    public void onViewCreated(View v, Bundle b){
        super.onViewCreated(v, b);
        // initViews launches the fetch before initAdapter sets the adapter, which is why
        // refreshRanks checks for null; a result arriving while the adapter is unset would be
        // dropped.
        findViews(v);
        initViews();

        // ==============================
        // Init Adapter
        initAdapter();
    }

    // ==============================
    /**
     * Find All Views
     * @param root
     */
    private void findViews(View root){
        rankingList = root.findViewById(R.id.fragWorldRanking_list);
    }

    /**
     * Init Adapter
     */
    private void initAdapter() {
        // Starts with an empty list; rows arrive only through refreshRanks.
        adapterWorldRankings = new AdapterWorldRankings(mContext, new ArrayList<>());
        // Fixed size tells the RecyclerView it need not remeasure itself when the adapter's
        // contents change.
        rankingList.setHasFixedSize(true);
        rankingList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        rankingList.setAdapter(adapterWorldRankings);
    }

    /**
     * Basic Init All Views
     */
    private void initViews(){
        GetRankingAllTypeTask getRankingAllTypeTask = new GetRankingAllTypeTask(mContext);
        getRankingAllTypeTask.setTaskCallback(new GetRankingAllTypeTask.TaskCallback() {
            @Override
            public void onFinish(boolean isOk, ArrayList<JSONObject> jsonObjects) {
                // A failed fetch is ignored, leaving the list as it was.
                if(isOk){
                    refreshRanks(jsonObjects);
                }
            }
        });
        getRankingAllTypeTask.execute();
    }

    /**
     * Refresh Ranking
     * @param jsonObjects
     */
    private void refreshRanks(ArrayList<JSONObject> jsonObjects) {
        if(adapterWorldRankings != null){
            adapterWorldRankings.add(jsonObjects, true);
        }
    }
}
