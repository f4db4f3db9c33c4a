// Stand-in for the StaticAds ad service, which no registry serves: it places no banner and shows
// no interstitial; showInterstitial reports onError at once, so the caller goes on.
package com.staticads.lib;

import android.app.Activity;

public class StaticAds {

	public static void onCreateActivity(Activity activity) {
	}

	public static void onStartActivity(Activity activity) {
	}

	public static void onStopActivity(Activity activity) {
	}

	public static void onDestroyActivity(Activity activity) {
	}

	public static void placeBanner(Activity activity, String placement, BannerPosition position) {
	}

	public static void showInterstitial(String placement, InterstitialCallback callback) {
		callback.onError();
	}
}
