/*
 * Drives voice prompts, lap counting, speed checks and a metronome during a GPS workout, on top of
 * a TripStatistics, a PauseUtils and a RunTrackBeacon it owns. The constructor reads switches from
 * MwPref, but the lap marks, voice unit and sport types, speed check period and metronome beat are
 * set only by a setTrainer overload, so one of them must run before newTrack. Each GPS fix goes
 * through addLocation, which feeds the statistics, counts laps and gathers distance for the speed
 * check. The voiceBy methods are polled separately: they compare active time, meaning total time
 * minus pause time, with marks that move on by a fixed step each time they fire. Pause, resume,
 * start and end calls forward to PauseUtils, TripStatistics and the metronome, and each queues a
 * voice event.
 */
package com.miviria.challenge.services.utils;

import android.content.Context;
import android.location.Location;

import com.miviria.challenge.datas.WorkoutPref;
import com.miviria.challenge.services.stats.TripStatistics;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.voices.VoicePrompt;

public class Trainer {
	// 6.0 selects voice sport type 0, any other value type 1
	double _workout_type = 6.0;
	boolean _enable_auto_pause_mode = false;

	// lap parameter
	boolean _lap_mode = false;
	int _lap_type = 0;
	int _lap_cond = 2;

	// voice parameter
	int _finish_lap_count = 0;
	/**
	 * Metres covered in the current lap. Being an int, each += in addLocation truncates the sum,
	 * so a 3.7 m step adds 3.
	 */
	int _cur_lap_distance = 0;
	boolean _en_voice_prompt = false;
	/**
	 * Next active-time mark in ms for a time prompt, moved on by _voice_time_inc after each
	 * prompt; with 300000 the prompts come at 5, 10 and 15 minutes of active time.
	 */
	long _voice_time_thread = 0;
	long _voice_time_inc = 0;
	/**
	 * Next total distance in metres that closes a lap in lap type 0, moved on by
	 * _voice_distance_inc, e.g. 400, 800, 1200.
	 */
	double _voice_distance_thread = 0;
	double _voice_distance_inc = 0;
	boolean _voice_en = false;

	// speed monitor
	boolean _speed_monitor = false;
	int _speed_monitor_type = 0;
	/**
	 * Period in ms between speed checks; the 3 minute default holds unless setTrainer picks speed
	 * monitor type 0 to 3.
	 */
	long _speed_monitor_time_thread = 180000;
	long _speed_monitor_time_inc = 180000;

	// metronome parameter
	boolean _metronome_on = false;
	boolean _metronome_c = true;
	/**
	 * Beat interval in ms, 60000 divided by steps per minute; it stays 0 until setTrainer runs,
	 * which keeps startMetronome from creating a metronome.
	 */
	int _metronome_ms = 0;
	Metronome _metronome;

	// total accepted distance
	double _length = 0.0;
	
	// voice prompt
	int _voice_sport_type;
	int _voice_unit_type;
	
	// speed monitor
	double _check_length = 0.0;

	Context _ctx;
	MwPref _mw_pref;
	// members
	TripStatistics _stats;
	PauseUtils _pause_util;
	RunTrackBeacon _run_track_beacon;
	/**
	 * Last kept fix, used for the step distance in addLocation and as the end of the time window
	 * in voiceBySpeed.
	 */
	Location _last_location;
	/**
	 * Fix at the last speed check; its time and that of _last_location bound the window over which
	 * _check_length was gathered.
	 */
	Location _last_check_location;

	VoicePrompt _voice_prompt;

