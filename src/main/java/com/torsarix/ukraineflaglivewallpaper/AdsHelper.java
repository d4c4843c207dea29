/*
 * Loads an interstitial ad from the ad unit id in the string resources, and reports whether the
 * device has a connected network. Both are static helpers. The only state is the shared
 * interstitial field, which loadInterstitial assigns only when the id is not "0".
 */
package com.torsarix.ukraineflaglivewallpaper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final
class AdsHelper {

	public static InterstitialAd interstitial = null;

	public static
	void loadInterstitial(Context context) {
        String INTERSTITIAL = context.getResources().getString(R.string.interstitialAd);
        // An ad unit id of "0" disables the interstitial
        if (!INTERSTITIAL.equals("0")) {
            // The ad object is replaced on every call with a usable id, so the field always holds
            // the most recently requested ad.
            interstitial = new InterstitialAd(context);
			interstitial.setAdUnitId(INTERSTITIAL);

            AdRequest adRequest = new AdRequest.Builder()
					.build();
			interstitial.loadAd(adRequest);
		}
	}

	public static
	boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // A null active network counts as offline, and only the CONNECTED state returns true,
            // so a network still connecting reports false.
            boolean connected = ni != null && ni.getState() == NetworkInfo.State.CONNECTED;
            if (connected) {
                return connected;
            }
		}
		return false;
	}

}
