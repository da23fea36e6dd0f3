/*
 * Shows a list of records of one RecordView.RecordType for a group by handing its ListView to a
 * RecordView. newInstance parses the group's club id into a long and stores it in the arguments
 * together with the type; onViewCreated reads both back. While resumed, the fragment registers
 * itself with the hosting MWMainActivity.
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
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.views.RecordView;

public class GroupRecordsFragment extends MWFragment {
	private static final String TAG = GroupRecordsFragment.class.getSimpleName();
	private static final Boolean DEBUG = true;

	private Context mContext;
	private ListView list;

	/**
	 * -1 means no group. It stays -1 when the group or its club id is null.
	 */
	long groupId = -1;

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
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_group_records, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		list = (ListView) view.findViewById(R.id.fragGroupRecords_list);
		RecordView.RecordType recordType = (RecordView.RecordType) getArguments().getSerializable("type");
		// Read back from the arguments rather than from the field, because the arguments survive
		// when the system re-creates the fragment.
		groupId = getArguments().getLong("groupId", -1);
		// RecordView binds itself to the list
		RecordView rv = new RecordView(((MWMainActivity) mContext).getPref(), list, recordType, groupId, null);
	}

	public static GroupRecordsFragment newInstance(Group group, RecordView.RecordType type) {
		GroupRecordsFragment f = new GroupRecordsFragment();
		if (group != null) {
			if (group.getClub_id() != null) {
				// A club id that is not a decimal number makes parseLong throw
				// NumberFormatException.
				f.groupId = Long.parseLong(group.getClub_id());
			}
		}
		Bundle args = new Bundle();
		args.putSerializable("type", type);
		args.putLong("groupId", f.groupId);
		f.setArguments(args);

		return f;
	}

	@Override
	public int msgId() {
		return 589830;
	}

	@Override
	public void msgDispatch(Message msg) {
	}
}