	/**
	 * Reads the on/off switches from MwPref and starts the shared voice prompt instance; lap type,
	 * marks and metronome beat keep their field defaults until setTrainer runs.
	 */
	public Trainer(Context ctx, MwPref mw_pref) {
		_ctx = ctx;
		_mw_pref = mw_pref;
		_stats = new TripStatistics(_mw_pref.getGPSWorkoutTypeSelected());
		_pause_util = new PauseUtils(null);
		_run_track_beacon = new RunTrackBeacon(-1.0);

		_enable_auto_pause_mode = _mw_pref.getWorkoutAutoPauseMode();

		_lap_mode = _mw_pref.getWorkoutIsLapMode();

		_en_voice_prompt = _mw_pref.getWorkoutIsVoicePrompt();
		_voice_en = _mw_pref.getServiceWorkoutVoiceEncouragement();
		_speed_monitor = mw_pref.getWorkoutIsSpeedMonitor();

		_metronome_on = _mw_pref.getWorkoutMetronomeOnoff();
		_metronome_c = _mw_pref.getServiceWorkoutMetronomeContinue();

		// setting the sound assets
		VoicePrompt.setting(_ctx.getAssets());
		_voice_prompt = VoicePrompt.getInstance(_ctx);
		_voice_prompt.start();
	}

	public RunTrackBeacon getRunTrackBeacon() {
		return _run_track_beacon;
	}

	/**
	 * Hands back the instance taken with getInstance in the constructor.
	 */
	public void onDestroy() {
		VoicePrompt.freeInstance(_voice_prompt);
	}

	public void newTrack(PauseUtils.Event ev) {
		_pause_util.trackOn(_enable_auto_pause_mode);
		// Only fixed-track laps (type 2) reset the beacon; the null branch rebuilds it with the
		// same -1.0 argument.
		if (_lap_mode && _lap_type == 2) {
			if (_run_track_beacon == null)
				_run_track_beacon = new RunTrackBeacon(-1.0);
			else
				_run_track_beacon.reset(-1.0);
		}
		// Does nothing unless the metronome is switched on and setTrainer has set a positive beat.
		startMetronome();

		// enqueue voice prompt (event 1: track start)
		VoicePrompt.add(2, _voice_sport_type, _voice_unit_type,
				1, 0, 0.0, 0.0, _voice_en, 0.0, 0);
	}

	/**
	 * Stops and drops the metronome, so a later newTrack builds a fresh one.
	 */
	public void endTrack() {
		_pause_util.trackOff();
		stopMetronome();

		// enqueue voice prompt (event 4: track end)
		VoicePrompt.add(2, _voice_sport_type, _voice_unit_type,
				4, 0, 0.0, 0.0, false, 0.0, 0);
	}

	/**
	 * Keeps PauseUtils, the statistics and the metronome in step; pauseMetronome is a no-op when
	 * no metronome was started.
	 */
	public void pauseOn(boolean is_manual) {
		_pause_util.pauseOn(is_manual);
		_stats.pause();
		pauseMetronome(true);

		// enqueue voice prompt (event 2: pause on)
		VoicePrompt.add(2, _voice_sport_type, _voice_unit_type,
				2, 0, 0.0, 0.0, false, 0.0, 0);
	}

	public void pauseOff(boolean is_manual) {
		_pause_util.pauseOff(is_manual);
		_stats.resume();
		pauseMetronome(false);

		// enqueue voice prompt (event 3: pause off)
		VoicePrompt.add(2, _voice_sport_type, _voice_unit_type,
				3, 0, 0.0, 0.0, false, 0.0, 0);
	}

	/**
	 * Fires on active time, not distance: when lap type 0 runs unpaused, a time step is set and
	 * active ms exceed _voice_time_thread, it queues a prompt with active seconds, distance
	 * divided by 1000 and average speed times 3.6, then moves the mark on one step.
	 * _voice_time_inc is nonzero only after setTrainer chose lap condition 5, 6 or 7.
	 */
	public boolean voiceByDistance() {
		if (_pause_util.currentOnPause() == false && _lap_mode == true
				&& _lap_type == 0) {
			if (_voice_time_inc > 0
					&& (_stats.getTotalTime() - _pause_util.getTotalPauseTime()) > _voice_time_thread) {
				VoicePrompt.add(
						2,
						_voice_sport_type,
						_voice_unit_type,
						0,
						(int) ((_stats.getTotalTime() - _pause_util
								.getTotalPauseTime()) / 1000),
						(_stats.getTotalDistance() / 1000),
						(_stats.getAverageSpeed() * 3.6), false, 0.0, 0);
				_voice_time_thread += _voice_time_inc;
				return true;
			}
		}
		return false;
	}

