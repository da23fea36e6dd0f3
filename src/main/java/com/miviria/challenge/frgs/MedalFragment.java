/*
 * Lists the medals of one user, fetched by GetMedalsTask into a MedalAdapter; tapping a medal
 * opens the RECORD fragment for its record id. The user comes from a HomeFragment.Personal given
 * to newInstance and is saved both in fields and in the arguments. When the system recreates the
 * fragment, the fields are restored from the arguments. If no uid comes from either source,
 * preCheck falls back to the logged-in user's profile.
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

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Medal;
import com.miviria.challenge.datas.MedalAdapter;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetMedalsTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class MedalFragment extends MWFragment {
    private static final String TAG = MedalFragment.class.getSimpleName();
    /**
     * These keys copy the fields into the arguments so that a recreated instance can restore uid,
     * name and the personal flag.
     */
    private static final String ARG_UID = "medal_uid";
    private static final String ARG_NAME = "medal_name";
    private static final String ARG_IS_PERSONAL = "medal_is_personal";
    private MedalAdapter medalAdapter;
    private Context mContext;
    private ListView listView;
    private String userName;
    private UserProfile userProfile;
    MwPref mwPref;
    /**
     * -1 means no user has been chosen yet; onCreateView and preCheck both test for it.
     */
    private long uid = -1;
    private boolean isPersonal = true;

    public MedalFragment() {

    }

    /**
     * A null personal leaves uid at -1, so the logged-in profile is used; userProfile is kept only
     * in the field, not in the arguments.
     */
    public static MedalFragment newInstance(HomeFragment.Personal personal){
        MedalFragment frag = new MedalFragment();

        if(personal!=null) {
            frag.userProfile = personal._user_profile;
            frag.userName = personal._personal_name;
            frag.uid = personal._personal_id;
            frag.isPersonal = personal._is_personal;
            Bundle args = new Bundle();
            args.putLong(ARG_UID, personal._personal_id);
            args.putString(ARG_NAME, personal._personal_name);
            args.putBoolean(ARG_IS_PERSONAL, personal._is_personal);
            frag.setArguments(args);
        }
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both are set before onCreateView runs, and preCheck depends on mwPref.
        mContext = activity;
        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public int msgId() {
        return 598025;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Arguments are read only while the field is still -1, as in an instance the system
        // recreated; a live instance keeps its fields.
        if (args != null && uid == -1) {
            uid = args.getLong(ARG_UID, -1);
            userName = args.getString(ARG_NAME);
            isPersonal = args.getBoolean(ARG_IS_PERSONAL, true);
        }
        // Runs after the argument restore, so the profile fallback applies only when neither
        // source supplied a uid.
        preCheck();

        return inflater.inflate(R.layout.frag_medal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

        initViews();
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

    private void findViews(View view) {
        listView = (ListView) view.findViewById(R.id.fragMedal_list);
    }

    /**
     * The adapter is attached before the task starts, so the callback always has a list to fill.
     */
    private void initViews() {
        medalAdapter = new MedalAdapter(mContext);
        listView.setAdapter(medalAdapter);
        // The rid string is parsed with Integer.valueOf, which throws NumberFormatException for a
        // non-numeric id.
        medalAdapter.setAdapterListener(new MedalAdapter.AdapterListener() {
            @Override
            public void onClick(String rid) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RECORD, false, true, Integer.valueOf(rid));
            }
        });

        // The uid is sent as a string; when the profile fallback was used, it is the logged-in
        // user's own id.
        GetMedalsTask getMedalsTask = new GetMedalsTask(mContext, String.valueOf(uid));
        getMedalsTask.setTaskCallback(new GetMedalsTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<Medal> medalArrayList) {
                refreshList(medalArrayList);
            }
        });
        getMedalsTask.execute();
    }

    private void refreshList(ArrayList<Medal> medalArrayList) {
        medalAdapter.add(medalArrayList, true);
    }

    /**
     * Long.parseLong throws NumberFormatException for a non-numeric profile uid; the fallback also
     * sets isPersonal to false.
     */
    private void preCheck() {
        if (uid == -1) {
            UserProfile profile = mwPref.getUserProfile();
            uid = Long.parseLong(profile.uid);
            userName = profile.name;
            isPersonal = false;
            userProfile = profile;
        }
    }
}
