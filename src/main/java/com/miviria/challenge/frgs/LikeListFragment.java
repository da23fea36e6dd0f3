/*
 * Shows a screen listing the likes for one record. newInstance packs a LikeInfo's record id and
 * like type into the arguments, and onViewCreated reads them back. It then hands them, with the
 * activity's preferences and the list view, to a new LikeListView that is not kept in a field. The
 * fragment registers with MWMainActivity only while it is resumed, and its back area pops the
 * fragment back stack.
 */
package com.miviria.challenge.frgs;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.LikeInfo;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.views.LikeListView;

public class LikeListFragment extends MWFragment {

    private LinearLayout backLayout;
    private ListView list;

    String _rid;
    int type;

    /**
     * Callback passed to LikeListView; every event type falls to the default branch, so no event
     * has any effect here.
     */
    LikeListView.Event _like_view_evt = eventType -> {
        switch ( eventType ) {
            default:
                break;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_like_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A missing or empty rid leaves _rid null rather than empty, and that null is what
        // LikeListView receives.
        if ( getArguments() != null && !TextUtils.isEmpty(getArguments().getString("rid")) )
            _rid = getArguments().getString("rid");

        // Without arguments, type keeps its default of 0.
        if ( getArguments() != null )
            type = getArguments().getInt("type");

        backLayout = view.findViewById(R.id.likeListFrag_backLayout);
        list = view.findViewById(R.id.likeListFrag_list);

        // Popping the back stack returns to whatever screen added this fragment.
        backLayout.setOnClickListener(v -> getFragmentManager().popBackStack());

        new LikeListView(((MWMainActivity)getActivity()).getPref(), list, _like_view_evt, _rid, type);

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
    public int msgId() {
        return 200960;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    public static LikeListFragment newInstance(LikeInfo likeInfo) {
        LikeListFragment fragment = new LikeListFragment();

        Bundle args = new Bundle();
        args.putString("rid", likeInfo.getLikeRecordId());
        args.putInt("type", likeInfo.getLikeType());
        fragment.setArguments(args);

        return fragment;
    }

}