	/**
	 * Same prompt and step logic for lap type 1, but with no check on the step: if _voice_time_inc
	 * is still 0 the mark never moves, so once active time passes it, every call queues a prompt
	 * and returns true.
	 */
	public boolean voiceByTime() {
		if (_pause_util.currentOnPause() == false && _lap_mode == true
				&& _lap_type == 1) {
			if ((_stats.getTotalTime() - _pause_util.getTotalPauseTime()) > _voice_time_thread) {
				// enqueue voice prompt
				VoicePrompt.add(
						2,
						_voice_sport_type,
						_voice_unit_type,
						0,
						(int) ((_stats.getTotalTime() - _pause_util
								.getTotalPauseTime()) / 1000),
						(_stats.getTotalDistance() / 1000),
						(_stats.getAverageSpeed() * 3.6), false, 0.0, 0);
				_voice_time_thread += _voice_time_inc;
				return true;
			}
		}
		return false;
	}

	// speed calculate methods
	// to query current speed monitor by period method
	public boolean voiceBySpeed() {
		if (_pause_util.currentOnPause() == false && _speed_monitor == true) {
			if (_speed_monitor_type >= 0
					&& (_stats.getTotalTime() - _pause_util.getTotalPauseTime()) > _speed_monitor_time_thread) {
				double speed = 0.0;
				long ll = 0;

				if (_last_location != null
						&& _last_check_location != null) {
					ll = _last_location.getTime()
							- _last_check_location.getTime();
				}
				// ll / 1000 is integer division, so the window counts whole seconds: 10 m over
				// 2500 ms gives 10 / 2 = 5 m/s, announced as 18 km/h. A window under a second, or
				// a missing fix, leaves speed at 0.
				if (ll >= 1000) {
					speed = _check_length / (double) (ll / 1000);
				}

				// A zero speed queues nothing and returns false, but the reset below still moves
				// the mark, clears _check_length and restarts the window at the last fix.
				if (speed > 0.0) {
					VoicePrompt.add(
							1,
							_voice_sport_type,
							_voice_unit_type,
							6,
							(int) ((_stats.getTotalTime() - _pause_util
									.getTotalPauseTime()) / 1000),
							(_stats.getTotalDistance() / 1000), (speed * 3.6),
							false, 0.0, 0);

					_speed_monitor_time_thread += _speed_monitor_time_inc;
					_check_length = 0.0;
					_last_check_location = _last_location;
					return true;
				}
				_speed_monitor_time_thread += _speed_monitor_time_inc;
				_check_length = 0.0;
				_last_check_location = _last_location;
			}
		}
		return false;
	}

	// other method
	public TripStatistics getTripStat() {
		return _stats;
	}

	public PauseUtils getPauseUtil() {
		return _pause_util;
	}

	public boolean lapMode() {
		return _lap_mode;
	}

	public int lapType() {
		return _lap_type;
	}

	public boolean enableLapVoice() {
		return _en_voice_prompt;
	}

	public boolean enableSpeedMonitor() {
		return _speed_monitor;
	}

	public int getSpeedMonitorType() {
		return _speed_monitor_type;
	}

	public long getSpeedMonitorTimeThread() {
		return _speed_monitor_time_thread;
	}

	public int getFinishLapCount() {
		return _finish_lap_count;
	}

	public int getCurrentLapDistance() {
		return _cur_lap_distance;
	}

	public Location getLastLocation() {
		return _last_location;
	}

	/**
	 * Result of addLocation: whether the fix was passed to the statistics and whether it opened a
	 * new lap.
	 */
	public class AddLocationRetValue {
		public boolean keep_this_location = false;
		public boolean is_lap_start = false;

