/*
 * Runnable that makes the activity's ad view visible and loads the activity's stored ad request
 * into it, unless the view is already shown.
 */
package com.alnoren.tibbylite;

import android.view.View;

class AdShowTask implements Runnable {
	final MainActivity activity;
	AdShowTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.adView.isShown()) {
			activity.adView.setVisibility(View.VISIBLE);
			activity.adView.loadAd(activity.adRequest);
		}
	}

}
