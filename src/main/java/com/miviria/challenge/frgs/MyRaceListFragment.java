/*
 * Shows a list of races for either the current user or another person, under a header whose title
 * depends on which one. The no-argument factory leaves _personal_id at -1 and userId null. The
 * Personal overload copies the person's id, name and flag into the new fragment and stores the
 * profile in a static field. initViews picks the header text and installs the header and adapter;
 * getMyRacesList then runs GetUserRacesTask with userId, fills the adapter in the callback and
 * hides the progress bar.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.RaceAdapter;
import com.miviria.challenge.datas.RaceItemNew;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.GetUserRacesTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.views.BasicHeaderView;

import java.util.ArrayList;

public class MyRaceListFragment extends MWFragment {

    private static final String TAG = MyRaceListFragment.class.getSimpleName();
    private static final Boolean DEBUG = true;

    private Context mContext;
    private ListView list;
    private ProgressBar loadBar;
    private BasicHeaderView head;
    private View currentView;
    private RaceAdapter adapter;
    /**
     * Passed unchanged to GetUserRacesTask: null when no person was given, otherwise the decimal
     * string of _personal_id.
     */
    private String userId = null;

    boolean _is_personal_psf = false;
    String _personal_name;
    /**
     * -1 marks the case with no person, and initViews relies on it to choose the header text.
     */
    long _personal_id = -1;
    /**
     * Static, so every instance shares it, and each newInstance call with a non-null person
     * overwrites it.
     */
    static UserProfile _user;

    public static MyRaceListFragment newInstance() {
        MyRaceListFragment fragment = new MyRaceListFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
        this.mContext = _activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_my_races_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.currentView = view;
        findViews(view);
        initViews();
    }

    @Override
    public int msgId() {
        return 598017;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private void findViews(View view) {
        list = (ListView) view.findViewById(R.id.fragMyRacesList_list);
        loadBar = (ProgressBar) view.findViewById(R.id.fragMyRacesList_loadBar);
    }

    private void initViews() {
        String t = "";
        // Example: a person with id 42 gives userId "42" and a header built from race_header_tab
        // formatted with that person's name. With no person the id stays -1 and the fixed
        // race_header_tab_my text is used.
        if( _personal_id == -1 ){
            userId = null;
            t = mContext.getString(R.string.race_header_tab_my);
        }
        else{
            t = String.format( mContext.getString(R.string.race_header_tab), _personal_name);
        }

        head = new BasicHeaderView(mContext, null, t);
        // The header is added before setAdapter, which older ListView versions require, and it
        // takes list position 0 ahead of the races.
        list.addHeaderView(head);
        adapter = new RaceAdapter(mContext);
        list.setAdapter(adapter);
        getMyRacesList();
    }

    private void getMyRacesList() {
        // Shown before the request and hidden only in the task callback.
        loadBar.setVisibility(View.VISIBLE);
        GetUserRacesTask userRacesTask = new GetUserRacesTask(mContext, userId);
        userRacesTask.setTaskCallback(new GetUserRacesTask.TaskCallback() {
            @Override
            public void refreshRaces(ArrayList<RaceItemNew> races) {
                adapter.add(races, true);
                loadBar.setVisibility(View.GONE);
            }
        });
        userRacesTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    public static MyRaceListFragment newInstance(HomeFragment.Personal person) {
        MyRaceListFragment fragment = new MyRaceListFragment();
        if( person != null ){
            // Stored as text for GetUserRacesTask, while the numeric copy below decides the header
            // text.
            fragment.userId = String.valueOf(person._personal_id);
            fragment._personal_name = person._personal_name;
            fragment._personal_id = person._personal_id;
            fragment._is_personal_psf = person._is_personal;

            //global
            _user = person._user_profile;
        }
        return fragment;
    }
}