		public AddLocationRetValue(boolean keep_this_location,
				boolean is_lap_start) {
			this.keep_this_location = keep_this_location;
			this.is_lap_start = is_lap_start;
		}
	}

	/**
	 * The first fix is always kept; later ones only if they moved more than zero metres from the
	 * last kept fix or start a lap. A repeat of the last position is dropped without touching the
	 * statistics, the distances or _last_location.
	 */
	public AddLocationRetValue addLocation(Location current_location) {
		boolean is_lap_start = false;
		// the first location is always kept
		boolean keep_location = true;
		double current_delta = 0.0;

		// Wall-clock time, not the fix's own time, is what the statistics receive.
		long current_time = System.currentTimeMillis();

		if (_last_location != null) {
			current_delta = current_location.distanceTo(_last_location);

			if (_lap_mode == true) {
				switch (_lap_type) {
				// regular distance
				case 0:
					_cur_lap_distance += current_delta;
					// Reads the statistics' distance before this fix is added below. With 400 m
					// laps, the count goes to 1 on the first fix after the total passes 400, and
					// the next mark becomes 800.
					if ((_stats.getTotalDistance()) > _voice_distance_thread) {
						_finish_lap_count++;
						_cur_lap_distance = 0;
						is_lap_start = true;
						_voice_distance_thread += _voice_distance_inc;
					}
					break;
				// regular time
				case 1:
					break;
				// fixed track
				case 2:
					// Until the beacon is fixed, fixes are only recorded as run points; once
					// fixed, a lap ends when isIntersect reports the segment from the last kept
					// fix to this one.
					if (_run_track_beacon.isFixed() == true) {
						if (_run_track_beacon.isIntersect(
								_last_location, current_location)) {
							// over cross line, to summary this lap statistics
							// new track start, clear context information
							_finish_lap_count++;
							_cur_lap_distance = 0;
							is_lap_start = true;
						}
					} else {
						// keep current run track to calculate the track
						_run_track_beacon.addRunPoint(current_location);
					}

					break;
				default:
					// do nothing
					break;
				}

				// Queues the lap prompt (event 7) with the lap count; lap type 1 never sets
				// is_lap_start, so it gets no prompt here.
				if (_en_voice_prompt == true && is_lap_start == true
						&& _finish_lap_count > 0) {
					VoicePrompt.add(
							2,
							_voice_sport_type,
							_voice_unit_type,
							7,
							(int) ((_stats.getTotalTime() - _pause_util
									.getTotalPauseTime()) / 1000),
							(_stats.getTotalDistance() / 1000),
							(_stats.getAverageSpeed() * 3.6), false, 0.0,
							_finish_lap_count);
				}
			}
			// A lap start keeps the fix even with zero movement.
			keep_location = is_lap_start || (current_delta > 0);
		}

		if (keep_location) {
			_stats.addLocation(current_location, current_time);
			_length += current_delta;

			// to add speed monitor
			_check_length += current_delta;
			// update last location mark
			_last_location = current_location;
			// Seeds the speed check window with the first kept fix.
			if (_last_check_location == null) {
				_last_check_location = current_location;
			}
		}

		AddLocationRetValue ret = new AddLocationRetValue(keep_location,
				is_lap_start);

		return ret;
	}

	/**
	 * Builds a new Metronome on each call; the volume pref is divided by 100, so 80 gives 0.8 on
	 * both channels.
	 */
	public void startMetronome() {
		if (_metronome_on == true && _metronome_ms > 0) {
			_metronome = new Metronome(_ctx, "ch/metronome.wav");
			_metronome.setContiune(_metronome_c);
			_metronome.setDelay(_metronome_ms);

			float volume = (float) ((float) _mw_pref.getWorkoutVoiceVolume() / 100.0);
			_metronome.setVolume(volume, volume);
			_metronome.start();
		}
	}

