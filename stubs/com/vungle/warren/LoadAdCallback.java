// Stand-in for the Vungle SDK: what Vungle.loadAd answers.
package com.vungle.warren;

public interface LoadAdCallback {
	void onAdLoad(String placementId);

	void onError(String placementId, Throwable throwable);
}
