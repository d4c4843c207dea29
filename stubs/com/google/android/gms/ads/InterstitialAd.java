/*
 * Stand-in for the ads SDK's full-screen ad: an ad service is not rebuilt here. It loads nothing
 * from anywhere: loadAd makes it ready, and showing it shows nothing and uses it up.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	/** Whether an ad is loaded and ready to show. */
	public boolean isLoaded() {
		return loaded;
	}

	/** Shows the loaded ad. */
	public void show() {
		loaded = false;
	}
}
