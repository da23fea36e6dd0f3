/*
 * Shows one training record in a list under a share header, by handing a RecordView the activity's
 * preferences, the list, a record type and a numeric id. The fragment is built by one of two
 * newInstance factories, from either a string id or a TrainingRecord. A record replaces the id
 * with its own _id and selects EVENT_SHARE for recordType 3 and EVENT_FEED otherwise. The host
 * must be an MWMainActivity, because onAttach, onResume and onPause cast to it. While resumed, the
 * fragment is registered with that activity.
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
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.RecordView;

public class EventShareFragment extends MWFragment {
    private static final String TAG = "EventShareFragment";

    private ListView
        list;

    private TextView
        textViewHeader;

    private Context
        mContext;

    private MwPref
            mwPref;

    private RecordView
            recordView;

    private String
            shareId;

    private TrainingRecord
            trainingRecord = null;

    /**
     * The framework re-instantiates fragments through a public no-argument constructor.
     */
    public EventShareFragment() {}

    public static EventShareFragment newInstance(String _id) {
        EventShareFragment fragment = new EventShareFragment();
        if(_id != null)
            fragment.shareId = _id;
        return fragment;
    }

    public static EventShareFragment newInstance(TrainingRecord record) {
        EventShareFragment fragment = new EventShareFragment();
        if(record != null)
            fragment.trainingRecord = record;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The preferences are taken here, at attach, because initViews passes them to RecordView.
        mwPref = ((MWMainActivity) mContext).getPref();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    private void findViews(View view) {
        list = (ListView) view.findViewById(R.id.fragGroupAnnounce_list);
        textViewHeader = (TextView) view.findViewById(R.id.fragGroupAnnounce_header);
    }

    private void initViews() {
        View headerView = new View(mContext);
        list.addHeaderView(headerView);

        textViewHeader.setText(mContext.getString(R.string.share));

        // With only an id given, the record type stays EVENT_SHARE.
        RecordView.RecordType recordViewType = RecordView.RecordType.EVENT_SHARE;

        if(trainingRecord != null) {
            shareId = trainingRecord._id;

            if(trainingRecord.recordType == 3)
                recordViewType = RecordView.RecordType.EVENT_SHARE;
            else
                recordViewType = RecordView.RecordType.EVENT_FEED;

        }

        // The id is parsed as a long: "42" becomes 42, and a missing id becomes -1. An id that is
        // not numeric makes parseLong throw NumberFormatException.
        recordView = new RecordView(
                mwPref,
                list,
                recordViewType,
                shareId != null ? Long.parseLong(shareId):-1,
                null
        );
    }

    @Override
    public int msgId() {
        // Id reported to the MWFragment base. msgDispatch below ignores every message.
        return (0x00090019);
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
