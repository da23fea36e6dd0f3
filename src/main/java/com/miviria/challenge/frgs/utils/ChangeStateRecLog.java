/*
 * Sends a new state for the record-log entry identified by a timestamp, off the UI thread. It uses
 * the preferences passed in instead of looking them up from a context. The success flag is
 * computed, but nothing uses it: onPostExecute only calls super.
 */
package com.miviria.challenge.frgs.utils;

import android.os.AsyncTask;

import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.utils.prefs.MwPref;

public class ChangeStateRecLog extends AsyncTask<Void, Void, Boolean> {

	long _tr_time_stamp = 0;
	int _state = 0;
	MwPref _pref;
	
	public ChangeStateRecLog(MwPref pref,long tr_time_stamp,int state) {
		_pref = pref;
		_tr_time_stamp = tr_time_stamp;
		_state = state;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean ret = false;
		
		try {
			// A null pref skips the request and the result is false; no context cast is involved,
			// so this task works from any caller.
			if (_pref != null) {
				MwBase.RetVal ret_val = new MwRecord(_pref).ChangeStateRecLog(_tr_time_stamp,_state);
				if (ret_val.isOK()) {
					ret = true;
				}
			}
		}catch (Exception e) {
            e.printStackTrace();
		}

		return ret;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		super.onPostExecute(success);
	}
}
