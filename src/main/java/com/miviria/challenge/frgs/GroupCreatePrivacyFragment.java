/*
 * Second step of group creation: the user picks public or closed, and the Group from the first
 * step is submitted through UrUpdateClubTask. newInstance stores the Group directly in a field. A
 * click on create shows the progress bar, and prepareCreateGroup fills the id, property and
 * permission before running the task. The task delegate hides the bar, shows a toast, and on
 * success replaces this fragment with the group list, passing the same Group.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TaskResult;
import com.miviria.challenge.frgs.utils.UrUpdateClubTask;

public class GroupCreatePrivacyFragment extends MWFragment {
    private static final String TAG = "GroupCreatePrivacyFragment";
    /**
     * DEFAULT_CLUB_PROPERTY is written into both the club id and the club property fields before
     * submission.
     */
    private static final String DEFAULT_CLUB_PROPERTY = "0";
    private static final String NEW_CLUB = "0";
    private static final Boolean DEBUG = true;

    public final static String GROUP_CREATE_CLUB_NAME = "GROUP_CREATE_CLUB_NAME";

    private Context mContext;

    //view
    private View currentView;
    private LinearLayout linearLayoutBack;
    private LinearLayout linearLayoutCreate;
    private RadioGroup radioGroupPrivacy;
    private RadioButton radioButtonPublic;
    private RadioButton radioButtonPrivate;
    private ProgressBar progressBarCreate;

    private Group mGroup;

    /**
     * A null group leaves mGroup null, and prepareCreateGroup dereferences it, so callers must
     * pass a group.
     */
    public static Fragment newInstance(Group group) {
        Fragment fragment = new GroupCreatePrivacyFragment();
        if(group != null) {
            ((GroupCreatePrivacyFragment) fragment).mGroup = group;
        }
        return fragment;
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
    public int msgId() {
        return 0x90004;
    }

    @Override
    public void msgDispatch(@NonNull Message msg) {

    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_create_privacy, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        linearLayoutBack = view.findViewById(R.id.fragGroupCreatePrivacy_back);
        linearLayoutCreate = view.findViewById(R.id.fragGroupCreatePrivacy_complete);
        radioGroupPrivacy = view.findViewById(R.id.fragGroupCreatePrivacy_radioGroup);

        radioButtonPublic = view.findViewById(R.id.fragGroupCreatePrivacy_public);
        radioButtonPrivate = view.findViewById(R.id.fragGroupCreatePrivacy_closed);
        progressBarCreate = view.findViewById(R.id.fragGroupCreatePrivacy_createProgressBar);
    }

    private void initViews() {
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        linearLayoutCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is shown before the task starts, and the delegate hides it again
                // whatever the result.
                progressBarCreate.setVisibility(View.VISIBLE);
                prepareCreateGroup();
            }
        });

        radioButtonPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioGroup(radioButtonPublic);
            }
        });

        radioButtonPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioGroup(radioButtonPrivate);
            }
        });
    }

    /**
     * Both buttons are set explicitly so that exactly one stays checked; for example, a click on
     * public leaves public checked and private unchecked.
     */
    private void refreshRadioGroup(RadioButton selectedButton) {
        if(selectedButton == radioButtonPublic) {
            radioButtonPublic.setChecked(true);
            radioButtonPrivate.setChecked(false);
        } else {
            radioButtonPublic.setChecked(false);
            radioButtonPrivate.setChecked(true);
        }
    }

    private void prepareCreateGroup() {
        // The Group taken from the first step gets its id, property and permission set here, just
        // before the update task receives it.
        mGroup.setClub_id(DEFAULT_CLUB_PROPERTY);
        mGroup.setClub_property(DEFAULT_CLUB_PROPERTY);
        mGroup.setClub_permission(getGroupPrivacy());

        UrUpdateClubTask task = new UrUpdateClubTask(mContext, mGroup);
        task.setDelegate(new UrUpdateClubTask.TaskDelegate(){
            @Override
            public void onFinish(TaskResult result) {
                progressBarCreate.setVisibility(View.INVISIBLE);
                // Only OK_NO_DATA, NG and NG_NO_NETWORK count as failure; any other TaskResult
                // value, including any new one, takes the success path and navigates away.
                switch (result) {
                    case OK_NO_DATA:
                    case NG:
                    case NG_NO_NETWORK:
                        Toast.makeText(mContext, "Create failed.", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(mContext, "Create success.", Toast.LENGTH_LONG).show();
                        EnterGroupDetail();
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * Closed gives "0", and anything else, including neither button checked, gives "10". The value
     * is also written onto mGroup, so prepareCreateGroup stores the same permission twice.
     */
    private String getGroupPrivacy() {
        String privacy;
        if(radioButtonPrivate.isChecked()) {
            privacy = "0";
        } else {
            privacy = "10";
        }
        mGroup.setClub_permission(privacy);
        return privacy;
    }

    /**
     * Opens the group list, passing the newly submitted Group as the argument.
     */
    private void EnterGroupDetail() {
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GROUP_LIST, false, true, mGroup);
    }
}
