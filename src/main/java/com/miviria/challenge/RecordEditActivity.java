/*
 * Activity that hosts the record-editing fragment and pushes other fragments into the same content
 * container. It also listens for two broadcast actions that hand back a photo file name. onCreate
 * builds the intent filter and receiver, onResume registers them and onPause unregisters them, so
 * the receiver runs only while the activity is in the foreground. A received name is resolved
 * under the cache directory and passed to the edit fragment only if its canonical path stays
 * inside that directory. The static isTakePicture flag, set by replaceFragment and cleared by the
 * receiver, decides whether Back pops a fragment or goes to the edit fragment's leave
 * confirmation.
 */
package com.miviria.challenge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.frgs.RatingFragment;
import com.miviria.challenge.frgs.RecordEditFragment;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.FragUtils.FragID;
import com.miviria.challenge.utils.prefs.MwPref;

import java.io.File;
import java.io.IOException;

public class RecordEditActivity extends AppCompatActivity {
	private static final String TAG = RecordEditActivity.class.getSimpleName();

	/**
	 * Handler on the background thread whose handleMessage ignores every message. It is null
	 * before startHandler and after stopHandler.
	 */
	private Handler _bg_h;
	public Handler getBGHandler() { return _bg_h; }

	private Handler _ui_h;
	public Handler getUIHandler() { return _ui_h; }

	private Context mContext;

	private HandlerThread _bg_ht;

	public MwPref getPref() { return _pref; }
	MwPref _pref;
	AudioManager _audio;
	RecordEditFragment _record_edit_frg;
	/**
	 * Starts a thread only when none exists, so repeated calls do nothing. The no-argument Handler
	 * binds to the calling thread's looper, which is the main thread when called from onCreate.
	 */
	private void startHandler() {
		if (_bg_ht == null) {
			_bg_ht = new HandlerThread("background_hander");
			_bg_ht.start();
			if (_bg_h == null)	{
				_bg_h = new Handler(_bg_ht.getLooper()) {
					@Override
					public void handleMessage(Message msg) {
					}
				};
			}
			_ui_h = new Handler();
		}
	}
	/**
	 * Quits the looper and clears all three fields, so both getters return null after onDestroy.
	 */
	private void stopHandler() {
		if (_bg_ht != null) {
			_bg_ht.quit();
			_bg_ht = null;
			_bg_h = null;
			_ui_h = null;
		}
	}

	/**
	 * Static, so the value is shared by every instance of this activity and outlives any one of
	 * them.
	 */
	public static boolean isTakePicture = false;

	IntentFilter intentFilterTakePicture;

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(takePictureReceiver, intentFilterTakePicture);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(takePictureReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.activity_recordedit);