	public void stopMetronome() {
		if (_metronome != null) {
			_metronome.stop();
			_metronome = null;
		}
	}

	public void pauseMetronome(boolean is_pause) {
		if (_metronome != null) {
			_metronome.pause(is_pause);
		}
	}

	// set trainer method
	public void setTrainer(WorkoutPref pref) {
		// Applies a WorkoutPref, though encouragement and metronome-continue still come from
		// MwPref. Workout type 6 maps to voice sport type 0, and distance unit 1 maps to voice
		// unit 1.
		_workout_type = pref._workout_type_selected;
		if (_workout_type == 6) {
			_voice_sport_type = 0;
		} else {
			_voice_sport_type = 1;
		}
		if (pref._user_distance_unit == 1) {
			_voice_unit_type = 1;
		} else {
			_voice_unit_type = 2;
		}

		_voice_en = _mw_pref.getServiceWorkoutVoiceEncouragement();
		_metronome_c = _mw_pref.getServiceWorkoutMetronomeContinue();

		_enable_auto_pause_mode = (pref._enable_auto_pause_mode > 0);

		_lap_mode = (pref._is_lap_mode > 0);
		_lap_type = pref._lap_type_selected;
		_lap_cond = pref._lap_cond_selected;

		_en_voice_prompt = (pref._is_voice_prompt > 0);

		_speed_monitor = (pref._is_speed_monitor > 0);
		_speed_monitor_type = pref._speed_monitor_selected;

		_metronome_on = (pref._metronome_on_off > 0) ? true : false;

		// Lap conditions 0 to 4 set distance marks of 400 m, 500 m, 1000 m, half a mile and a
		// mile, and override the voice unit; 5 to 7 set time marks of 5, 10 and 15 minutes. Each
		// call restarts these marks at their first step, and other conditions keep earlier values.
		// Lap type 8 resets the beacon and falls through to default; type 2 changes nothing here.
		switch (_lap_type) {
		case 0:
		case 1:
			switch (_lap_cond) {
			case 0:
				_voice_unit_type = 1;
				_voice_distance_thread = 400;
				_voice_distance_inc = _voice_distance_thread;
				break;
			case 1:
				_voice_unit_type = 1;
				_voice_distance_thread = 500;
				_voice_distance_inc = _voice_distance_thread;
				break;
			case 2:
				_voice_unit_type = 1;
				_voice_distance_thread = 1000;
				_voice_distance_inc = _voice_distance_thread;
				break;
			case 3:
				_voice_unit_type = 2;
				_voice_distance_thread = 804.672;
				_voice_distance_inc = _voice_distance_thread;
				break;
			case 4:
				_voice_unit_type = 2;
				_voice_distance_thread = 1609.344;
				_voice_distance_inc = _voice_distance_thread;
				break;
			case 5:
				_voice_time_thread = 300000;
				_voice_time_inc = _voice_time_thread;
				break;
			case 6:
				_voice_time_thread = 600000;
				_voice_time_inc = _voice_time_thread;
				break;
			case 7:
				_voice_time_thread = 900000;
				_voice_time_inc = _voice_time_thread;
				break;
			default:
				break;
			}
			break;
		case 8:
			_run_track_beacon.reset(-1.0);
		default:
			break;
		}

		// Types 0 to 3 pick 30 s, 1, 2 or 3 minutes; any other value keeps the previous period.
		switch (_speed_monitor_type) {
		case 0:
			_speed_monitor_time_thread = 30000;
			_speed_monitor_time_inc = _speed_monitor_time_thread;
			break;
		case 1:
			_speed_monitor_time_thread = 60000;
			_speed_monitor_time_inc = _speed_monitor_time_thread;
			break;
		case 2:
			_speed_monitor_time_thread = 120000;
			_speed_monitor_time_inc = _speed_monitor_time_thread;
			break;
		case 3:
			_speed_monitor_time_thread = 180000;
			_speed_monitor_time_inc = _speed_monitor_time_thread;
			break;
		default:
			break;
		}

		// Integer division: 180 steps per minute gives 333 ms, and a step of 0 throws
		// ArithmeticException.
		_metronome_ms = 60000 / pref._metronome_running_step;

		_pause_util.enableAutoPause(_enable_auto_pause_mode);
	}

