/*
 * Lists one club's challenges, fetched by GetChallengeListTask, in a ChallengeAdapter. clubId
 * comes only from the arguments, read in onCreate. onViewCreated wires the create button,
 * registers a local broadcast receiver and starts the first load. Each PREF_REFRESH_CLUBINFO
 * broadcast runs that same load again. The receiver is registered while the view exists and is
 * removed in onDestroyView, with isReceiverRegistered ensuring it is removed once. Results that
 * arrive after the fragment is detached or has lost its view are dropped.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.ChallengeAdapter;
import com.miviria.challenge.datas.ChallengeInfo;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetChallengeListTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * A club's challenges: upcoming, ongoing and finished ones as ChallengeAdapter shows them (a row
 * opens the challenge's detail). The create button opens CHALLENGE_CREATE for this club. The list
 * reloads when a challenge of the club changes (local broadcast PREF_REFRESH_CLUBINFO).
 */
public class GroupChallengeListFragment extends MWFragment {
    private static final String TAG = GroupChallengeListFragment.class.getSimpleName();
    /**
     * Bundle key written by newInstance and read in onCreate; the two must match.
     */
    private static final String ARG_CLUB_ID = "club_id";

    private Context mContext;
    private String clubId;

    private ListView listView;
    private ProgressBar progressBar;
    private TextView textViewEmpty;
    private Button buttonCreate;
    private ChallengeAdapter challengeAdapter;
    /**
     * Set when the receiver is registered and cleared when it is removed, so onDestroyView
     * unregisters only a receiver that is actually registered.
     */
    private boolean isReceiverRegistered = false;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the filter's action check, so only this action triggers a reload.
            if (MwPref.PREF_REFRESH_CLUBINFO.equals(intent.getAction())) {
                loadChallenges();
            }
        }
    };

    public GroupChallengeListFragment() { }

    public static GroupChallengeListFragment newInstance(String clubId) {
        GroupChallengeListFragment f = new GroupChallengeListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CLUB_ID, clubId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate, before any view exists, so the button, the load and the broadcast
            // reloads all see the same id.
            clubId = getArguments().getString(ARG_CLUB_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_challenge_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.fragGroupChallengeList_list);
        progressBar = (ProgressBar) view.findViewById(R.id.fragGroupChallengeList_loading);
        textViewEmpty = (TextView) view.findViewById(R.id.fragGroupChallengeList_empty);
        buttonCreate = (Button) view.findViewById(R.id.fragGroupChallengeList_create);

        challengeAdapter = new ChallengeAdapter(mContext);
        // The adapter starts with an empty list, passed with the same true flag that each load
        // result uses.
        challengeAdapter.add(new ArrayList<ChallengeInfo>(), true);
        listView.setAdapter(challengeAdapter);
        textViewEmpty.setVisibility(View.GONE);

        // The create screen receives clubId as is, even when it is null.
        buttonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.CHALLENGE_CREATE, false, true, clubId);
            }
        });

        // Registered on each view creation; onDestroyView removes it, so a rebuilt view does not
        // add a second receiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(refreshReceiver,
                new IntentFilter(MwPref.PREF_REFRESH_CLUBINFO));
        isReceiverRegistered = true;

        loadChallenges();
    }

    private void loadChallenges() {
        // With no club id nothing is requested, and the progress bar and empty text keep their
        // current state.
        if (clubId == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        GetChallengeListTask task = new GetChallengeListTask(mContext, clubId);
        task.setTaskCallback(new GetChallengeListTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<ChallengeInfo> challengeList) {
                if (!isAdded() || getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // A null list means the request failed: the rows already shown are kept. An empty
                // list is a success and shows the empty text.
                if (challengeList == null) {
                    Toast.makeText(mContext, R.string.frgs_load_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                challengeAdapter.add(challengeList, true);
                textViewEmpty.setVisibility(challengeAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        task.execute();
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

    @Override
    public void onDestroyView() {
        // The flag check keeps a second onDestroyView from unregistering a receiver that is
        // already gone.
        if (isReceiverRegistered) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(refreshReceiver);
            isReceiverRegistered = false;
        }
        super.onDestroyView();
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {
    }
}
