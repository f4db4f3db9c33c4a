// Stand-in for the StaticAds ad service, which no registry serves: how an interstitial ends.
package com.staticads.lib;

public interface InterstitialCallback {
	void onAdClosed();

	void onError();
}
