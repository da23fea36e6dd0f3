/*
 * Hosts the review screen by inflating the frag_tab layout and handing its tabFrag container and
 * this fragment's child fragment manager to a ReviewView. It registers with the MWMainActivity
 * host through addFrag only between onResume and onPause. Its message hooks do nothing:
 * msgDispatch ignores messages and msgId returns 0.
 */
package com.miviria.challenge.frgs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.views.ReviewView;

public class ReviewFragment extends MWFragment{

    public ReviewFragment() {}

    public static ReviewFragment newInstance() {
        return new ReviewFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_tab,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout tabFrag = (LinearLayout) view.findViewById(R.id.tabFrag);
        // Any fragments that ReviewView adds through the child fragment manager are nested under
        // this fragment.
        ReviewView reviewView = new ReviewView(tabFrag,this.getChildFragmentManager());
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 0;
    }

    /**
     * Registration is paired, added here and removed in onPause, so it lasts only while the
     * fragment is resumed; the cast requires the host activity to be an MWMainActivity.
     */
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

}
