// Stand-in for the Google Mobile Ads Unity plug-in's listener, which the game implements and hands to AdApi.initAd.
package com.google.unity.ads;

public interface UnityRewardBasedVideoAdListener {
	void onAdLoaded();

	void onAdFailedToLoad(String errorReason);

	void onAdOpened();

	void onAdStarted();

	void onAdCompleted();

	void onAdRewarded(String type, float amount);

	void onAdClosed();
}
