package com.cymefen.nameannouncer;

import android.content.Context;

import com.facebook.ads.InterstitialAd;

/**
 * The app's interstitial ad: loadfacebookAd loads one ahead, showIntertitialAds shows it once it
 * has loaded.
 */
public class MyConstant {

	public static String FB_INTERSTITIAL = "fb_interstitial_placement";

	static InterstitialAd interstitialAd;

	public static void loadfacebookAd(Context context) {
		// Each call replaces the ad held before.
		interstitialAd = new InterstitialAd(context, FB_INTERSTITIAL);
		interstitialAd.loadAd();
	}

	public static void showIntertitialAds(Context context) {
		// Nothing happens until loadfacebookAd has run and the ad has finished loading.
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}
}
