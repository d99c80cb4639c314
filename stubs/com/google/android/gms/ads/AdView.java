// Stand-in for the ad SDK's banner view, which can't be had here: a plain empty view that
// MainActivity lays out and shows or hides. It loads and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private String adUnitId;
	private AdSize adSize;
	private AdRequest lastRequest;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	/** Remembers the request; there is no ad network to send it to. */
	public void loadAd(AdRequest request) {
		lastRequest = request;
	}

	public void destroy() {
		lastRequest = null;
	}
}
