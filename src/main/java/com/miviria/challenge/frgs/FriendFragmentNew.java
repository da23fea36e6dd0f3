/*
 * Switches between three friend pages (ranking, friend list, search) with a row of three buttons
 * instead of a swipeable pager. initViews wires each button to refreshUI and opens the page chosen
 * by displayIndex. refreshUI marks exactly one button selected and calls displayFrame, which puts
 * a new page fragment into the frame through the child fragment manager. Neither factory here sets
 * queryId, so the ranking and list pages always receive null.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.MWFragment;

public class FriendFragmentNew extends MWFragment {
    private static final String TAG = FriendFragmentNew.class.getSimpleName();

    private Context mContext;

    private LinearLayout layoutBar;
    private Button buttonRanking;
    private Button buttonList;
    private Button buttonSearch;
    private FrameLayout frameLayout;

    private String queryId = null;
    private int displayIndex = 0;
    /**
     * Each field holds the page fragment created on the last switch to its tab, and is replaced on
     * every new switch.
     */
    private FriendRankingFragmentNew friendRankingFragmentNew = null;
    private FriendListFragment friendListFragment = null;
    private FriendSearchFragment friendSearchFragment = null;

    public FriendFragmentNew() {
    }

    public static FriendFragmentNew newInstance(Integer displayIndex) {
        FriendFragmentNew friendFragment = new FriendFragmentNew();
        if (displayIndex != null) {
            friendFragment.displayIndex = displayIndex;
        }
        return friendFragment;
    }

    public static FriendFragmentNew newInstance() {
        return new FriendFragmentNew();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_friend_new, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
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
        layoutBar = (LinearLayout) view.findViewById(R.id.fragFriendNew_bar);
        buttonRanking = (Button) view.findViewById(R.id.fragFriendNew_ranking);
        buttonList = (Button) view.findViewById(R.id.fragFriendNew_list);
        buttonSearch = (Button) view.findViewById(R.id.fragFriendNew_search);
        frameLayout = (FrameLayout) view.findViewById(R.id.fragFriendNew_frame);
    }

    private void initViews() {
        buttonRanking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshUI(buttonRanking);
            }
        });

        buttonList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshUI(buttonList);
            }
        });

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshUI(buttonSearch);
            }
        });

        // Any index other than 1 or 2, including out-of-range ones, opens the ranking page.
        switch (displayIndex) {
            case 0:
                refreshUI(buttonRanking);
                break;
            case 1:
                refreshUI(buttonList);
                break;
            case 2:
                refreshUI(buttonSearch);
                break;
            default:
                refreshUI(buttonRanking);
                break;
        }
    }

    private void refreshUI(Button button) {
        // Re-tapping the current button does nothing, so the page is not rebuilt. A new view
        // starts with every button unselected, so the first call always goes through.
        if (button.isSelected()) {
            return;
        }
        if (button.equals(buttonList)) {
            buttonRanking.setSelected(false);
            buttonList.setSelected(true);
            buttonSearch.setSelected(false);
        }else if (button.equals(buttonSearch)) {
            buttonRanking.setSelected(false);
            buttonList.setSelected(false);
            buttonSearch.setSelected(true);
        }else {
            buttonRanking.setSelected(true);
            buttonList.setSelected(false);
            buttonSearch.setSelected(false);
        }
        // Selection is updated before the page switch, so the button row changes even though the
        // commit below runs later.
        displayFrame(button);
    }

    private void displayFrame(Button button) {
        // The child fragment manager is used, so the page is a child of this fragment.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (button.equals(buttonList)) {
            friendListFragment = new FriendListFragment();
            friendListFragment = FriendListFragment.newInstance(queryId);
            // replace removes whatever page is in the frame and adds the new instance, tagged with
            // its class name.
            transaction.replace(R.id.fragFriendNew_frame, friendListFragment, friendListFragment.getClass().getName());
        }else if (button.equals(buttonSearch)) {
            friendSearchFragment = new FriendSearchFragment();
            friendSearchFragment = FriendSearchFragment.newInstance();
            transaction.replace(R.id.fragFriendNew_frame, friendSearchFragment, friendSearchFragment.getClass().getName());
        }else {
            friendRankingFragmentNew = new FriendRankingFragmentNew();
            friendRankingFragmentNew = FriendRankingFragmentNew.newInstance(queryId);
            transaction.replace(R.id.fragFriendNew_frame, friendRankingFragmentNew, friendRankingFragmentNew.getClass().getName());
        }
        // commit is scheduled rather than run at once. It is reached from onViewCreated and button
        // clicks, while the fragment's state is not yet saved.
        transaction.commit();
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
