/*
 * Runnable that hides the activity's ad view by setting it GONE, but only when the view exists and
 * is shown.
 */
package com.alnoren.tibbylite;

import android.view.View;

class AdHideTask implements Runnable {
	final MainActivity activity;
	AdHideTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
        if (activity.adView != null && activity.adView.isShown()) {
        	activity.adView.setVisibility(View.GONE);
		}	
	}

}
