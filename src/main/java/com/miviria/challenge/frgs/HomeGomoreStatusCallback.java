/*
 * Passes a finished GetGomoreStatusTask's status to HomeFragment.refreshGomoreStatus, and drops
 * the result when the task reports failure.
 */
package com.miviria.challenge.frgs;

import com.miviria.challenge.datas.GomoreStatus;
import com.miviria.challenge.frgs.utils.GetGomoreStatusTask;

class HomeGomoreStatusCallback implements GetGomoreStatusTask.TaskCallback {
	final HomeFragment homeFragment;

	HomeGomoreStatusCallback(HomeFragment homeFragment) {
		this.homeFragment = homeFragment;
	}

	@Override
	public void onFinish(boolean ok, GomoreStatus status) {
		if (ok == false)
			return;

		homeFragment.refreshGomoreStatus(status);
	}
}
