/*
 * Fetches the city list for one country id on a worker thread. Back on the UI thread, it wraps the
 * raw response in a CityMgr and hands it to the PersonalEditDataView stored as the tag of a given
 * layout. The request takes its preferences from the hosting MWMainActivity, so the context must
 * be that activity.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.mgrs.CityMgr;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.PersonalEditDataView;

import java.lang.ref.WeakReference;

public class UrLoadCityTask extends AsyncTask<Void, Void, String> {
	/**
	 * Weak so a pending request does not keep the layout alive. It is null when the two-argument
	 * constructor is used, and then onPostExecute delivers nothing.
	 */
	private final WeakReference<LinearLayout> _p_layout_ref;
	private final Context _cxt;
	private final int _country_id;

	public UrLoadCityTask(Context ctx, LinearLayout layout, int country_id) {
		_cxt = ctx;
		_p_layout_ref = new WeakReference<LinearLayout>(layout);
		_country_id = country_id;
	}

	public UrLoadCityTask(Context ctx, int country_id) {
		_cxt = ctx;
		_p_layout_ref = null;
		_country_id = country_id;
	}

	@Override
	protected String doInBackground(Void... params) {
		String m = null;
		try {
			// If the context is not an MWMainActivity, the cast throws here. The catch below turns
			// that into a null result, the same as any failed request.
			MwPref mMwPref = ((MWMainActivity) _cxt).getPref();
			MwUser mMwUser = new MwUser(mMwPref);
			MwBase.RetVal retval = mMwUser.getCityList(String.valueOf(_country_id));
			if (retval.isOK())
				m = retval.ret_str;
		} catch (Exception ex) {
			Log.e("EA_DEMO", "Error fetching product list", ex);
		}
		return m;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// A null result means the request failed or was rejected. A null layout reference or a
		// collected layout also drops the response without notice.
		if (result != null && _p_layout_ref != null) {
			LinearLayout layout = _p_layout_ref.get();
			if (layout != null) {
				PersonalEditDataView e_city_view = (PersonalEditDataView) layout
						.getTag();

				if (e_city_view != null) {
					e_city_view.setCityMgr(new CityMgr(_country_id, result));
				}

			}
		}
	}

}
