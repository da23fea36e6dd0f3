/*
 * Shows the members of one club and lets a member with level 10 remove other members. The Group
 * comes from newInstance. initViews hides the edit toggle for other levels, builds a
 * ClubInfoListAdapter, and fills it from the member list cached on the Group. When that cache is
 * null, it loads the members with ClubGetMembersTask and stores them back on the Group. The edit
 * toggle switches the adapter's edit mode. A kick selection opens a confirm dialog, and OK runs
 * ClubStatusUpdateTask with CLUB_KICK, which removes the row once the server reports success.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.ClubInfoListAdapter;
import com.miviria.challenge.datas.ClubMember;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.datas.MwUserInfo;
import com.miviria.challenge.frgs.utils.ClubGetMembersTask;
import com.miviria.challenge.frgs.utils.ClubStatusUpdateTask;
import com.miviria.challenge.frgs.utils.MWFragment;

import java.util.ArrayList;

public class GroupMembersFragment extends MWFragment
{
	private static final String TAG = "GroupMembersFragment";
	/**
	 * When true, newInstance logs the id of the club it receives.
	 */
	private static final Boolean DEBUG = Boolean.TRUE;
	
	private Context mContext;
	/**
	 * Held by reference: getClubMembers stores loaded members on this object, so any holder of the
	 * same Group sees them.
	 */
	private Group mGroup;
	private LinearLayout layoutBack;
	private ProgressBar loadBar;
	private ListView memberList;
	private TextView editMember;
	private ClubInfoListAdapter clubInfoListAdapter;
	
	/**
	 * Without a non-null group set here, initViews leaves the back stack. Neither the no-argument
	 * factory nor a null group sets one.
	 */
	public static Fragment newInstance(Group group) {
		GroupMembersFragment groupMembersFragment = new GroupMembersFragment();
		
		if (group != null) {
			groupMembersFragment.mGroup = group;
			if (DEBUG) Log.d(TAG, "Club_id: " + group.getClub_id());
		}
		
		return groupMembersFragment;
	}
	
	public static Fragment newInstance() {
		return new GroupMembersFragment();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		((MWMainActivity)getActivity()).addFrag(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		((MWMainActivity)getActivity()).removeFrag(this);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.frag_group_members, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		findViews(view);
		initViews();
	}
	
	private void findViews(View view) {
		layoutBack = (LinearLayout)view.findViewById(R.id.fragGroupMember_back);
		memberList = (ListView)view.findViewById(R.id.fragGroupMember_memberList);
		loadBar = (ProgressBar)view.findViewById(R.id.fragGroupMember_progressBar);
		editMember = (TextView)view.findViewById(R.id.fragGroupMember_edit);
	}
	
	private void initViews() {
		
		// Without a group (e.g. after recreation by the system) there is nothing to show, so
		// the fragment leaves the back stack.
		if (mGroup == null) {
			getActivity().getSupportFragmentManager().popBackStack();
			return;
		}

		// Only level 10 may edit the member list
		if (mGroup.getLevel_in_club() != 10) {
			editMember.setVisibility(View.GONE);
		}

		// The adapter receives the progress bar and the group along with the member-list type.
		clubInfoListAdapter = new ClubInfoListAdapter(mContext, loadBar, ClubInfoListAdapter.ClubInfoType.CLUB_MEMBER, mGroup);
		
		clubInfoListAdapter.setClubInfoAdapterListener(new ClubInfoListAdapter.ClubInfoAdapterListener() {
			
			@Override
			public void onSelectNew(ClubMember member) {
			}
			
			@Override
			public void kickSelect(final ClubMember member) {
				displayConfirmDialog(member);
			}
		});
		
		memberList.setAdapter(clubInfoListAdapter);
		
		// Shown before either branch, covering both the network load and the cached fill.
		loadBar.setVisibility(View.VISIBLE);
		// Only null triggers a fetch; a cached empty list is shown as is.
		if (mGroup.getClubMembers() == null) {
			getClubMembers();
		} else {
			clubInfoListAdapter.add(mGroup.getClubMembers(), true);
		}
		
		layoutBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		editMember.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selected state is the edit-mode flag. From unselected, a tap shows
				// "complete" and turns edit mode on; the next tap shows "edit" and turns it off.
				boolean isSelected = editMember.isSelected();
				
				if (isSelected) {
					editMember.setText(R.string.edit);
				} else {
					editMember.setText(R.string.complete);
				}
				
				editMember.setSelected(!isSelected);
				clubInfoListAdapter.updateEditMode(!isSelected);
			}
		});
	}
	
	private void getClubMembers() {
		ClubGetMembersTask clubGetMembersTask = new ClubGetMembersTask(mContext, mGroup.getClub_id());
		clubGetMembersTask.setTaskCallback(new ClubGetMembersTask.TaskCallback() {
			
			@Override
			public void onFinish(boolean isSuccess, ArrayList<MwUserInfo> clubMemberList) {
				// On failure nothing is cached, so the next open of this screen tries again.
				if (isSuccess) {
					mGroup.setClubMembers(clubMemberList);
					clubInfoListAdapter.add(clubMemberList, true);
				}
			}
		});
		
		clubGetMembersTask.execute();
	}
	
	private void displayConfirmDialog(final ClubMember member) {
		// Puts the member's name into the kick-confirmation message resource.
		String displayContent = String.format(mContext.getString(R.string.dlg_msg_kick_member), member.getUserName());
		
		FragmentManager fm = ((MWMainActivity)mContext).getSupportFragmentManager();
		FragmentTransaction fTrans = fm.beginTransaction();
		SimpleConfirmDialogFragment mSimpleConfirmDialogFragment = new SimpleConfirmDialogFragment();
		mSimpleConfirmDialogFragment.setDisplayContent(displayContent, null, null);
		mSimpleConfirmDialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
			@Override
			public void onClick(boolean isOK) {
				// Cancel leaves the member in place; only OK sends the kick.
				if (isOK) {
					clubJoinOrLeave(ClubStatusUpdateTask.ClubStatus.CLUB_KICK, member);
				}
			}
		});
		mSimpleConfirmDialogFragment.show(fTrans, "SimpleConfirmDialogFragment");
	}
	
	private void clubJoinOrLeave(ClubStatusUpdateTask.ClubStatus clubStatus, final ClubMember member)
	{
		// Sends the club id, the status and the target user's id. member is final so the callback
		// can remove that same row.
		ClubStatusUpdateTask clubStatusUpdateTask = new ClubStatusUpdateTask(mContext, mGroup.getClub_id(), clubStatus, member.getUserId());
		clubStatusUpdateTask.setDelegate(new ClubStatusUpdateTask.TaskDelegate() {
			@Override
			public void onFinish(ClubStatusUpdateTask.ClubStatus status, boolean isSuccess) {
				
				// The local row is removed only after the server reports success; on failure the
				// list stays unchanged and only a log line is written.
				if (isSuccess) {
					clubInfoListAdapter.remove(member);
					clubInfoListAdapter.notifyDataSetChanged();
				} else {
					Log.d(TAG, "CLUB_JOIN failed.");
				}
			}
		});
		clubStatusUpdateTask.execute();
	}
	
	@Override
	public int msgId() {
		return 589841;
	}

	@Override
	public void msgDispatch(Message msg) {
	}
}
