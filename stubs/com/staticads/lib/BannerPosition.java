// Stand-in for the StaticAds ad service, which no registry serves: where a banner would go.
package com.staticads.lib;

public enum BannerPosition {
	BOTTOM
}
