/*
 * Collects the first step of group creation, which is a group name, an optional background image
 * and a set of invited friends, and hands a populated Group to the privacy step. onViewCreated
 * binds the widgets with findViews and then wires the listeners and the friend adapter in
 * initViews, which also starts an asynchronous friend load into that adapter. The public
 * refreshBackgroundPhoto is the only code that sets clubBackgroundFile, and prepareCreate later
 * reads that field. The fragment registers itself with the host activity in onResume and
 * unregisters in onPause.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Friend;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.datas.NewFriendListAdapter;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.UrLoadFriendsTaskNew;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.ImageViews.BezelImageView;
import com.miviria.challenge.views.utils.CustomEditText;

import java.io.File;
import java.util.List;

public class GroupCreateFragment extends MWFragment {
    private static final String TAG = "GroupCreateFragment";
    private static final Boolean DEBUG = true;

    //context
    private Context mContext;
    private InputMethodManager inputMethodManager;

    //view
    private View currentView;
    private LinearLayout linearLayoutBack;
    private LinearLayout linearLayoutNext;
    private TextView textViewTitle;
    private EditText groupName;
    private BezelImageView personalImage;
    private CustomEditText searchFriend;
    private ListView listViewFriends;
    private ProgressBar friendLoadBar;

    //obj
    private NewFriendListAdapter friendListAdapter;

    //data
    private File clubBackgroundFile = null;

    //pref
    private MwPref mwPref;


    /**
     * Registration is bracketed by onResume and onPause, so the activity lists this fragment only
     * while it is resumed; the cast requires the host to be MWMainActivity.
     */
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

    /**
     * The Activity is kept as the context, and the input method manager is fetched here so that
     * prepareCreate can hide the keyboard later.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_create, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;
        // findViews must run before initViews, because initViews dereferences every bound view.
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        linearLayoutNext = view.findViewById(R.id.fragGroupCreate_next);
        linearLayoutBack = view.findViewById(R.id.fragGroupCreate_back);
        textViewTitle = view.findViewById(R.id.fragGroupCreate_title);
        groupName = view.findViewById(R.id.fragGroupCreate_groupName);
        personalImage = view.findViewById(R.id.fragGroupCreate_personalImage);
        searchFriend = view.findViewById(R.id.fragGroupCreate_searchFriend);
        listViewFriends = view.findViewById(R.id.fragGroupCreate_friendList);
        friendLoadBar = view.findViewById(R.id.fragGroupCreate_friendProgressBar);
    }

    private void initViews() {
        // refreshBackgroundPhoto depends on this pref object, so it is only usable after the view
        // has been created.
        mwPref = ((MWMainActivity) getActivity()).getPref();
        personalImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).sendChoosePhotoIntent();
            }
        });

        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Tapping the right-hand drawable clears the search text; the clear also fires
        // onTextChanged below, which re-filters with an empty query.
        searchFriend.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        searchFriend.getText().clear();
                        break;
                    default:
                        break;
                }
            }
        });

        searchFriend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int after, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change re-filters with the full current text; the adapter is created
                // further down in this same method, before any typing can happen.
                friendListAdapter.getFilter().filter(s);
            }
        });

        linearLayoutNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareCreate();
            }
        });

        // The progress bar is handed to the adapter and made visible just before the friend load
        // starts, so the adapter is the only other holder of the bar in this code.
        friendListAdapter = new NewFriendListAdapter(mContext, friendLoadBar);
        listViewFriends.setAdapter(friendListAdapter);

        friendLoadBar.setVisibility(View.VISIBLE);

        // get all friend list
        new UrLoadFriendsTaskNew(mContext, friendListAdapter).execute();
    }

    /**
     * Accepts the path only if it names an existing regular file and mwPref.createNewImage returns
     * a non-null path; a directory or a missing path leaves the earlier selection unchanged.
     */
    public void refreshBackgroundPhoto(String bgPath) {
        final File backgroundFile = new File(bgPath);

        if(backgroundFile.isFile()) {
            String imagePath = mwPref.createNewImage(bgPath);
            if(imagePath != null) {
                // The original file is remembered for the Group, while the preview is decoded from
                // the path that createNewImage returned.
                clubBackgroundFile = backgroundFile;
                Drawable background = BitmapDrawable.createFromPath(imagePath);
                // The preview is set only when the view exists and decoding produced a live
                // bitmap; clubBackgroundFile is already set even when the preview is skipped.
                if(personalImage != null && background != null
                        && ((BitmapDrawable)background).getBitmap() != null
                        && !((BitmapDrawable)background).getBitmap().isRecycled())
                    personalImage.setImageDrawable(background);
            }
        }
    }

    /**
     * The keyboard is hidden before validation, so it also closes when the empty-name toast is
     * shown.
     */
    private void prepareCreate() {
        String group_name = groupName.getText().toString();
        groupName.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

        // Only the exact empty string is rejected, with no trimming, so a name made only of spaces
        // passes.
        if(group_name == null || group_name.equals("")) {
            Toast.makeText(mContext, "Group name shall not empty!", Toast.LENGTH_LONG).show();
        } else {
            // The selected friends are turned into invite ids by Group.getInviteFriends.
            List<Friend> invites = friendListAdapter.getSelectFriends();
            Group group = new Group();
            group.setName(group_name);
            group.setInvite_ids(group.getInviteFriends(invites));

            // Without a chosen image the background field keeps the Group's own default.
            if(clubBackgroundFile != null) {
                group.setBackgroundFile(clubBackgroundFile);
            }

            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GROUP_CREATE_PRIVACY, false, true, group);
        }
    }

    /**
     * Fixed message id for this fragment; msgDispatch below ignores every message.
     */
    @Override
    public int msgId() {
        return 0x90002;
    }

    @Override
    public void msgDispatch(@NonNull Message msg) {

    }

}
