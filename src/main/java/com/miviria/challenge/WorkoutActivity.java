/*
 * Activity that shows the workout layout with a hidden action bar, keeps a background handler
 * thread for its lifetime and takes over a few keys. The thread starts in onCreate and quits in
 * onDestroy. Back finishes the activity, the volume keys step the music stream with the system
 * volume UI shown, and the menu key is swallowed.
 */
package com.miviria.challenge;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.miviria.challenge.utils.prefs.MwPref;

public class WorkoutActivity extends AppCompatActivity {
	private Handler _bg_h;
	public Handler getBGHandler() { return _bg_h; }

	private Handler _ui_h;
	public Handler getUIHandler() { return _ui_h; }

	private HandlerThread _bg_ht;

	public MwPref getPref() { return _pref; }
	MwPref _pref;
	AudioManager _audio;
	/**
	 * Creates the thread only once. Its handler ignores every message, and the UI handler binds to
	 * the calling thread's looper.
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
	 * Quits the looper and nulls all three fields, so the getters return null afterwards.
	 */
	private void stopHandler() {
		if (_bg_ht != null) {
			_bg_ht.quit();
			_bg_ht = null;
			_bg_h = null;
			_ui_h = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mwsport);
		_pref = new MwPref(this);
		_audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		ActionBar bar = getSupportActionBar();
		bar.setTitle(R.string.workout);
		bar.setIcon(R.drawable.title_logo);
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
		bar.hide();

		startHandler();

		findViews();
	}

	void findViews() {

	}

	@Override
	public void onBackPressed() {
		// Finishes at once, with no fragment back stack handling.
		finish();
	}

	// for onDestroy
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopHandler();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the volume keys, so the default volume handling does not run. If
		// _audio is null the key is still consumed, but the volume does not change.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP: {
			if (_audio != null)	_audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}
			return true;
		
		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			if (_audio != null)	_audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}
			return true;
		case KeyEvent.KEYCODE_MENU:
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	
		// Both results are discarded, and the event is passed on unchanged.
		event.getAction();
		event.getKeyCode();
		
		return super.dispatchKeyEvent(event);
	}
}// WorkoutActivity
