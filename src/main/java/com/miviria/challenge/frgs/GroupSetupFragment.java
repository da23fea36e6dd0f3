/*
 * Edits a club's name, logo and privacy, starting from the Group passed to newInstance. Tapping
 * the logo asks the activity to pick a photo, and the chosen path comes back through
 * refreshBackgroundPhoto. On complete, prepareUpdateClub copies the form into the Group, and each
 * check sets isUpdate when its value differs from what was loaded. If nothing differs it just pops
 * the back stack; otherwise it runs UrUpdateClubTask and then shows the group list. Cancel pops
 * the back stack without saving.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TaskResult;
import com.miviria.challenge.frgs.utils.UrUpdateClubTask;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.ImageViews.BezelImageView;

import java.io.File;

public class GroupSetupFragment extends MWFragment {
	private static final String TAG = GroupSetupFragment.class.getSimpleName();

	private Context mContext;
	private View currentView;

	private EditText clubName;
	private RadioButton radioButtonPublic;
	private RadioButton radioButtonPrivate;
	private BezelImageView clubLogo;
	private InputMethodManager inputMethodManager;
	private ProgressBar loadBar;

	private LinearLayout layoutCancel;
	private LinearLayout layoutComplete;
	private MwPref mwPref;

	/**
	 * initViews and initPrivacyStatus dereference it, so it must be set through newInstance with a
	 * non-null group before the view is created.
	 */
	private Group mGroup;
	/**
	 * Set only by refreshBackgroundPhoto, and it marks the logo as changed.
	 */
	private File clubBackgroundFile = null;
	/**
	 * Changed only by the check methods, and only to true.
	 */
	private boolean isUpdate = false;
	/**
	 * The permission as loaded, which getClubPrivacy compares against.
	 */
	private String clubPermission;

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
		// Used to hide the keyboard when the form is submitted.
		inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_group_setup, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Kept for its window token, which hiding the keyboard needs.
		currentView = view;

		findViews(view);
		initViews();
	}

	private void findViews(View v) {
		layoutCancel = (LinearLayout) v.findViewById(R.id.fragGroupSetup_cancel);
		layoutComplete = (LinearLayout) v.findViewById(R.id.fragGroupSetup_complete);
		clubLogo = (BezelImageView) v.findViewById(R.id.fragGroupSetup_clubLogo);
		clubName = (EditText) v.findViewById(R.id.fragGroupSetup_groupName);
		radioButtonPublic = (RadioButton) v.findViewById(R.id.fragGroupSetup_privacyPublic);
		radioButtonPrivate = (RadioButton) v.findViewById(R.id.fragGroupSetup_privacyPrivate);
		loadBar = (ProgressBar) v.findViewById(R.id.fragGroupSetup_progressBar);
	}

	private void initViews() {
		// refreshBackgroundPhoto uses mwPref, so a photo can only be accepted after this line has
		// run.
		mwPref = ((MWMainActivity) getActivity()).getPref();
		// clubLogo
		String club_logo = mGroup.getClub_logo();
		// An empty or null logo URL skips loading and leaves the layout's image.
		if (club_logo != null && !TextUtils.isEmpty(club_logo)) {
			UtilsMgr.getImageLoader(mContext).displayImage(club_logo, clubLogo, UtilsMgr.getDisplayOptions(), null);
		}

		clubName.setText(mGroup.getName());
		initPrivacyStatus();

		layoutCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		layoutComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareUpdateClub();
			}
		});
		// Asks the activity to pick a photo; the result comes back through refreshBackgroundPhoto.
		clubLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MWMainActivity) mContext).sendChoosePhotoIntent();
			}
		});
		radioButtonPublic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshRadioGroup(radioButtonPublic);
			}
		});
		radioButtonPrivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshRadioGroup(radioButtonPrivate);
			}
		});
	}

	private void initPrivacyStatus() {
		// getClubInfo() must be non-null here.
		clubPermission = mGroup.getClubInfo().getClubPermission();

		// club permission "0" is private, anything else is public
		if (clubPermission != null && clubPermission.equals("0")) {
			refreshRadioGroup(radioButtonPrivate);
		} else {
			refreshRadioGroup(radioButtonPublic);
		}
	}

	/**
	 * Keeps the two buttons exclusive by hand, since both click handlers route here. Any view
	 * other than radioButtonPublic selects private.
	 */
	private void refreshRadioGroup(RadioButton view) {
		if (view == radioButtonPublic) {
			radioButtonPublic.setChecked(true);
			radioButtonPrivate.setChecked(false);
		} else {
			radioButtonPublic.setChecked(false);
			radioButtonPrivate.setChecked(true);
		}
	}

	private void prepareUpdateClub() {
		// All three checks run before the branch, because any one of them may set isUpdate.
		loadBar.setVisibility(ProgressBar.VISIBLE);
		inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
		checkClubName();
		checkClubLogo();
		getClubPrivacy();
		// Cleared on both branches, so the group's invite ids end up empty even when nothing is
		// sent.
		mGroup.setInvite_ids("");

		if (!isUpdate) {
			// Nothing differs from what was loaded, so the screen just goes back.
			getActivity().getSupportFragmentManager().popBackStack();
		} else {
			UrUpdateClubTask task = new UrUpdateClubTask(mContext, mGroup);
			task.setDelegate(new UrUpdateClubTask.TaskDelegate() {
				@Override
				public void onFinish(TaskResult result) {
					// Runs for any result, so the group list is shown whether or not the update
					// succeeded.
					loadBar.setVisibility(ProgressBar.GONE);
					((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GROUP_LIST, true, true, mGroup);
				}
			});
			task.execute();
		}
	}

	private void checkClubName() {
		String newName = clubName.getText().toString();

		// The comparison is exact: "Runners" against "Runners " (with a trailing space) counts as
		// a change.
		if (!newName.equals(mGroup.getName())) {
			isUpdate = true;
		}

		clubName.clearFocus();
		// Written back even when unchanged.
		mGroup.setName(newName);
	}

	private void checkClubLogo() {
		if (clubBackgroundFile != null) {
			isUpdate = true;
			mGroup.setBackgroundFile(clubBackgroundFile);
		}
	}

	private String getClubPrivacy() {
		String privacy = "";

		// For example, if the loaded value was "5", the form starts as public and this yields
		// "10". That differs from "5", so isUpdate is set even if the user never touched the
		// buttons. A null loaded value always differs.
		if (radioButtonPrivate.isChecked()) {
			privacy = "0";
		} else {
			privacy = "10";
		}

		if (!privacy.equals(clubPermission)) {
			isUpdate = true;
		}

		mGroup.setClub_permission(privacy);

		return privacy;
	}

	public void refreshBackgroundPhoto(String imgPath) {
		File f = new File(imgPath);
		// Only an existing regular file is accepted; otherwise nothing changes.
		if (f.isFile()) {
			// The logo shown comes from the copy at tmpPath, while clubBackgroundFile keeps the
			// original file. Both happen only when the copy path is non-null.
			String tmpPath = mwPref.createNewImage(imgPath);
			if (tmpPath != null) {
				clubBackgroundFile = f;

				BitmapDrawable bd = (BitmapDrawable) BitmapDrawable.createFromPath(tmpPath);
				// Skips the update if the view is gone or the file did not decode into a usable
				// bitmap.
				if (clubLogo != null && bd != null && bd.getBitmap() != null && !bd.getBitmap().isRecycled()) {
					clubLogo.setImageDrawable(bd);
				}
			}
		}
	}

	public static Fragment newInstance(Group mGroup) {
		GroupSetupFragment f = new GroupSetupFragment();
		// A null group leaves mGroup unset.
		if (mGroup != null)
			f.mGroup = mGroup;

		return f;
	}

	public static GroupSetupFragment newInstance() {
		return new GroupSetupFragment();
	}

	@Override
	public int msgId() {
		return 589843;
	}

	@Override
	public void msgDispatch(Message msg) {
	}
}
