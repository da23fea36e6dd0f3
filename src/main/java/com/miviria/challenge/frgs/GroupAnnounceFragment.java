/*
 * Shows the bulletin list for one club, whose id comes in through newInstance. The id is stored
 * both in the field and in the arguments Bundle, and onCreate reads it back from the arguments so
 * it survives recreation by the framework. After the view is created, the ListView is handed to a
 * RecordView of type CLUB_SPECIFIC_BULLETIN with the id parsed as a long. Like the other
 * fragments, it registers with and unregisters from MWMainActivity on resume and pause.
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
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.RecordView;

public class GroupAnnounceFragment extends MWFragment {

	private static final String TAG = "GroupAnnounceFragment";
	private Context mContext;
	private MwPref mwPref;
	private ListView list;
	private RecordView recordView;
	private String clubId;
	/**
	 * clubId must be a non-null decimal string. With null, no arguments are set and initViews
	 * later fails in Long.parseLong with a NumberFormatException.
	 */
	public static GroupAnnounceFragment newInstance(String clubId) {
		GroupAnnounceFragment frag = new GroupAnnounceFragment();
		if (clubId != null) {
			frag.clubId = clubId;
			Bundle args = new Bundle();
			args.putString("clubId", clubId);
			frag.setArguments(args);
		}
		return frag;
	}

	@Override
	public int msgId() {
		return 589848;
	}

	@Override
	public void msgDispatch(Message msg) {
	}

	@Override
	public void onResume() {
		super.onResume();

		//set Show MW Frag
		((MWMainActivity) getActivity()).addFrag(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		//set Hide MW Frag
		((MWMainActivity) getActivity()).removeFrag(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an MWMainActivity, because the preferences passed to RecordView come
		// from it.
		mContext = activity;
		mwPref = ((MWMainActivity) mContext).getPref();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			clubId = getArguments().getString("clubId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_group_announce, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews(view);
		initViews();
	}

	private void findViews(View v) {
		list = (ListView) v.findViewById(R.id.fragGroupAnnounce_list);
	}

	private void initViews() {
		// An empty View is added as the list header before the list is handed to RecordView.
		list.addHeaderView(new View(mContext));

		// The RecordView keeps the preferences, the list, the bulletin type and the numeric club
		// id. The last argument is null.
		recordView = new RecordView(mwPref, list, RecordView.RecordType.CLUB_SPECIFIC_BULLETIN, Long.parseLong(clubId), null);

	}
}
