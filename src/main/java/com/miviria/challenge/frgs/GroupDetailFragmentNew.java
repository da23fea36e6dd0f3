/*
 * Shows one group as a RecordView list of club-specific records, with a GroupInfoView header built
 * from the Group. newInstance(String) stores an id, and the Group is then fetched with GetClubTask
 * before the views are built; newInstance(Group) uses the given Group directly. Only an id
 * survives a state save: it is written in onSaveInstanceState and restored in onCreate, so a
 * recreated fragment fetches the group again. Header actions go through functionHandle to other
 * fragments via the host activity.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.ChallengeInfo;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.datas.MyMessageChannel;
import com.miviria.challenge.frgs.utils.ClubGetInfoTaskNew;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetClubTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.GroupInfoView;
import com.miviria.challenge.views.RecordView;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailFragmentNew extends MWFragment {
    private static final String TAG = GroupDetailFragmentNew.class.getSimpleName();

    //base
    private Context mContext;
    private ListView list;
    private GroupInfoView groupInfoView = null;

    private Group mGroup;

    //club
    private long clubID = -1;
    /**
     * A non-empty targetId selects the fetch path in onViewCreated; when it is empty, mGroup must
     * already be set.
     */
    private String targetId = "";

    //record
    private RecordView recordView;

    //pref
    private MwPref mwPref;

    /**
     * A null or empty id leaves targetId as "", so this overload then needs mGroup set some other
     * way before the view is created.
     */
    public static GroupDetailFragmentNew newInstance(String targetId) {
        Fragment fragment = new GroupDetailFragmentNew();
        if(targetId != null && !targetId.isEmpty())
            ((GroupDetailFragmentNew)fragment).targetId = targetId;

        return (GroupDetailFragmentNew) fragment;
    }

    public static GroupDetailFragmentNew newInstance(Group group) {
        Log.e(TAG, "newInstance Group");
        GroupDetailFragmentNew fragment = new GroupDetailFragmentNew();
        if(group != null)
            fragment.mGroup = group;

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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved id is restored only when neither a Group nor an id was supplied. For example,
        // after recreation with a saved "42", targetId becomes "42" and onViewCreated calls
        // prepareGetClub("42").
        if(savedInstanceState != null && mGroup == null && targetId.isEmpty())
            targetId = savedInstanceState.getString("targetId", "");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // targetId is preferred, then the group's club id; nothing is saved when neither gives a
        // non-empty id.
        String id = !targetId.isEmpty() ? targetId : (mGroup != null ? mGroup.getClub_id() : null);
        if(id != null && !id.isEmpty())
            outState.putString("targetId", id);
    }

    @Override
    public int msgId() {
        return 0x90008;
    }

    @Override
    public void msgDispatch(@NonNull Message msg) {

    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        // The pref object is fetched here because prepareGetClub needs it as soon as onViewCreated
        // runs.
        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_detail_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);

        if(!targetId.isEmpty())
            prepareGetClub(targetId);
        else
            initViews();
    }

    private void prepareGetClub(String clubId) {
        GetClubTask task = new GetClubTask(mwPref, clubId);
        task.setupTaskCallback(new GetClubTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, Group group) {
                // On failure nothing is built and no message is shown, so the list stays empty.
                if(result) {
                    mGroup = group;

                    initViews();
                }
            }
        });
        task.execute();
    }

    private void findViews(View view) {
        list = view.findViewById(R.id.fragGroupDetailNew_list);
    }

    private void initViews() {
        // The club id must parse as a long or Long.parseLong throws NumberFormatException; for
        // example, "15" gives 15, which becomes the RecordView filter.
        clubID = Long.parseLong(mGroup.getClub_id());
        recordView = new RecordView(mwPref, list, RecordView.RecordType.CLUB_SPECIFIC, clubID, null);
        groupInfoView = new GroupInfoView(mContext, null, mGroup);
        groupInfoView.setGroupInfoViewListener(new GroupInfoView.GroupInfoViewListener() {
            @Override
            public void onClickFunction(FragUtils.FragID id) {
                functionHandle(id);
            }

            @Override
            public void confirmRefused() {
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onClick(ChallengeInfo challengeInfo) {
                ((MWMainActivity) mContext).
                        replaceFragment(FragUtils.FragID.CHALLENGE_DETAIL, false, true, challengeInfo);
            }
        });

        // The header is attached before getClubInfo starts, and the task receives the same Group
        // instance the header was built from.
        recordView.addHeaderView(groupInfoView);

        getClubInfo();
    }

    private void functionHandle(FragUtils.FragID id) {
        // The three group-function ids pass only the club id string, MESSAGE_NEW passes a channel
        // and uses false as the second flag, and every other id passes the whole Group.
        switch (id) {
            case GROUP_FUNCTION_NOTIFICATION:
            case GROUP_FUNCTION_ANNOUNCE:
            case GROUP_FUNCTION_CHALLENGE_LIST:
                ((MWMainActivity) mContext).replaceFragment(id, true, true, mGroup.getClub_id());
                break;
            case MESSAGE_NEW:
                // The channel is keyed by the numeric club id and typed 1, with the group's name
                // and member count copied in.
                long groupId = Long.parseLong(mGroup.getClub_id());
                MyMessageChannel msgChannel = new MyMessageChannel(groupId);
                msgChannel.setChannelName(mGroup.getName());
                msgChannel.setChannelMemberCount(mGroup.getClub_member_num());
                msgChannel.setChannelType(1);
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MESSAGE_NEW, false, true, msgChannel);
                break;
            default:
                ((MWMainActivity) mContext).replaceFragment(id, true, true, mGroup);
                break;
        }
    }

    /**
     * Builds a JSON object whose cmd is "groupAnnounce" and whose clubid is annNo, prefixes it
     * with "mwapp:", and broadcasts it as the "cmd_info" extra of a "do_cmd" intent. For example,
     * annNo "7" yields mwapp: followed by that object with clubid "7". A JSONException is only
     * printed.
     */
    private void toAnnounce(String annNo) {
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("cmd","groupAnnounce");
            jObj.put("clubid",annNo);
            String cmdStr = "mwapp:" + jObj.toString();
            Intent intent = new Intent();
            intent.setAction("do_cmd");
            intent.putExtra("cmd_info", cmdStr);
            mContext.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The task is given the context and the current Group; nothing here reads a result back from
     * it.
     */
    private void getClubInfo() {
        ClubGetInfoTaskNew task = new ClubGetInfoTaskNew(mContext, mGroup);
        task.execute();
    }
}
