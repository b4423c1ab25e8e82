// Stand-in for the Facebook Audience Network SDK's rewarded video, with no network behind it:
// loadAd always fills, and a shown ad is watched to the end. Answers come on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
	private final String placementId;
	private RewardedVideoAdListener listener;
	private boolean loaded = false;

	public RewardedVideoAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	@Override
	public String getPlacementId() {
		return placementId;
	}

	public void setAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		answer(() -> {
			loaded = true;
			listener.onAdLoaded(this);
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		answer(() -> {
			listener.onLoggingImpression(this);
			listener.onRewardedVideoCompleted();
			listener.onRewardedVideoClosed();
		});
	}

	/** A destroyed ad is no longer loaded and answers nothing more. */
	public void destroy() {
		loaded = false;
		listener = null;
	}

	private void answer(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				callback.run();
			}
		});
	}
}