		_pref = new MwPref(this);
		_audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		ActionBar bar = getSupportActionBar();
		bar.setTitle(R.string.edit_record);
		bar.setIcon(R.drawable.title_logo);
		bar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.action_bar_bg_color)));
		bar.hide();

		startHandler();

		findViews();

		Bundle bd = getIntent().getExtras();

		// Reuses an edit fragment the fragment manager already holds under its tag, and builds a
		// new one only if none is found.
		_record_edit_frg = (RecordEditFragment) getSupportFragmentManager().findFragmentByTag(FragUtils.getName(FragID.RECORD_EDIT));
		if (_record_edit_frg == null) {
			_record_edit_frg = (RecordEditFragment) FragUtils.getFragment(FragID.RECORD_EDIT, null);
		}

		// The isAdded check keeps a fragment that is already attached from being given new
		// arguments or added a second time.
		if (_record_edit_frg != null && !_record_edit_frg.isAdded()) {
			_record_edit_frg.setArguments(bd);

			FragmentTransaction ft2 = getSupportFragmentManager()
					.beginTransaction();
			ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			ft2.replace(R.id.content_view, _record_edit_frg, FragUtils.getName(FragID.RECORD_EDIT));
			// The edit fragment takes a back stack entry of its own; onBackPressed relies on this
			// when it checks for more than one entry.
			ft2.addToBackStack(null);
			ft2.commit();
		}

		// Both actions go to one receiver, which reads the extra named after whichever action
		// arrived.
		intentFilterTakePicture = new IntentFilter();
		intentFilterTakePicture.addAction("PREF_SEND_CHAT_IMAGE");
		intentFilterTakePicture.addAction("PREF_CHOOSE_PHOTO");
		takePictureReceiver = new TakePictureReceiver();

	}

	void findViews() {

	}

	public class TakePictureReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String _action = intent.getAction();
			Log.e(TAG, "onReceive>> " + _action);
			isTakePicture = false;

			// the file name is carried in the extra keyed by the action itself
			String path = intent.getStringExtra(_action);
			// The extra is treated as a name relative to the cache directory, so "a.jpg" becomes
			// <cacheDir>/a.jpg.
			File file = new File(mContext.getCacheDir(), path);
			if (!isInsideCacheDir(file)) {
				Log.e(TAG, "onReceive>> ignored file outside cache dir");
				return;
			}
			_record_edit_frg.addPhoto(file.getAbsolutePath());
		}

	}

	/**
	 * Canonical paths resolve ".." segments and links, so "../x" ends up outside the base and is
	 * rejected. The trailing separator keeps a sibling such as "cache2" from matching the prefix,
	 * and it also rejects the cache directory itself. Any IOException counts as outside.
	 */
	private boolean isInsideCacheDir(File file) {
		try {
			String base = mContext.getCacheDir().getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}


	@Override
	public void onBackPressed() {

		// While a picture screen is showing, Back pops only the top entry, and only when there is
		// more than one, so the edit fragment's entry stays.
		if (isTakePicture) {

			FragmentManager fm = getSupportFragmentManager();
			if (fm.getBackStackEntryCount() > 1) {
				fm.popBackStackImmediate();
			}
			isTakePicture = false;

		} else {
			// If the edit fragment's confirm-dialog flag is set, Back only clears it; otherwise it
			// calls confirmLeaveNew. This path never finishes the activity itself.
			if (_record_edit_frg._is_confirm_dlg_showing) {
				_record_edit_frg._is_confirm_dlg_showing = false;
			} else {
				_record_edit_frg.confirmLeaveNew();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopHandler();
	}

	TakePictureReceiver takePictureReceiver;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Both results are discarded, and the event is passed on unchanged.
		event.getAction();
		event.getKeyCode();

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				// Consumes the menu key so the default menu handling never runs.
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A rating fragment found by tag is reused as is, and bd is applied only to a newly built one.
	 * The replace call gives it no tag.
	 */
	public void changeToRating(Bundle bd) {
		RatingFragment _rating = (RatingFragment) getSupportFragmentManager()
				.findFragmentByTag(FragUtils.getName(FragID.RATING));
		if (_rating == null) {
			_rating = (RatingFragment) FragUtils.getFragment(
					FragID.RATING, bd);
		}

		if (_rating != null) {

			FragmentTransaction ft2 = getSupportFragmentManager()
					.beginTransaction();
			ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			ft2.replace(R.id.content_view, _rating);
			ft2.addToBackStack(null);
			ft2.commit();
		}
	}

	/**
	 * The flag is reset first, then set only for CHAT_TAKE_PICTURE. add, unlike replace, keeps the
	 * edit fragment beneath it. commitAllowingStateLoss lets the commit go ahead even after the
	 * state has been saved.
	 */
	public void replaceFragment(FragID id, Bundle args) {
		isTakePicture = false;

		if (id == FragID.CHAT_TAKE_PICTURE) {
			isTakePicture = true;
		}
		Fragment _frg = getSupportFragmentManager()
				.findFragmentByTag(FragUtils.getName(id));
		if (_frg == null) {
			_frg = FragUtils.getFragment(id, args);
		}

		if (_frg != null) {
			FragmentTransaction ft2 = getSupportFragmentManager()
					.beginTransaction();

			ft2.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
					R.anim.slide_left_in, R.anim.slide_right_out);
			ft2.add(R.id.content_view, _frg);
			ft2.addToBackStack(null);
			ft2.commitAllowingStateLoss();
		}
	}



}
