/*
 * Tracks manual and automatic pause for a recorded track and sums the time spent paused. trackOn
 * starts a track in the running state and trackOff returns to the paused state. autoPause is fed
 * each location: three consecutive fixes slower than AUTO_PAUSE_SPEED_THREAD turn auto pause on
 * and three consecutive faster fixes turn it off, with buffered fixes handed back through
 * Event.goodLocation. _pause_at holds the start of the current pause, 0 when none, and each
 * finished pause adds into _total_pause_time.
 */
package com.miviria.challenge.services.utils;

import android.location.Location;

import java.util.ArrayList;

public class PauseUtils {

	// auto pause utils
	public static final double AUTO_PAUSE_SPEED_THREAD = 0.28;
	
	public interface Event {
		void autoPauseOn();
		void autoPauseOff();
		void goodLocation(Location l);
	}
	
	boolean 			_auto_pause_enabled = false;
	/**
	 * Both start true, so before trackOn the tracker reads as paused and autoPause returns false.
	 */
	boolean 			_on_pause = true;
	boolean 			_on_auto_pause = true;
	long 				_pause_at = 0;
	long 				_total_pause_time = 0;
	ArrayList<Location> _auto_pause_locs = new ArrayList<Location>();
	Event 				_evt;
	
	public PauseUtils(Event evt) {
		_evt = evt;
	}
	
	public void setEvent(Event evt) {
		_evt = evt;
	}
	
	public void trackOn(final boolean pause_enable)
	{
		_auto_pause_enabled = pause_enable;
		_on_pause = false;
		_on_auto_pause = false;
		_pause_at = 0;
		_total_pause_time = 0;
		_auto_pause_locs.clear();
	}
	
	public void trackOff()
	{
		_auto_pause_enabled = false;
		_on_pause = true;
		_on_auto_pause = true;
		_pause_at = 0;
		_total_pause_time = 0;
		_auto_pause_locs.clear();
	}
	
	public boolean onPause() {
		return _on_pause;
	}
	
	public void enableAutoPause(final boolean enable)
	{
		if (_auto_pause_enabled == enable)
			return;

		// Ending auto pause here books its elapsed time; autoPauseOff does nothing while a manual
		// pause is on.
		if (!enable && _on_auto_pause)
			autoPauseOff();
		_auto_pause_enabled = enable;
	}
	
	public boolean onAutoPause() {
		return _on_auto_pause;
	}
	
	private void 
	autoPauseOn()
	{
		if (_on_pause) 
			return;
		if (_on_auto_pause) // if it is already on auto pause state, do nothing
			return;
		_on_auto_pause = true;
		_pause_at = System.currentTimeMillis();
		_auto_pause_locs.clear();
	}
	
	private void 
	autoPauseOff()
	{
		if (_on_pause) 
			return;
		_on_auto_pause = false;
		if (_pause_at > 0)
		{
			long pause_period = System.currentTimeMillis() - _pause_at;
			_total_pause_time += pause_period;
		}
		
		_pause_at = 0;
		_auto_pause_locs.clear();
	}
	
	/**
	 * Watch-driven calls change nothing; an auto pause already running keeps its _pause_at, so its
	 * time is counted once as part of the manual pause.
	 */
	public void pauseOn(boolean isWatch) 
	{
		if (isWatch) 
			return;
		
		_on_pause = true;
		if (_on_auto_pause)
			_on_auto_pause = false;
		
		if (_pause_at == 0)
			_pause_at = System.currentTimeMillis();
		_auto_pause_locs.clear();
	}
	
	public void pauseOff(boolean isWatch)
	{
		if (isWatch)
			return;
		
		_on_auto_pause = false;
		_on_pause = false;
		if (_pause_at > 0)
		{
			long pause_period = System.currentTimeMillis() - _pause_at;
			_total_pause_time += pause_period;
		}
		
		_pause_at = 0;
		_auto_pause_locs.clear();
	}
	
	/**
	 * Returns false while manually paused, true whenever auto pause is disabled, true for a fast
	 * fix outside auto pause or for the fix that ends auto pause, and false otherwise.
	 */
	public boolean 
	autoPause(Location l) 
	{
		if (_on_pause)
			return false;
		if (!_auto_pause_enabled)
			return true;
		
		boolean ret = false;
		if (_on_auto_pause)
		{
			if (l.getSpeed() < AUTO_PAUSE_SPEED_THREAD) 	// still below walking speed threshold
				_auto_pause_locs.clear();
			else 
			{
				if (_auto_pause_locs.size() < 2)
					_auto_pause_locs.add(l);
				else
				{
					int i = 0;
					for (i=0; i<_auto_pause_locs.size(); i++) {
						if (_evt != null) {
							_evt.goodLocation(_auto_pause_locs.get(i));
						}
					}
					autoPauseOff();
					if (_evt != null) {
						_evt.autoPauseOff();
					}
					ret = true;
				}
			}
		} 
		else
		{
			// Outside auto pause, the first two slow fixes are buffered; the third slow fix passes
			// the first buffered fix to goodLocation and turns auto pause on, which clears the
			// buffer.
			if (l.getSpeed() < AUTO_PAUSE_SPEED_THREAD) // walking speed threshold. 
			{
				if (_auto_pause_locs.size() < 2)
					_auto_pause_locs.add(l);
				else 
				{
					if (_evt != null) {
						_evt.goodLocation(_auto_pause_locs.get(0));
					}
					autoPauseOn();
					if (_evt != null) {
						_evt.autoPauseOn();
					}
				}
			} 
			else
			{
				ret = true;
				for (int i=0; i<_auto_pause_locs.size(); i++) {
					if (_evt != null) {
						_evt.goodLocation(_auto_pause_locs.get(i));
					}
				}
				_auto_pause_locs.clear();
			}
		}
		
		return ret;
	}
	
	public boolean currentOnPause() {
		return _on_pause || _on_auto_pause;
	}
	
	public long getPauseAt() {
		return _pause_at;
	}
	
	/**
	 * Includes a pause still running: with 5000 ms booked and a pause begun 2000 ms ago this
	 * returns 7000.
	 */
	public long getTotalPauseTime() {
		if (_pause_at == 0)
			return _total_pause_time;
		else
			return _total_pause_time + (System.currentTimeMillis() - _pause_at);
	}
	
	public void clearAutoPauseLocs() {
		_auto_pause_locs.clear();
	}
	
	/**
	 * Returns the live buffer, so changes made through it affect the next autoPause call.
	 */
	public ArrayList<Location> getAutoPauseLocs() {
		return _auto_pause_locs;
	}
}
