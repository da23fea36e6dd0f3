/*
 * Plays spoken workout prompts one at a time from a queue, on a singleton background thread.
 * Callers add events with a priority, and the run loop takes the first event when nothing is
 * playing. A native library turns each event into a list of words, and each word maps to an audio
 * file under a language folder in the app assets. The words are chained through MediaPlayer
 * completion callbacks. Every end path clears the shared static play state and gives up audio
 * focus, which lets the loop move to the next event.
 */
package com.miviria.challenge.voices;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.miviria.challenge.utils.prefs.MwPref;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * All state is static, so the single thread and the static add, play and setVolume calls share one
 * queue, player and playing event.
 */
public class VoicePrompt extends Thread {

	/**
	 * Assigned only by the constructor, so getInstance must run before the loop reads the
	 * preference.
	 */
	private static MwPref mwPref = null;
	// priority
	public static final int VP_PROITY_QUEUE			= 0;
	/**
	 * LOW is queued only when nothing is playing or waiting. TOP cuts the current event short and
	 * empties the queue first.
	 */
	public static final int VP_PROITY_LOW			= 1;
	public static final int VP_PROITY_TOP			= 2;
	
	public static final int VP_SPORT_RUNNING		= 0;
	public static final int VP_SPORT_CYCLING		= 1;
	
	public static final int VP_UNIT_METRIC			= 1;
	public static final int VP_UNIT_IMPERIAL		= 2;

	/**
	 * Used as an index into _lang_sub, so English gives "en/" and Chinese gives "ch/".
	 */
	public static final int VP_LANG_ENGLISH			= 0;
	public static final int VP_LANG_CHINESE			= 1;
	
	// prompt type
	public static final int VP_PROMPT_FEEDBACK 				= 0;
	public static final int VP_PROMPT_START					= 1;
	public static final int VP_PROMPT_PAUSE					= 2;
	public static final int VP_PROMPT_CONTINUE				= 3;
	public static final int VP_PROMPT_FINISH				= 4;
	public static final int VP_PROMPT_SUMMARY				= 5;
	public static final int VP_PROMPT_SPEED_MONITOR			= 6;
	public static final int VP_PROMPT_RUN_TRACK_FEEDBACK	= 7;
	public static final int VP_PROMPT_METRONOME				= 8;
	public static final int VP_PROMPT_FINISH_RUN			= 9;
	/**
	 * A silent pause event whose time value is the number of seconds to wait before the next
	 * event.
	 */
	public static final int VP_PROMPT_SLEEP					= 100;
	
