// Stand-in for the Facebook Audience Network interstitial, whose service is not reachable here:
// only the members the app calls. No ad ever loads, so none is shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context, String placementId) {
	}

	public void loadAd() {
	}

	public boolean isAdLoaded() {
		return false;
	}

	public boolean show() {
		return false;
	}
}
