/*
 * Fetches the country list on a worker thread. On the UI thread it passes the raw response first
 * to an optional callback, then, wrapped in a CountryMgr, to the PersonalEditDataView held in a
 * given layout's tag. Preferences come from whichever of MWMainActivity or RecordEditActivity
 * hosts the task. Both delivery paths are skipped when the request fails.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.mgrs.CountryMgr;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.PersonalEditDataView;

import java.lang.ref.WeakReference;

public class UrLoadCountryTask extends AsyncTask<Void, Void, String> {
	private final WeakReference<LinearLayout> _p_layout_ref;
	private final Context _cxt;

	public UrLoadCountryTask(Context ctx, LinearLayout layout) {
		_cxt = ctx;
		_p_layout_ref = new WeakReference<LinearLayout>(layout);
	}
	
	public UrLoadCountryTask(Context ctx) {
		_cxt = ctx;
		_p_layout_ref = null;
	}
	
	public interface TaskCallback {
		public void onFinish(String result);
	}
	
	public TaskCallback taskCallback;
	
	public void setTaskCallback(TaskCallback callback) {
		this.taskCallback = callback;
	}

	@Override
	protected String doInBackground(Void... params) {
		String m = null;
		try {
			MwPref mMwPref = null;
			// Any other kind of context leaves the preferences null, so no request is made and the
			// result stays null.
			if (_cxt instanceof MWMainActivity) mMwPref = ((MWMainActivity)_cxt).getPref();
			if (_cxt instanceof RecordEditActivity) mMwPref = ((RecordEditActivity) _cxt).getPref();
			if (mMwPref != null) {
				MwUser mMwUser = new MwUser(mMwPref);
				MwBase.RetVal retval = mMwUser.getCountryList();
				if (retval.isOK())
					m = retval.ret_str;
			}
		} catch (Exception ex) {
			Log.e("EA_DEMO", "Error fetching product list", ex);
		}
		return m;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The callback fires only on success, and before the layout update, so it sees the
		// response before the view's CountryMgr is replaced.
		if (taskCallback != null && result != null) {
			taskCallback.onFinish(result);
		}
		if (result != null && _p_layout_ref != null) {
			LinearLayout layout = _p_layout_ref.get();
			if (layout != null) {
				PersonalEditDataView e_country_view = (PersonalEditDataView) layout
						.getTag();

				if (e_country_view != null) {
					e_country_view.setCountryMgr(new CountryMgr(result));
				}
			}
		}
	}
	
	
}