	private static AudioManager audioManager;
	/**
	 * Focus changes are not acted on; the listener only identifies this client when focus is
	 * requested and abandoned.
	 */
	private static AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};
	
	static {
		// A missing library is ignored so the class still loads.
		try {
			System.loadLibrary("challengelib");
		}  catch (UnsatisfiedLinkError e) {
		}
	}
	
	// lang sub path
	static final String []	_lang_sub = {"en/", "ch/"};
	
	/**
	 * Set by setting(). If it is still null, openFd throws inside playIdx and the general catch
	 * ends the event.
	 */
	static AssetManager 	_asset_mgr;
	static MediaPlayer		s_mp = null;
	/**
	 * True from the moment an event is taken until its last word completes or fails. While it is
	 * true, the run loop keeps sleeping.
	 */
	static volatile boolean	s_in_play = false;
	static int				s_lang_type = VP_LANG_CHINESE;
	
	/**
	 * Written by the player thread and callbacks and read by add callers, hence volatile.
	 */
	static volatile VoiceEvent	s_playing_event = null;
	
	// buffer for play voice
	static ArrayList<VoiceEvent>	s_events = new ArrayList<VoiceEvent>();
	
	/**
	 * One queued prompt. It is either a plain number (its sport and unit stay zero) or a feedback
	 * prompt described by its type and measurements.
	 */
	static class VoiceEvent {
		private boolean _is_number		= false;
		private boolean _start_voice	= false;
		
		private int _sport_type, _unit_type, _feedback_type;
		int	_time_in_sec, _int_value;
		double _distance_in_km, _speed_in_kmh, _calory;
		/**
		 * A value of -1 means the event is not prepared yet. After prepare it holds how many words
		 * the event plays.
		 */
		private	volatile int _word_num		= -1;
		private int _word_id		= 0;
		int _lap_count;
		
		public VoiceEvent(int number) {
			_is_number = true;
			_int_value = number;
		}
		
		public VoiceEvent(int sport_type, int unit_type, int feedback_type, int time_in_sec, double distance_in_km, double speed_in_kmh, double calory, int lap_count) {
			_sport_type = sport_type;
			_unit_type = unit_type;
			_feedback_type = feedback_type;
			_time_in_sec = time_in_sec;
			_distance_in_km = distance_in_km;
			_speed_in_kmh = speed_in_kmh;
			_calory = calory;
			_lap_count = lap_count;
		}
		
		public boolean isNumber() { return _is_number; }
		
		public void setStartVoice(boolean start_voice) {
			_start_voice = start_voice;
		}
		
		public int getFeedbackType() { return _feedback_type; }
		public int getTimeInSec() { return _time_in_sec; }
		
		public boolean isPrepare() {
			if (_word_num == -1) return false;
			return true;
		}
		
		/**
		 * Calls init before each build because the native word list is shared and reset per event.
		 * A sleep event claims one word so that isFinish stays false and play reaches the pause.
		 */
		public int prepare() {
			if (_feedback_type == VP_PROMPT_SLEEP) {
				_word_num = 1;
				return _word_num;
			}
			if (_is_number) {
				init(s_lang_type, _sport_type, _unit_type);
				_word_num = setVoiceArrayInteger(_int_value);
				return _word_num;
			}
			init(s_lang_type, _sport_type, _unit_type);
			_word_num = setVoiceArray(_feedback_type, _time_in_sec,
					_distance_in_km, _speed_in_kmh, _start_voice, 0, _calory, _lap_count);

			return _word_num;
		}
		
		/**
		 * A zero word count makes isFinish true. The word already playing still runs to its end,
		 * but the completion callback then stops the chain.
		 */
		public void setFinish() {
			_word_num = 0;
		}
		
		/**
		 * With 3 words, ids 0, 1 and 2 play, and after the third start the id is 3, which is not
		 * below 3, so the event is done.
		 */
		public boolean isFinish() {
			if (_word_id >= _word_num) return true;
			return false;
		}
		
		public int getWordId() { return _word_id; }
		
		public void incWordId() { _word_id++; }
	}

	// single instance
	static VoicePrompt		s_instance = null;
	
	// prompt volume
	static float			s_volume = 1.0f;
	
	private VoicePrompt(Context ctx) {
		audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mwPref = new MwPref(ctx);
	}
	
	/**
	 * Starts the thread only once; later calls while it runs do nothing.
	 */
	@Override
	public synchronized void start() {
		if (!isAlive()) {
			super.start();
		}
	}
	
	@Override
	public void run() {
		// play() returns as soon as the first word starts, and s_in_play stays true until the
		// callbacks finish, so the loop then waits in one-second steps.
		while (true) {
			if (s_in_play == false && s_events.size() > 0) {
				// Focus is requested only under this preference, but every end path abandons focus
				// whatever the preference.
				if (mwPref.getWorkoutNewVoicePromptFlow()) {
					audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC,
							AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				}
				play();
			} else {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Lazily creates the instance without locking and keeps the first caller's Context. It does
	 * not start the thread.
	 */
	public static VoicePrompt getInstance(Context context) {
		if (s_instance == null) {
			s_instance = new VoicePrompt(context);
		}
		return s_instance;
	}
	
	/**
	 * Only clears pending events; the thread and any word already playing continue.
	 */
	public static void freeInstance(VoicePrompt instance) {
		if (s_events != null) {
			synchronized (s_events) {
				s_events.clear();
			}
		}
	}
	
	public static void setting(AssetManager asset_mgr) {
		_asset_mgr = asset_mgr;
		
		// Any language other than Chinese falls back to English prompts.
		String lang = Locale.getDefault().getLanguage();
		if (lang.equals(Locale.CHINESE.getLanguage())) {
			s_lang_type = VP_LANG_CHINESE;
		} else {
			s_lang_type = VP_LANG_ENGLISH;
		}
	}
	
	/* volume range: 0 ~ 100 */
	public static void setVolume(int volume) {
		// Maps 0 to 100 onto 0.0 to 1.0, so 50 gives 0.5. The value also applies to the player
		// that is already open.
		s_volume = (float) (((float) volume) / 100.0);
		if (s_mp != null) {
			s_mp.setVolume(s_volume, s_volume);
		}
	}
	
	public static void play() {
		if (s_events == null || s_events.size() == 0) return;
		synchronized (s_events) {
			try {
				// If another thread cleared the queue between the size check and the lock, remove
				// throws and is caught here.
				s_playing_event = s_events.remove(0);
			} catch (IndexOutOfBoundsException ie) {
				ie.printStackTrace();
			}
		}
		if (s_playing_event == null) return;
		s_in_play = true;
		// Drops any leftover player before a new one is created for this event.
		resetMP();
		
		if (s_playing_event != null) {
			if (s_playing_event.isPrepare() == false) s_playing_event.prepare();
			
			if (s_playing_event.isFinish() == false) {
				if (s_playing_event.getFeedbackType() == VP_PROMPT_SLEEP) {
					try {
						// Sleeps the calling thread, which is the run loop, so no other event
						// starts during the pause.
						sleep(s_playing_event.getTimeInSec() * 1000L);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					s_in_play = false;
					s_playing_event = null;
					audioManager.abandonAudioFocus(audioFocusChangeListener);
				} else {
					s_mp = new MediaPlayer();
					
					playIdx();
				}
			} else {
				s_in_play = false;
				s_playing_event = null;
				audioManager.abandonAudioFocus(audioFocusChangeListener);
			}
		}
	}
	
	public static String voicePath(int index) {
		return getVoiceFile(index);
	}
	
	/**
	 * Plays the word at the event's current id. Listeners are set again after each reset so that
	 * every word chains on completion.
	 */
	private static void playIdx() {
		if (s_mp != null && s_in_play && s_playing_event != null) {
			try {
				s_mp.reset();
				s_mp.setVolume(s_volume, s_volume);
				s_mp.setOnCompletionListener(_m_c_listener);
				s_mp.setOnErrorListener(_m_c_onError);
				
				int word_id = s_playing_event.getWordId();
				String path = voicePath(word_id);
				// The native path is relative to the language folder chosen in setting().
				AssetFileDescriptor afd = _asset_mgr.openFd(_lang_sub[s_lang_type] + path);
				if (afd != null) {
					s_mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					s_mp.prepare();
					s_mp.start();
					
					// Advanced only after a successful start, so the completion callback sees the
					// index of the next word.
					s_playing_event.incWordId();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				
				s_in_play = false;
				resetMP();
				s_playing_event = null;
				audioManager.abandonAudioFocus(audioFocusChangeListener);
			} catch (IllegalStateException s) {
				s_in_play = false;
				resetMP();
				s_playing_event = null;
				audioManager.abandonAudioFocus(audioFocusChangeListener);
			} catch (IOException e) {
				s_in_play = false;
				resetMP();
				s_playing_event = null;
				audioManager.abandonAudioFocus(audioFocusChangeListener);
			} catch (Exception e) {
				s_in_play = false;
				resetMP();
				s_playing_event = null;
				audioManager.abandonAudioFocus(audioFocusChangeListener);
			}
		}
	}
	
	static MediaPlayer.OnCompletionListener _m_c_listener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Plays the next word, or ends the event when all words are done or setFinish cut it
			// short.
			if (s_playing_event != null && s_playing_event.isFinish() == false) {
				playIdx();
			} else {
				s_in_play = false;
				resetMP();
				s_playing_event = null;
				audioManager.abandonAudioFocus(audioFocusChangeListener);
			}
		}
	};
	
	static MediaPlayer.OnErrorListener _m_c_onError = new MediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			s_in_play = false;
			resetMP();
			s_playing_event = null;
			audioManager.abandonAudioFocus(audioFocusChangeListener);
			// Returning true marks the error handled, so MediaPlayer does not also call the
			// completion listener.
			return true;
		}
	};

	public static void add(int type,
					int sport_type, int unit_type, int feedback_type,
					int count_in_min, double distance_in_km, double speed_in_kmh, boolean start_voice,
					double calory, int lap_count) {
		// type: VP_PROITY_QUEUE, VP_PROITY_LOW, VP_PROITY_TOP
		// sport_type: VP_SPORT_RUNNING, VP_SPORT_CYCLING
		// unit_type: VP_UNIT_METRIC, VP_UNIT_IMPERIAL
		// feedback type: VP_PROMPT_FEEDBACK, VP_PROMPT_START, VP_PROMPT_PAUSE ...
		
		synchronized (s_events) {
		// QUEUE and any unrecognised priority simply append the event. count_in_min is stored as
		// the event's time value.
		switch (type) {
		default:
			addEventQueue(sport_type, unit_type, feedback_type, count_in_min, distance_in_km, speed_in_kmh, start_voice,
					calory, lap_count);
			break;
		case VP_PROITY_LOW:
			if (s_events.size() == 0 && s_in_play == false) {
				addEventQueue(sport_type, unit_type, feedback_type, count_in_min, distance_in_km, speed_in_kmh, start_voice,
						calory, lap_count);
			}
			break;
		// Marks the current event finished and drops everything waiting, so this event plays right
		// after the current word ends.
		case VP_PROITY_TOP:
			if (s_playing_event != null) {
				s_playing_event.setFinish();
			}
			s_events.clear();
			addEventQueue(sport_type, unit_type, feedback_type, count_in_min, distance_in_km, speed_in_kmh, start_voice,
					calory, lap_count);
			break;
		}
		}
	}
	
	/**
	 * Always acts with top priority: it cuts the current event short and replaces the queue with
	 * the number.
	 */
	public static void addNumber(int number) {
		synchronized (s_events) {
			if (s_playing_event != null) {
				s_playing_event.setFinish();
			}
			s_events.clear();
			addEventQueue(number);
		}
	}
	
	/**
	 * Callers hold the s_events lock; the event is prepared only later, when it is played.
	 */
	private static void addEventQueue(int sport_type, int unit_type, int feedback_type, int time_in_sec,
									double distance_in_km, double speed_in_kmh, boolean start_voice,
									double calory, int lap_count) {
		VoiceEvent event = new VoiceEvent(sport_type, unit_type, feedback_type, time_in_sec,
									distance_in_km, speed_in_kmh,
									calory, lap_count);
		if (start_voice) {
			event.setStartVoice(true);
		}
		s_events.add(event);
	}
	
	private static void addEventQueue(int number) {
		VoiceEvent event = new VoiceEvent(number);
		s_events.add(event);
	}
	
	/**
	 * Returns null on an empty queue instead of throwing.
	 */
	private static VoiceEvent getFirstEvent() {
		if (s_events.size() == 0) return null;
		return s_events.get(0);
	}
	
	private static VoiceEvent removeFirstEvent() {
		if (s_events.size() == 0) return null;
		return s_events.remove(0);
	}
	
	/**
	 * Releases the player and nulls it so setVolume and playIdx skip it, and play() builds a fresh
	 * one. Errors from a player already in a bad state are swallowed.
	 */
	private static void resetMP() {
		if (s_mp != null) {
			try {
				s_mp.reset();
				s_mp.release();
			} catch (NullPointerException ne) {
			} catch (IllegalStateException s) {
			}
			s_mp = null;
		}
	}
	
	/**
	 * Sets the language, sport and unit used by the following setVoiceArray or
	 * setVoiceArrayInteger call.
	 */
	private static native void init(int lang_type, int sport_type, int unit_type);
	//returns how many words will be played.
	private static native int setVoiceArray(
    		int feedback_index,
    		int time_in_sec,
    		double distance_in_km,
    		double speed_in_kmh,
    		boolean start_voice,
    		int start_index,
    		double calory,
    		int cur_lap);
	/**
	 * Builds the word list for speaking a single integer and returns the word count.
	 */
	private static native int setVoiceArrayInteger(int value);
	/**
	 * Returns the asset path, relative to the language folder, for the word at the given index of
	 * the last built list.
	 */
	private static native String getVoiceFile(int index);
	private static native int getVoiceNum();
 
}