	/**
	 * Same setup as setTrainer(WorkoutPref), with every value read from MwPref instead.
	 */
	public void setTrainer() {
		_workout_type = _mw_pref.getGPSWorkoutTypeSelected();
		if (_workout_type == 6) {
			_voice_sport_type = 0;
		} else {
			_voice_sport_type = 1;
		}
		if (_mw_pref.getUserDistanceUnit() == 1) {
			_voice_unit_type = 1;
		} else {
			_voice_unit_type = 2;
		}

		_voice_en = _mw_pref.getServiceWorkoutVoiceEncouragement();
		_metronome_c = _mw_pref.getServiceWorkoutMetronomeContinue();

		_enable_auto_pause_mode = _mw_pref.getWorkoutAutoPauseMode();
		_lap_mode = _mw_pref.getWorkoutIsLapMode();
		_lap_type = _mw_pref.getWorkoutLapTypeSelected();
		_lap_cond = _mw_pref.getWorkoutLapConditionSelected();
		_en_voice_prompt = _mw_pref.getWorkoutIsVoicePrompt();

		_speed_monitor = _mw_pref.getWorkoutIsSpeedMonitor();
		_speed_monitor_type = _mw_pref.getWorkoutSpeedMonitorTypeSelected();
		_metronome_on = _mw_pref.getWorkoutMetronomeOnoff();

		switch (_lap_type) {
		case 0:
		case 1:
			switch (_lap_cond) {
			case 0:
				_voice_unit_type = 1;
				_voice_distance_thread = 400;
				_voice_distance_inc = _voice_distance_thread;
				break;
			case 1:
				_voice_unit_type = 1;
				_voice_distance_thread = 500;
				_voice_distance_inc = _voice_distance_thread;
				break;
			case 2:
				_voice_unit_type = 1;
				_voice_distance_thread = 1000;
				_voice_distance_inc = _voice_distance_thread;
				break;
			case 3:
				_voice_unit_type = 2;
				_voice_distance_thread = 804.672;
				_voice_distance_inc = _voice_distance_thread;
				break;
			case 4:
				_voice_unit_type = 2;
				_voice_distance_thread = 1609.344;
				_voice_distance_inc = _voice_distance_thread;
				break;
			case 5:
				_voice_time_thread = 300000;
				_voice_time_inc = _voice_time_thread;
				break;
			case 6:
				_voice_time_thread = 600000;
				_voice_time_inc = _voice_time_thread;
				break;
			case 7:
				_voice_time_thread = 900000;
				_voice_time_inc = _voice_time_thread;
				break;
			default:
				break;
			}
			break;
		case 8:
			_run_track_beacon.reset(-1.0);
		default:
			break;
		}

		switch (_speed_monitor_type) {
		case 0:
			_speed_monitor_time_thread = 30000;
			_speed_monitor_time_inc = _speed_monitor_time_thread;
			break;
		case 1:
			_speed_monitor_time_thread = 60000;
			_speed_monitor_time_inc = _speed_monitor_time_thread;
			break;
		case 2:
			_speed_monitor_time_thread = 120000;
			_speed_monitor_time_inc = _speed_monitor_time_thread;
			break;
		case 3:
			_speed_monitor_time_thread = 180000;
			_speed_monitor_time_inc = _speed_monitor_time_thread;
			break;
		default:
			break;
		}

		// Same beat formula; a zero running step from MwPref throws here too.
		_metronome_ms = 60000 / _mw_pref.getWorkoutMetronomeRunningStep();

		_pause_util.enableAutoPause(_enable_auto_pause_mode);
	}
}
