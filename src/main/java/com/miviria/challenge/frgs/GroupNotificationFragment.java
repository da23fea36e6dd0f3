/*
 * Shows and edits two notification settings for one club: type 30 for records and type 31 for
 * messages. initViews starts NotifySettingGetTask to fetch the current settings, then attaches a
 * listener to each switch. A tap sends NotifySettingSetTask with the switch's type and new state,
 * and the result callback sets that switch. The clubId given to newInstance is used by both tasks.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.ClubNotification;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.NotifySettingGetTask;
import com.miviria.challenge.frgs.utils.NotifySettingSetTask;
import com.miviria.challenge.views.utils.SwitchWithLoadView;

import java.util.List;

public class GroupNotificationFragment extends MWFragment
{
	private Context mContext;
	/**
	 * Kept in a field, not in fragment arguments; it stays null when newInstance receives null.
	 */
	private String clubId;
	
	private SwitchWithLoadView switchRecord;
	private SwitchWithLoadView switchMessage;
	
	public static GroupNotificationFragment newInstance(String clubId)
	{
		GroupNotificationFragment groupNotificationFragment = new GroupNotificationFragment();
		
		if (clubId != null)
		{
			groupNotificationFragment.clubId = clubId;
		}
		
		return groupNotificationFragment;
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
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.frag_group_notification, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		findViews(view);
		initViews();
	}
	
	private void findViews(View view) {
		switchRecord = (SwitchWithLoadView)view.findViewById(R.id.fragGroupNotification_switchRecord);
		switchMessage = (SwitchWithLoadView)view.findViewById(R.id.fragGroupNotification_switchMessage);
	}

	private void initViews() {
		
		// The fetch finishes asynchronously, so the switches can be tapped before the server
		// values arrive.
		getNotifySetting();
		
		// Notify type 30: records
		switchRecord.setupSwitchListener(new SwitchWithLoadView.SwitchListener() {
			@Override
			public void onClick(boolean isOn) {
				switchNotifySetting(30, isOn, switchRecord);
			}
		});
		
		// Notify type 31: messages
		switchMessage.setupSwitchListener(new SwitchWithLoadView.SwitchListener() {
			@Override
			public void onClick(boolean isOn) {
				switchNotifySetting(31, isOn, switchMessage);
			}
		});
	}

	/**
	 * type selects the setting (30 or 31), and on_off is the state to send.
	 */
	private void switchNotifySetting(int type, boolean on_off, final SwitchWithLoadView switchWithLoadView) {
		NotifySettingSetTask notifySettingSetTask = new NotifySettingSetTask(mContext, this.clubId, type, on_off);
		notifySettingSetTask.setTaskCallback(new NotifySettingSetTask.TaskCallback() {
			
			@Override
			public void onFinish(boolean isSuccess, boolean isOn) {
				// On success the switch shows the isOn value reported back. On failure it shows
				// the opposite, so a failed result with isOn true turns the switch off.
				if (isSuccess) {
					switchWithLoadView.setSwitchStatus(isOn);
				} else {
					switchWithLoadView.setSwitchStatus(!isOn);
				}
			}
		});
		notifySettingSetTask.execute();
	}
	
	private void getNotifySetting() {
		NotifySettingGetTask notifySettingGetTask = new NotifySettingGetTask(mContext, clubId);
		notifySettingGetTask.setTaskCallback(new NotifySettingGetTask.TaskCallback() {
			
			@Override
			public void onFinish(boolean isSuccess, List<ClubNotification> clubNotificationList) {
				
				// On failure the switches keep the state the layout gave them.
				if (isSuccess) {
					syncNotificationStatus(clubNotificationList);
				}
			}
		});
		notifySettingGetTask.execute();
	}
	
	private void syncNotificationStatus(List<ClubNotification> clubNotificationList) {
		// Types other than 30 and 31 are ignored, and a type listed twice ends with its last
		// entry's status.
		for (ClubNotification clubNotification : clubNotificationList) {
			int type = clubNotification.getNotify_type();
			boolean status = clubNotification.getOn_off();
			
			switch (type) {
			case 30:
				switchRecord.setSwitchStatus(status);
				break;
				
			case 31:
				switchMessage.setSwitchStatus(status);
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public int msgId() {
		return 589842;
	}

	@Override
	public void msgDispatch(Message msg) {
	}
}
